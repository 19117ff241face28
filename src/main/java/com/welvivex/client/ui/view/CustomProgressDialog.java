package com.welvivex.client.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.welvivex.client.R;

/**
 * The loading dialog of the tasks: a spinner with a message under it. setResId sets the message.
 */
public class CustomProgressDialog extends Dialog {

	private TextView tv_message;

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.custom_progress_dialog);
		tv_message = (TextView) findViewById(R.id.tv_message);
	}

	public void setResId(int resId) {
		tv_message.setText(resId);
	}
}
