package com.welvivex.client.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.RegexUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.welvivex.client.R;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.constant.ActionCode;
import com.welvivex.client.model.LoginResultInfo;
import com.welvivex.client.model.RegisterInfo;
import com.welvivex.client.task.FYAsyncTask;
import com.welvivex.client.task.GetVerifyCodeTask;
import com.welvivex.client.tools.InputUtil;
import com.welvivex.client.tools.VerifyCodeCount;

/**
 * 注册
 */
public class RegisterActivity extends BaseCommonActivity implements OnClickListener {

	/** 注册验证码 */
	private static final int VERIFY_CODE_TYPE_REGISTER = 1;

	private EditText phoneEditText;
	private EditText verifyCodeEditText;
	private EditText passwordEditText;
	private EditText inviteCodeEditText;
	private Button getVerifyCodeButton;
	private FyApplication mApp;
	private VerifyCodeCount verifyCodeCount;

	private HeadNavigateView head_view;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		mApp = (FyApplication) mApplication;
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
		phoneEditText = (EditText) findViewById(R.id.phone_num);
		verifyCodeEditText = (EditText) findViewById(R.id.verify_code);
		passwordEditText = (EditText) findViewById(R.id.password);
		inviteCodeEditText = (EditText) findViewById(R.id.invite_code);
		getVerifyCodeButton = (Button) findViewById(R.id.get_verifycode);
		getVerifyCodeButton.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		InputUtil.passwordInputCheck(passwordEditText);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			this.register();
			break;
		case R.id.get_verifycode:
			this.getVerifyCode();
			break;
		}
	}

	private void register() {
		String phone = phoneEditText.getText().toString();
		String code = verifyCodeEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		String inviteCode = inviteCodeEditText.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ActivityUtil.showToast(this, "请填写您的手机号码");
		} else if (TextUtils.isEmpty(code)) {
			ActivityUtil.showToast(this, "请填写您的验证码");
		} else if (TextUtils.isEmpty(password)) {
			ActivityUtil.showToast(this, "请填写您的密码");
		} else if (password.length() < 6 || password.length() > 16) {
			ActivityUtil.showToast(this, "密码长度不符（6-16个字符）");
		} else {
			RegisterInfo info = new RegisterInfo();
			info.setPhone(phone);
			info.setCode(code);
			info.setPassword(password);
			info.setInvite_me_code(inviteCode);
			new RegisterTask(this, info).execute();
		}
	}

	/**
	 * 注册
	 */
	class RegisterTask extends FYAsyncTask<LoginResultInfo> {
		private RegisterInfo info;

		public RegisterTask(Context context, RegisterInfo info) {
			super(context, R.string.msg_register_loading);
			this.info = info;
		}

		@Override
		public void onAfterDoInBackgroup(LoginResultInfo r) {
			if (r != null) {
				if (r.getResult() == 1) {
					// 注册成功即登录
					mApp.setUser(r.getData());
					mApp.setUserPass(info.getPhone(), info.getPassword());
					ActivityUtil.showToast(context, "注册成功！");
					// 通知登录页关闭
					sendBroadcast(new Intent(ActionCode.ACTION_REG_SUCCESS));
					RegisterActivity.this.finish();
				} else {
					ActivityUtil.showToast(context, r.getMsg());
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public LoginResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((HttpApi) mApp.getApi()).register(info);
		}

	}

	private void getVerifyCode() {
		String mobile = phoneEditText.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			ActivityUtil.showToast(this, R.string.msg_phone_empty);
		} else if (!RegexUtil.isMobileNumber(mobile)) {
			ActivityUtil.showToast(this, R.string.msg_phone_invalidate);
		} else {
			verifyCodeCount = new VerifyCodeCount(60000, 1000, getVerifyCodeButton);
			new GetVerifyCodeTask(this, mobile, VERIFY_CODE_TYPE_REGISTER, verifyCodeCount).execute();
		}
	}
}
