/*
 * Asks the API in the background, behind a loading message, for an SMS verification code for a
 * phone number and code type. The countdown passed in starts only when the reply's result is 1.
 * The reply's message is toasted in either case.
 */
package com.welvivex.client.task;

import android.content.Context;

import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.util.ActivityUtil;

import com.welvivex.client.R;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.tools.VerifyCodeCount;

/**
 * 获取短信验证码, 发送成功后按钮开始倒计时
 */
public class GetVerifyCodeTask extends CommonAsyncTask<CommonResultInfo> {
	private String phone;
	private int codeType;
	private VerifyCodeCount verifyCodeCount;

	public GetVerifyCodeTask(Context context, String phone, int type,
			VerifyCodeCount verifyCodeCount) {
		super(context, R.string.loading);
		this.phone = phone;
		this.codeType = type;
		this.verifyCodeCount = verifyCodeCount;
	}

	@Override
	public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		return FyApplication.getInstance().getApi().getVerifyCode(phone, codeType);
	}

	@Override
	public void onAfterDoInBackgroup(CommonResultInfo result) {
		// A null reply gets a generic load-error toast, and the countdown is not started.
		if (result != null) {
			if (result.getResult() == 1) {
				verifyCodeCount.start();
			}
			ActivityUtil.showToast(context, result.getMsg());
		} else {
			ActivityUtil.showToast(context, R.string.msg_load_error);
		}
	}
}
