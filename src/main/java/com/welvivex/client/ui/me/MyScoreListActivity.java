/*
 * Shows the user's score entries in a pull-to-refresh list that loads page by page. Each resume
 * and each header pull calls refreshData, which sets the shared RefreshInfo's refresh flag and
 * scrolls to the top; a footer pull calls getMoreData, which clears the flag. Both start a
 * GetListTask with the same RefreshInfo and adapter, and its background step requests the score
 * list from the application's API. initData uses the listview that initView finds, and onResume
 * relies on refreshInfo already existing.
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
import com.welvivex.client.adapter.ScoreListAdapter;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.model.ScoreInfo;
import com.welvivex.client.task.hashead.HasHeadListAsyncTask;

public class MyScoreListActivity extends BaseCommonActivity {
	
	private HeadNavigateView head_view;
	private PullToRefreshListView listview;
	private ListFooterView footerView;
	/**
	 * One RefreshInfo is shared by every task started here, and its refresh flag is set just
	 * before each task starts. That flag is the only difference between a reload request and a
	 * load-more request.
	 */
	private RefreshInfo refreshInfo;
	private ScoreListAdapter adapter;
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mine_common_list);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to this screen, not only the first, so the list is fetched again
		// after visiting other screens.
		refreshData();
	}
	@Override
	protected void initView() {
		head_view=(HeadNavigateView)findViewById(R.id.head_view);
		head_view.setTvTitleText("我的积分");
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyScoreListActivity.this.finish();				
			}
		});
		
		listview=(PullToRefreshListView)findViewById(R.id.list);
		listview.setFocusable(true);
	}

	@Override
	protected void initData() {
		footerView = new ListFooterView(this);
		refreshInfo = new RefreshInfo();
		adapter = new ScoreListAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				refreshData();
			}

			@Override
			public void onFooterRefresh() {
				getMoreData();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}

		});
	}

	
	protected void getMoreData() {
		// A false flag marks the request as a continuation of the list already shown.
		refreshInfo.setRefresh(false);
		new GetListTask(this, -1, listview, refreshInfo, adapter,
				new ScoreInfo()).execute();
	}
	
	protected void refreshData() {
		refreshInfo.setRefresh(true);
		// Jumps the inner ListView to its first row before the reload, so the new data is seen
		// from the top.
		listview.getActureListView().setSelection(0);
		new GetListTask(this, -1, listview, refreshInfo, adapter,
				new ScoreInfo()).execute();
	}
	
	/**
	 * Fixes the generic list task to ScoreInfo. The blank ScoreInfo, the adapter and the shared
	 * RefreshInfo all go unchanged to the base class.
	 */
	class GetListTask extends HasHeadListAsyncTask<ScoreInfo> {
		public GetListTask(Context context, int loadingResId,
				PullToRefreshListView listView,
				RefreshInfo listRefresh, BaseListAdapter<ScoreInfo> adapter,
				ScoreInfo instance) {
			super(context, loadingResId, listView, listRefresh, adapter,
					instance);
		}

		@Override
		public HasHeadResult onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Runs on the background thread and passes the activity's refreshInfo, the same object
			// given to the constructor. Network, API and parse exceptions propagate to the base
			// task.
			return FyApplication.getInstance().getApi()
					.getMyScoreInfoList(refreshInfo);
		}

	}
}
