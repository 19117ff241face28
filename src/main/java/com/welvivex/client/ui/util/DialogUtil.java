package com.welvivex.client.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import cn.taldeno.core.util.AbstractCallBack;

import com.welvivex.client.R;

public class DialogUtil {

	/**
	 * 定位服务未开启时提示打开; 不打开时执行callBack
	 */
	public static void openGpsDialog(final Activity activity, final AbstractCallBack callBack) {
		new AlertDialog.Builder(activity).setTitle(R.string.title_prompt)
				.setMessage(R.string.text_open_gps_msg).setCancelable(false)
				.setPositiveButton(R.string.text_open_gps_setting, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.doCallBack();
					}
				}).show();
	}
}
