/*
 * Collects a referred student's name, mobile number and note, checks them, and sends them through
 * ReportTask once the user is logged in. The checks run in the order name, phone, login, so only
 * the first problem is reported. A successful reply clears the form, and the server message is
 * shown either way.
 */
package com.welvivex.client.ui.tuition;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.RegexUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.welvivex.client.LoginActivity;
import com.welvivex.client.R;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.EarnTuitionBean;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.task.FYAsyncTask;

import java.io.UnsupportedEncodingException;

/**
 * 赚学费：推荐学员
 */
public class EarnTuitionReportActivity extends BaseCommonActivity {

	private HeadNavigateView head_view;
	private EditText et_name;
	private EditText et_cellphone;
	private EditText et_content;
	private FyApplication mApp;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_earn_tuition_report);
		mApp = (FyApplication) mApplication;
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_name = (EditText) findViewById(R.id.et_name);
		et_cellphone = (EditText) findViewById(R.id.et_cellphone);
		et_content = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	protected void initData() {
	}

	private void submit() {
		String name = et_name.getText().toString().trim();
		String tel = et_cellphone.getText().toString().trim();
		String content = et_content.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ActivityUtil.showToast(this, "请输入学员姓名");
		} else if (TextUtils.isEmpty(tel) || !RegexUtil.isMobileNumber(tel)) {
			ActivityUtil.showToast(this, "请输入11位手机号码");
		} else if (!mApp.isLogin()) {
			// 未登录先登录，已填写的内容保留
			Intent intent = new Intent(this, LoginActivity.class);
			// The activity stays open, so after logging in the user must tap submit again.
			startActivity(intent);
		} else {
			EarnTuitionBean bean = new EarnTuitionBean();
			bean.setName(name);
			bean.setTel(tel);
			bean.setContent(content);
			// The bean is built only after every check has passed, so the task never sees an empty
			// name or phone.
			new ReportTask(this, bean).execute();
		}
	}

	private class ReportTask extends FYAsyncTask<HasHeadResult> {
		private EarnTuitionBean bean;

		public ReportTask(Context context, EarnTuitionBean bean) {
			super(context, R.string.text_submiting);
			this.bean = bean;
		}

		@Override
		public void onAfterDoInBackgroup(HasHeadResult r) {
			if (r != null) {
				// The fields are cleared only on result 1; any other code keeps the input for
				// another try.
				if (r.getResult() == 1) {
					et_name.setText("");
					et_cellphone.setText("");
					et_content.setText("");
				}
				ActivityUtil.showToast(context, r.getMsg());
			} else {
				// A null reply, including one caused by the encoding failure below, shows a
				// generic load error.
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			HasHeadResult result = null;
			try {
				result = ((HttpApi) mApp.getApi()).reportEarnTuitionStudentInfo(bean);
			} catch (UnsupportedEncodingException e) {
				// The encoding failure is only printed, and null is passed on to the UI step.
				e.printStackTrace();
			}
			return result;
		}
	}

}
