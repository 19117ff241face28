package com.welvivex.client.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.welvivex.client.R;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.task.FYAsyncTask;
import com.welvivex.client.tools.InputUtil;

/**
 * 修改密码
 */
public class ResetPwdActivity extends BaseCommonActivity {

	private EditText oldPwdEditText;
	private EditText passwordEditText;
	private EditText confirmPwdEditText;
	private FyApplication mApp;

	private HeadNavigateView head_view;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reset_pwd);
		mApp = (FyApplication) mApplication;
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ResetPwdActivity.this.finish();
			}
		});
		oldPwdEditText = (EditText) findViewById(R.id.old_password);
		passwordEditText = (EditText) findViewById(R.id.password);
		confirmPwdEditText = (EditText) findViewById(R.id.confirm_password);
		findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});
		InputUtil.passwordInputCheck(passwordEditText);
		InputUtil.passwordInputCheck(confirmPwdEditText);
	}

	@Override
	protected void initData() {
	}

	private void resetPassword() {
		String oldPwd = oldPwdEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		String confirmPwd = confirmPwdEditText.getText().toString();
		if (TextUtils.isEmpty(oldPwd)) {
			ActivityUtil.showToast(this, "请填写原密码");
		} else if (TextUtils.isEmpty(password)) {
			ActivityUtil.showToast(this, "请填写新密码");
		} else if (password.length() < 6 || password.length() > 16) {
			ActivityUtil.showToast(this, "密码长度不符（6-16个字符）");
		} else if (TextUtils.isEmpty(confirmPwd)) {
			ActivityUtil.showToast(this, "请填写确认密码");
		} else if (!confirmPwd.equals(password)) {
			ActivityUtil.showToast(this, "两次输入的密码不一致");
		} else {
			new ResetPwdTask(this, oldPwd, password).execute();
		}
	}

	/**
	 * 修改密码
	 */
	class ResetPwdTask extends FYAsyncTask<CommonResultInfo> {
		private String oldPwd;
		private String password;

		public ResetPwdTask(Context context, String oldPwd, String password) {
			super(context, R.string.msg_reset_loading);
			this.oldPwd = oldPwd;
			this.password = password;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			if (r != null) {
				if (r.getResult() == 1) {
					// 保存新密码，自动登录仍可用
					mApp.setUserPass(mApp.getUser_2().getU_username(), password);
					ResetPwdActivity.this.finish();
				}
				ActivityUtil.showToast(context, r.getMsg());
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((HttpApi) mApp.getApi()).resetPassword(oldPwd, password);
		}

	}
}
