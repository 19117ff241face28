/*
 * Shows the user's invitation code and a paged list of people they invited. initData first starts
 * GetInvitationInfoTask, and its result goes to dealData. dealData stores the InvitationBean,
 * shows the code underlined and hooks up sharing with a message built from the description and
 * URL. initData then loads the records through GetInvitationRecordTask; pull-down reloads and
 * pull-up fetches more, and both share one RefreshInfo whose page values feed the API call. After
 * each load the empty-state view and the record label swap depending on whether rows came back,
 * and tapping the code copies it once the info has arrived.
 */
package com.welvivex.client.ui.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.BaseListAsyncTask;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.welvivex.client.R;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.interfaces.DealResultListener;
import com.welvivex.client.model.InvitationBean;
import com.welvivex.client.model.InvitationRecordModel;
import com.welvivex.client.task.GetInvitationInfoTask;
import com.welvivex.client.ui.user.adapter.InvitationRecordAdapter;
import com.welvivex.client.ui.util.ShareOperation;
import com.welvivex.client.ui.web.CommonWebActivity;

import java.util.List;

public class MyInvitationActivity extends BaseCommonActivity {
	private HeadNavigateView head_view;
	private Button btn_shensu;
	private TextView tv_code, tv_invitation_record_label;
	private PullToRefreshListView listView;
	private View noDataView;

	/**
	 * Created at field initialisation so it exists before any listener or task reads it.
	 * refreshData and getMoreData flip its refresh flag right before each task starts.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();

	private InvitationRecordAdapter adapter;
	/**
	 * Stays null until dealData runs, and the code click listener checks for that.
	 */
	InvitationBean invitation_info;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_invitation);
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
		btn_shensu = (Button) findViewById(R.id.btn_shensu);
		// The right header button opens the invite rules in CommonWebActivity, with sharing and
		// the toolbar turned off through the extras.
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyInvitationActivity.this,
						CommonWebActivity.class);
				intent.putExtra(CommonWebActivity.INTENT_TITLE, "邀请规则");
				intent.putExtra(CommonWebActivity.INTENT_URL,
						"http://www.school.example/api.php?method=invite.inviteRule");
				intent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
				intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
				startActivity(intent);
			}
		});
		tv_code = (TextView) findViewById(R.id.tv_code);

		listView = (PullToRefreshListView) findViewById(R.id.list);
		adapter = new InvitationRecordAdapter(this);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				refreshData();
			}

			@Override
			public void onFooterRefresh() {
				getMoreData();
			}
		});

		// Empty-state layout. Its message is set once here, and onAfterRefresh toggles its
		// visibility.
		noDataView = findViewById(R.id.nodata_layout);

		((TextView) noDataView.findViewById(R.id.tv_nodata))
				.setText(R.string.text_no_invitation);

		tv_invitation_record_label = (TextView) findViewById(R.id.tv_team_label);

	}

	@Override
	protected void initData() {
		getInvitationInfo();
		// Uses the text-only android.text.ClipboardManager. It is looked up once here and captured
		// by the listener.
		final ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		tv_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before the info task delivers a result there is no code to copy, so a toast says
				// so instead.
				if (invitation_info != null) {
					clip.setText(invitation_info.getInvite_code());
					showToast("邀请码已经复制到粘贴板中...");
				} else {
					showToast("邀请码还没有获取到");
				}
			}
		});
		refreshData();
	}

	/**
	 * Marks the load as a refresh before the task starts, since the task reads the same
	 * refreshInfo object.
	 */
	private void refreshData() {
		refreshInfo.refresh = true;
		new GetInvitationRecordTask(this, listView, refreshInfo, adapter)
				.execute();
	}

	/**
	 * Marks the load as a next-page fetch. The task then reads refreshInfo.page for the page to
	 * request.
	 */
	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetInvitationRecordTask(this, listView, refreshInfo, adapter)
				.execute();
	}

	private void getInvitationInfo() {
		GetInvitationInfoTask task = new GetInvitationInfoTask(this,
				new DealResultListener<InvitationBean>() {

					@Override
					public void dealResult(InvitationBean result) {
						dealData(result);
					}
				});
		task.setNotShowSuccessError(true);
		task.execute();
	}

	/**
	 * Saves the bean first so the clipboard listener can use it, then fills the code view and sets
	 * up sharing.
	 */
	private void dealData(InvitationBean result) {
		this.invitation_info = result;
		tv_code.setText(result.getInvite_code());
		// setPaintFlags replaces all paint flags with the underline flag alone, which is why
		// anti-aliasing is switched back on in the next line.
		tv_code.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tv_code.getPaint().setAntiAlias(true);// 抗锯齿

		// The share text is the description, a space, then the URL. With description "Join" and
		// URL "u", both text arguments become "Join u". btn_shensu and the content root view are
		// handed over together with the URL.
		ShareOperation.shareMessage(this,
				findViewById(android.R.id.content), result.getDescription()
						+ " " + result.getUrl(), result.getDescription() + " "
						+ result.getUrl(), "", result.getUrl(), btn_shensu,
				mApplication);

	}

	private class GetInvitationRecordTask extends
			BaseListAsyncTask<InvitationRecordModel> {

		public GetInvitationRecordTask(Context context,
				PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<InvitationRecordModel> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Reads the page number and the page size from the shared refreshInfo at the moment
			// the background step runs.
			return ((HttpApi) ((FyApplication) mApplication).getApi())
					.getInvitationRecList(refreshInfo.page,
							refreshInfo.getAvgpage());
		}

		@Override
		protected void onAfterRefresh(List<InvitationRecordModel> v) {
			super.onAfterRefresh(v);
			// Decided from the list returned by this load alone. Null or empty shows the no-data
			// view and hides the record label; any rows do the reverse.
			if (v == null || v.isEmpty()) {
				noDataView.setVisibility(View.VISIBLE);
				tv_invitation_record_label.setVisibility(View.GONE);
			} else {
				noDataView.setVisibility(View.GONE);
				tv_invitation_record_label.setVisibility(View.VISIBLE);
			}
		}

	}

}
