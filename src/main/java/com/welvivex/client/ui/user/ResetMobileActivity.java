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
import com.welvivex.client.task.FYAsyncTask;
import com.welvivex.client.task.GetVerifyCodeTask;
import com.welvivex.client.tools.VerifyCodeCount;

/**
 * 修改手机号
 */
public class ResetMobileActivity extends BaseCommonActivity implements OnClickListener {

	/** 新手机号验证码，与注册一样发往未注册的号码 */
	private static final int VERIFY_CODE_TYPE_NEW_MOBILE = 1;

	private EditText phoneEditText;
	private EditText verifyCodeEditText;
	private EditText passwordEditText;
	private Button getVerifyCodeButton;
	private FyApplication mApp;
	private VerifyCodeCount verifyCodeCount;

	private HeadNavigateView head_view;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reset_mobile);
		mApp = (FyApplication) mApplication;
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ResetMobileActivity.this.finish();
			}
		});
		phoneEditText = (EditText) findViewById(R.id.phone_num);
		verifyCodeEditText = (EditText) findViewById(R.id.verify_code);
		passwordEditText = (EditText) findViewById(R.id.password);
		getVerifyCodeButton = (Button) findViewById(R.id.get_verifycode);
		getVerifyCodeButton.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			this.resetMobile();
			break;
		case R.id.get_verifycode:
			this.getVerifyCode();
			break;
		}
	}

	private void resetMobile() {
		String phone = phoneEditText.getText().toString();
		String code = verifyCodeEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ActivityUtil.showToast(this, "请填写新手机号码");
		} else if (TextUtils.isEmpty(code)) {
			ActivityUtil.showToast(this, "请填写您的验证码");
		} else if (TextUtils.isEmpty(password)) {
			ActivityUtil.showToast(this, "请填写您的登录密码");
		} else {
			new ResetMobileTask(this, phone, password, code).execute();
		}
	}

	/**
	 * 修改手机号
	 */
	class ResetMobileTask extends FYAsyncTask<LoginResultInfo> {
		private String phone;
		private String password;
		private String code;

		public ResetMobileTask(Context context, String phone, String password, String code) {
			super(context, R.string.msg_edit_loading);
			this.phone = phone;
			this.password = password;
			this.code = code;
		}

		@Override
		public void onAfterDoInBackgroup(LoginResultInfo r) {
			if (r != null) {
				if (r.getResult() == 1) {
					if (r.getData() != null) {
						mApp.setUser(r.getData());
					}
					// 手机号即登录账号，保存新账号以便自动登录
					mApp.setUserPass(phone, password);
					sendBroadcast(new Intent(ActionCode.ACTION_USER_REFRESH));
					ResetMobileActivity.this.finish();
				}
				ActivityUtil.showToast(context, r.getMsg());
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public LoginResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((HttpApi) mApp.getApi()).updateUserMobile(phone, password, code);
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
			new GetVerifyCodeTask(this, mobile, VERIFY_CODE_TYPE_NEW_MOBILE, verifyCodeCount).execute();
		}
	}
}
