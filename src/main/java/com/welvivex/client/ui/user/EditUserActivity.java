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
import com.welvivex.client.model.User;
import com.welvivex.client.task.FYAsyncTask;

/**
 * 修改真实姓名、昵称。edit_type为realname或nickname时只修改该项，未传时两项都可修改
 */
public class EditUserActivity extends BaseCommonActivity {

	private static final String INTENT_EDIT_TYPE = "edit_type";
	private static final String EDIT_TYPE_REALNAME = "realname";
	private static final String EDIT_TYPE_NICKNAME = "nickname";

	private HeadNavigateView head_view;
	private View layout_realname, layout_nickname;
	private EditText et_realname, et_nickname;
	private FyApplication mApp;
	private String editType;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_user);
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
		layout_realname = findViewById(R.id.layout_realname);
		layout_nickname = findViewById(R.id.layout_nickname);
		et_realname = (EditText) findViewById(R.id.et_realname);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	protected void initData() {
		editType = getIntent().getStringExtra(INTENT_EDIT_TYPE);
		if (EDIT_TYPE_REALNAME.equals(editType)) {
			layout_nickname.setVisibility(View.GONE);
		} else if (EDIT_TYPE_NICKNAME.equals(editType)) {
			layout_realname.setVisibility(View.GONE);
		}
		User user = mApp.getUser_2();
		et_realname.setText(user.getU_realname());
		et_nickname.setText(user.getU_nickname());
	}

	private void submit() {
		String realname = null;
		String nickname = null;
		if (layout_realname.getVisibility() == View.VISIBLE) {
			realname = et_realname.getText().toString().trim();
		}
		if (layout_nickname.getVisibility() == View.VISIBLE) {
			nickname = et_nickname.getText().toString().trim();
		}
		if (EDIT_TYPE_REALNAME.equals(editType) && TextUtils.isEmpty(realname)) {
			ActivityUtil.showToast(this, "请输入真实姓名");
		} else if (EDIT_TYPE_NICKNAME.equals(editType) && TextUtils.isEmpty(nickname)) {
			ActivityUtil.showToast(this, "请输入昵称");
		} else if (TextUtils.isEmpty(realname) && TextUtils.isEmpty(nickname)) {
			ActivityUtil.showToast(this, "请输入真实姓名或昵称");
		} else {
			new UpdateUserInfoTask(this, realname, nickname).execute();
		}
	}

	class UpdateUserInfoTask extends FYAsyncTask<CommonResultInfo> {
		private String realname;
		private String nickname;

		public UpdateUserInfoTask(Context context, String realname, String nickname) {
			super(context, R.string.msg_edit_loading);
			this.realname = realname;
			this.nickname = nickname;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			if (r != null) {
				if (r.getResult() == 1) {
					// 空值未提交，只更新提交了的项
					User user = mApp.getUser_2();
					if (!TextUtils.isEmpty(realname)) {
						user.setU_realname(realname);
					}
					if (!TextUtils.isEmpty(nickname)) {
						user.setU_nickname(nickname);
					}
					sendBroadcast(new Intent(ActionCode.ACTION_USER_REFRESH));
					ActivityUtil.showToast(context, R.string.text_update_success);
					finish();
				} else {
					ActivityUtil.showToast(context, r.getMsg());
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((HttpApi) mApp.getApi()).updateUserInfo(realname, nickname);
		}
	}

}
