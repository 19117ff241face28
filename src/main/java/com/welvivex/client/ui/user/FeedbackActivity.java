package com.welvivex.client.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseCommonActivity {

	private HeadNavigateView head_view;
	private EditText et_content;
	private FyApplication mApp;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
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
		String content = et_content.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ActivityUtil.showToast(this, "请输入您的意见或建议");
		} else {
			new FeedbackTask(this, content).execute();
		}
	}

	class FeedbackTask extends FYAsyncTask<CommonResultInfo> {
		private String content;

		public FeedbackTask(Context context, String content) {
			super(context, R.string.text_submiting);
			this.content = content;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			if (r != null) {
				ActivityUtil.showToast(context, r.getMsg());
				if (r.getResult() == 1) {
					finish();
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((HttpApi) mApp.getApi()).feedback(content);
		}
	}

}
