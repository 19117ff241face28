/*
 * Shows the user's bank cards in a pull-to-refresh list, loading page by page through
 * GetCardListTask with one RefreshInfo shared by every load. A broadcast receiver, registered on
 * create and unregistered on destroy, reloads from the start when AddCardActivity reports a new
 * card. Tapping a card asks for confirmation, then deletes it with DelCardTask, which reloads the
 * list on success. When a load leaves the list empty, the no-data view is shown.
 */
package com.welvivex.client.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.inter.ConfirmDialogListener;
import cn.taldeno.core.task.BaseListAsyncTask;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.welvivex.client.R;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.constant.ActionCode;
import com.welvivex.client.model.CardInfo;
import com.welvivex.client.task.FYAsyncTask;
import com.welvivex.client.tools.CustomDialogUtil;
import com.welvivex.client.ui.user.adapter.CardAdapter;

import java.util.List;

/**
 * 我的银行卡
 */
public class CardListActivity extends BaseCommonActivity {
	private HeadNavigateView head_view;

	private PullToRefreshListView listView;
	private CardAdapter adapter;
	/**
	 * Shared by every list task: refresh chooses between replacing and appending, and page is the
	 * page requested next.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();
	private View nodata_layout;
	private TextView nodataTexView; // 空数据

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_card_list);
		// refreshDataReceiver is a field initializer, so it already exists here even though it is
		// declared further down. It must be unregistered in onDestroy.
		registerReceiver(refreshDataReceiver, new IntentFilter(ActionCode.ACTION_CARD_LIST_REFRESH));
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
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CardListActivity.this, AddCardActivity.class);
				// Once a card is added, the reload comes from AddCardActivity's broadcast, not
				// from this activity.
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
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CardInfo cardInfo = adapter.getItem(position);
				// Any tap on a row leads to the delete prompt; rows have no other action.
				confirmDelete(cardInfo);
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
	 */
	private void refreshData() {
		// refresh must be set before each task starts, since the same RefreshInfo object carries
		// it into the task.
		refreshInfo.refresh = true;
		new GetCardListTask(CardListActivity.this, listView, refreshInfo, adapter).execute();
	}

	/**
	 * 加载更多数据
	 */
	private void getMoreData() {
		refreshInfo.refresh = false;
		// With refresh false the load appends, and the page it asks for is refreshInfo.page, which
		// onDoInBackgroup below sends to the server.
		new GetCardListTask(CardListActivity.this, listView, refreshInfo, adapter).execute();
	}

	@Override
	protected void initData() {
		// The first load is a full refresh.
		refreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in preparedCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(refreshDataReceiver);
	}

	/**
	 * 删除前确认
	 */
	private void confirmDelete(final CardInfo cardInfo) {
		CustomDialogUtil.showCustomerDialog(this, R.string.title_prompt, R.string.text_del_card_confirm,
				R.string.dialog_button_ok, R.string.dialog_button_cancel, new ConfirmDialogListener() {

					@Override
					public void onPositive(DialogInterface dialog) {
						// Only OK deletes, sending the card's b_id; cancel does nothing.
						new DelCardTask(CardListActivity.this, cardInfo.getB_id()).execute();
					}

					@Override
					public void onNegative(DialogInterface dialog) {
					}
				});
	}

	class GetCardListTask extends BaseListAsyncTask<CardInfo> {

		public GetCardListTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<CardInfo> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Reads the outer refreshInfo, the same object passed to the constructor as
			// listRefresh.
			return ((HttpApi) ((FyApplication) mApplication).getApi()).getCardList(refreshInfo.page,
					refreshInfo.getAvgpage());
		}

		@Override
		protected void onAfterRefresh(List<CardInfo> v) {
			super.onAfterRefresh(v);
			// 刷新后列表为空时显示无数据
			if (adapter.getCount() == 0) {
				showNodataView();
			} else {
				nodata_layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 删除银行卡
	 */
	class DelCardTask extends FYAsyncTask<CommonResultInfo> {
		private String b_id;

		public DelCardTask(Context context, String b_id) {
			super(context, R.string.msg_del_card_loading);
			this.b_id = b_id;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			if (r != null) {
				ActivityUtil.showToast(context, r.getMsg());
				if (r.getResult() == 1) {
					// A successful delete reloads from page 1 rather than removing the row
					// locally.
					refreshData();
				}
			} else {
				// A null reply shows the generic load error and leaves the list as it is.
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((HttpApi) ((FyApplication) mApplication).getApi()).delCard(b_id);
		}
	}

	private void showNodataView() {
		nodata_layout.setVisibility(View.VISIBLE);
		nodataTexView.setText(R.string.text_no_card);
	}

}
