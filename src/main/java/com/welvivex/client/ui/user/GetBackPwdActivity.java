/*
 * Lets a user reset a forgotten password. The phone field is prefilled from the application's
 * stored user. A button requests a verification code for that phone. Submit checks the four inputs
 * in order and then runs a background task that calls the password-recovery API. A result of 1
 * saves the new phone and password in the application and closes the screen, and the server
 * message is shown either way. initView's lookups depend on the layout set in preparedCreate.
 */
package com.welvivex.client.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.RegexUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.welvivex.client.R;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.User;
import com.welvivex.client.task.FYAsyncTask;
import com.welvivex.client.task.GetVerifyCodeTask;
import com.welvivex.client.tools.InputUtil;
import com.welvivex.client.tools.VerifyCodeCount;

/** 
 * 
 * 找回密码页面
 */
public class GetBackPwdActivity extends BaseCommonActivity implements OnClickListener {

	private EditText confirmPwdEditText;
	private EditText passwordEditText;
	private EditText verifyCodeEditText;
	private EditText phoneEditText;
	private Button getVerifyCodeButton;
	/**
	 * Cast of the base class's application, used for the stored user, the API, and saving
	 * credentials after a successful reset.
	 */
	private FyApplication mApp;
	/**
	 * A new instance replaces the previous one on each valid code request; it is given 60000, 1000
	 * and the code button.
	 */
	private VerifyCodeCount verifyCodeCount;

	private HeadNavigateView head_view;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reset_password);
		// The cast throws ClassCastException if the running application is not a FyApplication.
		mApp = (FyApplication) mApplication;
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GetBackPwdActivity.this.finish();
			}
		});
		phoneEditText = (EditText) findViewById(R.id.phone_num);
		verifyCodeEditText = (EditText) findViewById(R.id.verify_code);
		passwordEditText = (EditText) findViewById(R.id.password);
		confirmPwdEditText = (EditText) findViewById(R.id.confirm_password);
		getVerifyCodeButton = (Button) findViewById(R.id.get_verifycode);
		getVerifyCodeButton.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		// Both password fields get the same InputUtil check, and resetPassword still checks the
		// length on submit.
		InputUtil.passwordInputCheck(passwordEditText);
		InputUtil.passwordInputCheck(confirmPwdEditText);
	}
	

	@Override
	protected void initData() {
		// getUser_2 may return null, and then the phone field is left as the layout defines it.
		User user = mApp.getUser_2();
		if (user!=null) {
			phoneEditText.setText(user.getU_username());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			this.resetPassword();
			break;
		case R.id.get_verifycode:
			this.getVerifyCode();
			break;
		}
	}

	/**
	 * The checks stop at the first failure, so only one toast shows. For example, a 5-character
	 * password fails the 6-16 length test before the confirmation field is looked at. Here the
	 * phone is only checked for being non-empty, not for its format.
	 */
	private void resetPassword() {
		String phone = phoneEditText.getText().toString();
		String code = verifyCodeEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		String confirmPwd = confirmPwdEditText.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ActivityUtil.showToast(this, "请填写您的手机号码");
		} else if (TextUtils.isEmpty(code)) {
			ActivityUtil.showToast(this, "请填写您的验证码");
		} else if (TextUtils.isEmpty(password)) {
			ActivityUtil.showToast(this, "请填写您的密码");
		} else if (password.length()<6||password.length() > 16) {
			ActivityUtil.showToast(this, "密码长度不符（6-16个字符）");
		} else if (TextUtils.isEmpty(confirmPwd)) {
			ActivityUtil.showToast(this, "请填写确认密码");
		} else if (!confirmPwd.equals(password)) {
			ActivityUtil.showToast(this, "两次输入的密码不一致");
		} else {
			new ResetPwdTask(this, phone, password, code).execute();
		}
	}

	/**
	 * 重置密码
	 */
	class ResetPwdTask extends FYAsyncTask<CommonResultInfo> {
		private String phone;
		private String password;
		private String code;
		public ResetPwdTask(Context context, String phone, String password, String code) {
			super(context,R.string.msg_reset_loading);
			this.phone = phone;
			this.password = password;
			this.code = code;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			// Null means the background call produced nothing and a generic load-error toast is
			// shown. Otherwise the server message is always shown, and on result 1 the credentials
			// are saved and the activity finished first.
			if (r != null) {
				if(r.getResult() == 1){
					mApp.setUserPass(phone, password);
					GetBackPwdActivity.this.finish();
				}
				ActivityUtil.showToast(context, r.getMsg());
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			// Runs off the UI thread, and the declared network, API and parse exceptions propagate
			// to the FYAsyncTask base.
			return ((HttpApi) mApp.getApi()).getBackPassword(phone,password,code);
		}

	}

	/**
	 * Unlike submit, this checks the phone format with RegexUtil before starting
	 * GetVerifyCodeTask; the 2 is passed through as given.
	 */
	private void getVerifyCode() {
		String mobile = phoneEditText.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			ActivityUtil.showToast(this, R.string.msg_phone_empty);
		} else if (!RegexUtil.isMobileNumber(mobile)) {
			ActivityUtil.showToast(this, R.string.msg_phone_invalidate);
		}else{
			verifyCodeCount = new VerifyCodeCount(60000, 1000, getVerifyCodeButton);
			new GetVerifyCodeTask(this,mobile,2,verifyCodeCount).execute();
		}
	}
}
