/*
 * Counts down on a button: each tick disables it and shows the remaining seconds, and the finish
 * restores the text the button had when the timer was built. start() must be called to begin.
 */
package com.welvivex.client.tools;

import android.os.CountDownTimer;
import android.widget.Button;

import com.welvivex.client.R;

/**
 * 获取验证码按钮的倒计时: 计时中按钮不可用并显示剩余秒数, 结束后恢复原文字
 */
public class VerifyCodeCount extends CountDownTimer {
	private Button button;
	private CharSequence text;

	public VerifyCodeCount(long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.text = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Shows whole seconds by integer division, so 59,600 ms shows 59.
		button.setText(button.getContext().getString(R.string.text_verify_code_count,
				millisUntilFinished / 1000));
	}

	@Override
	public void onFinish() {
		button.setText(text);
		button.setEnabled(true);
	}
}
