package com.welvivex.client.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.welvivex.client.R;

/**
 * 报名信息(姓名、手机号)输入框
 */
public class AppCustomDialogUtil {

	public static void showSignCustomerInputDialog(Context context, String title,
			String positive, String negative, final CourseSignConfirmInputDialogListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_app_custom_sign_input, null);
		final EditText et_name = (EditText) view.findViewById(R.id.et_sign_name);
		final EditText et_cellphone = (EditText) view.findViewById(R.id.et_sign_cellphone);
		new AlertDialog.Builder(context).setTitle(title).setView(view)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle bundle = new Bundle();
						bundle.putString("name", et_name.getText().toString());
						bundle.putString("cellphone", et_cellphone.getText().toString());
						listener.onPositive(dialog, bundle);
					}
				}).setNegativeButton(negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onNegative(dialog);
					}
				}).show();
	}
}
