/*
 * Collects the cardholder name, bank name and card number, requires all three to be non-empty
 * after trimming, and submits them with AddCardTask. On success it broadcasts
 * ACTION_CARD_LIST_REFRESH so an open card list reloads, then closes. On failure it stays open and
 * shows the server message.
 */
package com.welvivex.client.ui.user;

import android.content.Context;
import android.content.Intent;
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
import com.welvivex.client.constant.ActionCode;
import com.welvivex.client.task.FYAsyncTask;

/**
 * 添加银行卡
 */
public class AddCardActivity extends BaseCommonActivity {

	private HeadNavigateView head_view;
	private EditText et_name;
	private EditText et_depositname;
	private EditText et_banknumber;
	private FyApplication mApp;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_card);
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
		et_depositname = (EditText) findViewById(R.id.et_depositname);
		et_banknumber = (EditText) findViewById(R.id.et_banknumber);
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
		String depositname = et_depositname.getText().toString().trim();
		String banknumber = et_banknumber.getText().toString().trim();
		// The checks run in field order and stop at the first empty field; the card number gets no
		// format check.
		if (TextUtils.isEmpty(name)) {
			ActivityUtil.showToast(this, "请输入持卡人姓名");
		} else if (TextUtils.isEmpty(depositname)) {
			ActivityUtil.showToast(this, "请输入开户银行");
		} else if (TextUtils.isEmpty(banknumber)) {
			ActivityUtil.showToast(this, "请输入银行卡号");
		} else {
			new AddCardTask(this, name, depositname, banknumber).execute();
		}
	}

	class AddCardTask extends FYAsyncTask<CommonResultInfo> {
		private String name;
		private String depositname;
		private String banknumber;

		public AddCardTask(Context context, String name, String depositname, String banknumber) {
			super(context, R.string.text_submiting);
			this.name = name;
			this.depositname = depositname;
			this.banknumber = banknumber;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			if (r != null) {
				// The server message is shown on both success and failure.
				ActivityUtil.showToast(context, r.getMsg());
				if (r.getResult() == 1) {
					// 通知银行卡列表刷新
					sendBroadcast(new Intent(ActionCode.ACTION_CARD_LIST_REFRESH));
					finish();
				}
			} else {
				// A null reply gets the generic load error and the screen stays open.
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// The task sends the strings captured at submit time, even if the fields change in the
			// meantime.
			return ((HttpApi) mApp.getApi()).addBankCard(name, depositname, banknumber);
		}
	}

}
