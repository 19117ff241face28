/*
 * Shows the user's bank cards in a pull-to-refresh list and hands the tapped card back to the
 * caller as a result extra under RESULT_CARD. Every load shares one RefreshInfo. The first load, a
 * header pull and the refresh broadcast all set its refresh flag to true before starting a
 * GetCardListTask, while a footer pull sets it to false. The task then reads that object's page
 * values to request cards from the API. The receiver is registered in preparedCreate and
 * unregistered in onDestroy, and the empty-state view is shown or hidden after each load.
 */
package com.welvivex.client.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.welvivex.client.constant.ActionCode;
import com.welvivex.client.model.CardInfo;
import com.welvivex.client.ui.user.adapter.CardAdapter;

import java.util.List;

/**
 * 
 * 选择可以交易的银行卡
 * 
 */
public class SelectCardListActivity extends BaseCommonActivity {
	private HeadNavigateView head_view;

	private PullToRefreshListView listView;
	private CardAdapter adapter;
	/**
	 * Mutable paging state shared by all loads: each load writes refresh on this one instance, and
	 * GetCardListTask reads page and getAvgpage() from it, so overlapping loads see the same
	 * values.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();
	private View nodata_layout;
	private TextView nodataTexView; // 空数据

	public static final String RESULT_CARD = "card";

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_card_list);

		// Registered here and removed in onDestroy, so a card-list refresh broadcast reloads the
		// list for the whole life of the screen.
		registerReceiver(refreshDataReceiver, new IntentFilter(
				ActionCode.ACTION_CARD_LIST_REFRESH));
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
		// AddCardActivity is started without asking for a result, so this list only changes when a
		// refresh broadcast arrives or the user pulls.
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectCardListActivity.this,
						AddCardActivity.class);
				startActivity(intent);
			}
		});

		listView = (PullToRefreshListView) findViewById(R.id.list);
		nodata_layout = findViewById(R.id.nodata_layout);
		nodataTexView = (TextView) nodata_layout.findViewById(R.id.tv_nodata);
		adapter = new CardAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onFooterRefresh() {
				getMoreData();
			}

			@Override
			public void onHeaderRefresh() {
				refreshData();
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped card is put in the result intent; callers check RESULT_OK and read it
				// back with getSerializableExtra under RESULT_CARD.
				CardInfo cardInfo = adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra(RESULT_CARD, cardInfo);
				setResult(RESULT_OK, intent);
				finish();
			}
			
		});
	}

	BroadcastReceiver refreshDataReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshData();
		}
	};

	/**
	 * 下拉刷新数据
	 * 
	 */
	private void refreshData() {
		// Marks this load as a refresh on the shared RefreshInfo, unlike getMoreData's load-more,
		// before the task that reads it is built.
		refreshInfo.refresh = true;
		new GetCardListTask(SelectCardListActivity.this, listView,
				refreshInfo, adapter).execute();
	}

	/**
	 * 加载更多数据
	 * 
	 */
	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetCardListTask(SelectCardListActivity.this, listView,
				refreshInfo, adapter).execute();
	}

	@Override
	protected void initData() {
		refreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in preparedCreate; without it the receiver would
		// stay registered after the activity is gone.
		unregisterReceiver(refreshDataReceiver);
	}

	class GetCardListTask extends BaseListAsyncTask<CardInfo> {

		public GetCardListTask(Context context,
				PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<CardInfo> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Runs in the background and passes refreshInfo.page and getAvgpage() as the paging
			// arguments of the card-list request.
			return ((HttpApi) ((FyApplication) mApplication).getApi())
					.getCardList(refreshInfo.page, refreshInfo.getAvgpage());
		}

		@Override
		protected void onAfterRefresh(List<CardInfo> v) {
			// The base handling runs first. Then a null or empty result shows the no-card text,
			// and any other result hides the empty-state view.
			super.onAfterRefresh(v);
			if (v == null || v.isEmpty()) {
				showNodataView();
			} else {
				nodata_layout.setVisibility(View.GONE);
			}
		}
	}

	private void showNodataView() {
		nodata_layout.setVisibility(View.VISIBLE);
		nodataTexView.setText(R.string.text_no_card);
	}

}
