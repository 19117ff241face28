/*
 * Shows a pull-to-refresh list of schools inside the shared search layout, with the category
 * picker hidden. initView looks up the views and builds the adapter. initData clears the adapter,
 * attaches it and registers the pull callbacks, so no request is sent until the user pulls. Header
 * and footer pulls both go through doGetTask and differ only in the refresh flag they set on the
 * shared RefreshInfo, which both the task and the school-list API call receive.
 */
package com.welvivex.client.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.welvivex.client.R;
import com.welvivex.client.adapter.SchoolListAdapter;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.model.School;
import com.welvivex.client.task.hashead.HasHeadListAsyncTask;

public class GetCategorySchoolActivity extends BaseCommonActivity{

	private PullToRefreshListView listview;
	/**
	 * One RefreshInfo is shared by every request this screen starts; its refresh flag is set to
	 * true for a header pull and false for a footer pull before each task is created.
	 */
	private RefreshInfo refreshInfo;
	private View pop_keysearch_layout;
	private View search_bar;
	private TextView search_type_view;
	private View list_layout;
	
	protected SchoolListAdapter schoolAdapter;
	private String keywords;
	
	private Context context;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		this.context = this;
		setContentView(R.layout.search_layout);
	}

	@Override
	protected void initView() {
		search_type_view = (TextView)findViewById(R.id.search_type_view);
		// The category picker is not used on this screen, so it is set to GONE, which removes it
		// from the layout instead of leaving an empty gap.
		search_type_view.setVisibility(View.GONE);
		search_bar = findViewById(R.id.search_bar);
		list_layout = findViewById(R.id.list_layout);
		listview = (PullToRefreshListView)findViewById(R.id.list);
		refreshInfo = new RefreshInfo();
		schoolAdapter = new SchoolListAdapter(thisInstance);
	}

	@Override
	protected void initData() {
		schoolAdapter.clear();
		this.listview.setAdapter(schoolAdapter);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			public void onHeaderRefresh() {
				headRefresh();
			}

			public void onFooterRefresh() {
				footRefresh();
			}
		});
	}	

	private void footRefresh() {
		refreshInfo.refresh = false;
		doGetTask();
	}

	private void headRefresh() {
		refreshInfo.refresh = true;
		doGetTask();
	}

	private void doGetTask() {
			// A new task object is built for every pull, each handed the same list view, adapter
			// and RefreshInfo.
			new GetSchoolListTask(thisInstance, -1,listview, refreshInfo,schoolAdapter,new School()).execute();
	}
	class GetSchoolListTask extends HasHeadListAsyncTask<School> {// 获取列表

		public GetSchoolListTask(Context context, int loadingResId,PullToRefreshListView listView, RefreshInfo listRefresh,BaseListAdapter<School> adapter,School instance) {
			super(context, loadingResId, listView, listRefresh,adapter,instance);	
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,HtppApiException, HttpParseException {
			// This runs inside the enclosing activity, so refreshInfo and keywords are read from
			// its fields at the moment the background work runs, not when the task was created.
			return ((HttpApi) FyApplication.getInstance().getApi()).getSchoolList(refreshInfo, null, keywords);
		}
	}
	
}
