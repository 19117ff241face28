/*
 * Shows a two-button AlertDialog and forwards each button to the matching ConfirmDialogListener
 * method, passing the dialog. The resource overload only resolves its four strings and delegates.
 */
package com.welvivex.client.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.taldeno.core.inter.ConfirmDialogListener;

/**
 * 确认对话框
 */
public class CustomDialogUtil {

	public static void showCustomerDialog(Context context, int titleRes, int msgRes,
			int positiveRes, int negativeRes, ConfirmDialogListener listener) {
		showCustomerDialog(context, context.getString(titleRes), context.getString(msgRes),
				context.getString(positiveRes), context.getString(negativeRes), listener);
	}

	public static void showCustomerDialog(Context context, String title, String msg,
			String positive, String negative, final ConfirmDialogListener listener) {
		// The listener is called only from the two buttons, so cancelling with the back key calls
		// neither method.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onPositive(dialog);
					}
				}).setNegativeButton(negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onNegative(dialog);
					}
				}).show();
	}
}
