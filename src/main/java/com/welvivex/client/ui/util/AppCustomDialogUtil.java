package com.welvivex.client.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.RegexUtil;

import com.welvivex.client.R;

/**
 * 报名信息(姓名、手机号)输入框; 姓名为空或手机号不是11位时提示, 输入框不关闭
 */
public class AppCustomDialogUtil {

	public static void showSignCustomerInputDialog(final Context context, String title,
			String positive, String negative, final CourseSignConfirmInputDialogListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_app_custom_sign_input, null);
		final EditText et_name = (EditText) view.findViewById(R.id.et_sign_name);
		final EditText et_cellphone = (EditText) view.findViewById(R.id.et_sign_cellphone);
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(view)
				.setPositiveButton(positive, null)
				.setNegativeButton(negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onNegative(dialog);
					}
				}).show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = et_name.getText().toString();
				String cellphone = et_cellphone.getText().toString();
				if (TextUtils.isEmpty(name)) {
					ActivityUtil.showToast(context, "请输入您的姓名");
				} else if (!RegexUtil.isMobileNumber(cellphone)) {
					ActivityUtil.showToast(context, "请输入11位手机号码");
				} else {
					dialog.dismiss();
					Bundle bundle = new Bundle();
					bundle.putString("name", name);
					bundle.putString("cellphone", cellphone);
					listener.onPositive(dialog, bundle);
				}
			}
		});
	}
}
