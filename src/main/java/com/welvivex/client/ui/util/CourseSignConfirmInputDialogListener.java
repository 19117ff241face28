package com.welvivex.client.ui.util;

import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 报名信息输入框的回调: 确定时Bundle中有"name"和"cellphone"
 */
public interface CourseSignConfirmInputDialogListener {
	void onPositive(DialogInterface dialog, Bundle bundleData);

	void onNegative(DialogInterface dialog);
}
