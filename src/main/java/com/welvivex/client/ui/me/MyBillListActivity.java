/*
 * Lists the user's bill records in a paged pull-to-refresh list, filtered by a type chosen from
 * three radio buttons, and shows the account balance above them. The type filter is held in one
 * field that both the full reload and the paging call pass to GetMyBillListTask, and RefreshInfo
 * tells that task whether to replace the list or append to it. A full reload happens on every
 * onResume, on every filter change and on each pull from the top, and it also fetches the balance
 * again. A pull from the bottom only loads more rows for the current filter.
 */
package com.welvivex.client.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.ListFooterView;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.welvivex.client.R;
import com.welvivex.client.adapter.BillListAdapter;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.LoginResultInfo;
import com.welvivex.client.task.GetMyBillListTask;

public class MyBillListActivity extends BaseCommonActivity {
	private HeadNavigateView head_view;
	private TextView tv_balance;
	private RadioGroup rg_type;
	private RadioButton rb_income;
	private RadioButton rb_expand;
	private RadioButton rb_all;

	private PullToRefreshListView listview;
	private BillListAdapter adapter;
	private ListFooterView footerView;
	private RefreshInfo refreshInfo;

	/**
	 * Filter sent with each list request: an empty string for all records, "1" for income and "2"
	 * for the other button.
	 */
	private String type = "";

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_bill_list_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.refreshData();
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyBillListActivity.this.finish();
			}
		});
		this.tv_balance = (TextView) findViewById(R.id.tv_balance);
		this.rg_type = (RadioGroup) findViewById(R.id.rg_type);
		this.rb_all = (RadioButton) findViewById(R.id.rb_all);
		this.rb_expand = (RadioButton) findViewById(R.id.rb_expand);
		this.rb_income = (RadioButton) findViewById(R.id.rb_income);

		this.listview = (PullToRefreshListView) findViewById(R.id.listView);
		listview.setFocusable(true);

		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An unknown id keeps the previous type but still reloads the list.
				switch (checkedId) {
				case R.id.rb_all:
					MyBillListActivity.this.type = "";
					break;
				case R.id.rb_expand:
					MyBillListActivity.this.type = "2";
					break;
				case R.id.rb_income:
					MyBillListActivity.this.type = "1";
					break;
				default:
					break;
				}
				MyBillListActivity.this.refreshData();
			}
		});
	}

	@Override
	protected void initData() {
		footerView = new ListFooterView(this);
		refreshInfo = new RefreshInfo();
		adapter = new BillListAdapter(this);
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
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}
		});
	}

	/**
	 * Sets the refresh flag and moves the list to the top before the request starts, so the task
	 * can replace the list's contents rather than append to them.
	 */
	public void refreshData() {
		this.refreshInfo.refresh = true;
		listview.getActureListView().setSelection(0);
		new GetMyBillListTask(this, listview, footerView, refreshInfo,
				adapter, this.type).execute();
		this.getBalance();
	}

	/**
	 * Clears the refresh flag so the task adds the next page for the same type; the balance is not
	 * fetched again here.
	 */
	public void getMoreData() {
		this.refreshInfo.refresh = false;
		new GetMyBillListTask(this, listview, footerView, refreshInfo,
				adapter, this.type).execute();
	}

	/**
	 * Does nothing when there is no user. Otherwise the label is always rewritten when the request
	 * ends: with the returned balance when the result code is 1 and the balance is non-null, or
	 * with "..." after a toast for a server message or a network error.
	 */
	private void getBalance() {
		FyApplication app = (FyApplication) mApplication;
		if (app.getUser_2() != null) {
			new CommonAsyncTask<LoginResultInfo>(this, R.string.loading) {

				@Override
				public void onAfterDoInBackgroup(LoginResultInfo result) {
					String balance = "...";
					if (result != null) {
						if (result.getResult() == 1) {
							if (result.getData().getBalance() != null) {
								balance = result.getData().getBalance();
							}
						} else {
							MyBillListActivity.this.showToast(result.getMsg());
						}
					} else {
						MyBillListActivity.this.showToast(R.string.net_error);
					}
					tv_balance.setText("￥ " + balance);
				}

				@Override
				public LoginResultInfo onDoInBackgroup()
						throws NetworkUnavailableException, HtppApiException,
						HttpParseException {
					return ((FyApplication) mApplication).getApi().getUserInfo(
							"balance");
				}
			}.execute();
		}
	}
}
