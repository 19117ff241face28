/*
 * Lists the user's tuition-earning records, titled as student details, in a pull-to-refresh list
 * backed by EarnTutionInfoListAdapter. refreshData runs on every resume and on pull-down: it sets
 * the shared RefreshInfo to refresh mode, scrolls to the top and starts GetListTask. Pull-up runs
 * getMore, which starts the same task in next-page mode. The task hands that RefreshInfo to
 * HttpApi.getMyEarnTuition, so the paging state lives in one object shared by the activity, the
 * task and the request. Because onResume calls refreshData, the fields made in initView must exist
 * before the first resume.
 */
package com.welvivex.client.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.ListFooterView;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.welvivex.client.R;
import com.welvivex.client.adapter.EarnTutionInfoListAdapter;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.EarnTuitionBean;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.task.hashead.HasHeadListAsyncTask;

/**
 * 我的赚学费
 */
public class MyReportedEarnTuitionListActivity extends BaseCommonActivity {

	/**
	 * One instance for the activity's whole life. Every GetListTask receives it and the API call
	 * reads it.
	 */
	private RefreshInfo refreshInfo;// 刷新工具类
	private EarnTutionInfoListAdapter adapter;
	private ListFooterView footerView;
	private PullToRefreshListView listview;
	private Context context;
	private FyApplication app;
	private HeadNavigateView head_view;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mine_common_list);
		context = this;
		app = (FyApplication) getApplication();
	}

	/**
	 * Reloading here means coming back from another screen always refreshes the list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}

	@Override
	protected void initView() {
		// 标题部分
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.setTvTitleText("学员明细");
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 列表部分
		listview = (PullToRefreshListView) findViewById(R.id.list);
		listview.setFocusable(true);
		footerView = new ListFooterView(this);
		refreshInfo = new RefreshInfo();
		// Set once, before any task runs, so every load sees the footer setting.
		refreshInfo.setHasFooter(true);
		adapter = new EarnTutionInfoListAdapter(this);
		listview.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		// Pull-down and pull-up go through the same two methods that onResume uses, so all loads
		// share one path.
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				refreshData();
			}

			@Override
			public void onFooterRefresh() {
				getMore();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

	}

	/**
	 * Clears the refresh flag so the next load is a continuation. Unlike refreshData, it leaves
	 * the scroll position alone.
	 */
	protected void getMore() {
		refreshInfo.setRefresh(false);// 设置为非刷新操作
		new GetListTask(thisInstance, -1, listview, refreshInfo, adapter,
				new EarnTuitionBean()).execute();
	}

	protected void refreshData() {
		refreshInfo.setRefresh(true);// 设置为刷新操作
		// Resets the scroll so the user sees the reloaded list from its first row.
		listview.getActureListView().setSelection(0);// 设置移动到第一个item
		new GetListTask(thisInstance, -1, listview, refreshInfo, adapter,
				new EarnTuitionBean()).execute();
	}

	/**
	 * Inner class so that the background step can use the activity's app and refreshInfo.
	 */
	class GetListTask extends HasHeadListAsyncTask<EarnTuitionBean> {
		public GetListTask(Context context, int loadingResId,
				PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter<EarnTuitionBean> adapter, EarnTuitionBean instance) {
			super(context, loadingResId, listView, listRefresh, adapter,
					instance);

		}

		@Override
		public HasHeadResult onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Casts the API to HttpApi to reach getMyEarnTuition. It passes the activity's
			// refreshInfo, which is the same object given to the constructor as listRefresh.
			return ((HttpApi) app.getApi()).getMyEarnTuition(refreshInfo);
		}

	}

}
