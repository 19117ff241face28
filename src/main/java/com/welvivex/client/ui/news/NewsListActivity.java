/*
 * Shows a pull-to-refresh list of news items. Pulling the header reloads the list from the top,
 * and pulling the footer asks for more; both go through GetNewsListTask, which calls getNewsList
 * and shares one RefreshInfo. The refresh flag on that RefreshInfo is set just before each task
 * starts, telling a reload apart from paging. Tapping an item opens NewsDetailActivity with only
 * the item's id and type, and the search entry opens SearchActivity in news mode.
 */
package com.welvivex.client.ui.news;

import android.content.Context;
import android.content.Intent;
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
import com.welvivex.client.adapter.NewsListAdapter;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.model.News;
import com.welvivex.client.task.hashead.HasHeadListAsyncTask;
import com.welvivex.client.ui.search.SearchActivity;

/**
 * 新闻列表
 * 
 */
public class NewsListActivity extends BaseCommonActivity {

	private HeadNavigateView head_view;

	private PullToRefreshListView listview;
	private NewsListAdapter adapter;
	private ListFooterView footerView;
	/**
	 * One instance is shared by both load paths. It is passed to each task and also read by
	 * GetNewsListTask's API call, so its refresh flag must be set before execute().
	 */
	private RefreshInfo refreshInfo;
	private Context context;
	private FyApplication app;
	private View entry_search;
	private View find_filter_layout;
	private View current_location_layout;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.common_find_list_layout);
		// Kept so the anonymous listeners can build intents.
		context = this;
		app = (FyApplication) getApplication();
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

		entry_search = findViewById(R.id.search_entry);
		entry_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(thisInstance, SearchActivity.class);
				// Tells the search screen to search news.
				intent.putExtra(SearchActivity.INTENT_SEARCH_TYPE, SearchActivity.SEARCH_TYPE_NEWS);
				startActivity(intent);
			}
		});

		// 分类筛选布局
		find_filter_layout = findViewById(R.id.find_filter_layout);
		current_location_layout = findViewById(R.id.current_location_layout);
		// The shared layout also has filter and location bars, which this screen hides.
		find_filter_layout.setVisibility(View.GONE);
		current_location_layout.setVisibility(View.GONE);

		listview = (PullToRefreshListView) findViewById(R.id.list);
		listview.setFocusable(true);
		footerView = new ListFooterView(this);
		refreshInfo = new RefreshInfo();
		// Marks the list as having a footer for paging.
		refreshInfo.setHasFooter(true);
		adapter = new NewsListAdapter(this);
		listview.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initData() {

		// A header pull reloads from scratch, and a footer pull pages onward.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				News bean = (News) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, NewsDetailActivity.class);
				// Only the id and type are passed, not the News object, so the detail screen
				// fetches the article itself.
				intent.putExtra(NewsDetailActivity.INTENT_NEWS_ID, bean.getN_id());
				intent.putExtra(NewsDetailActivity.INTENT_NEWS_TYPE, bean.getType());
				startActivity(intent);
			}
		});

		// Initial load when the screen opens.
		refreshData();

	}

	protected void getMore() {
		// refresh false marks this as a paging request on the same RefreshInfo.
		refreshInfo.setRefresh(false);
		new GetNewsListTask(thisInstance,-1, listview, refreshInfo, adapter, new News()).execute();
	}

	protected void refreshData() {
		refreshInfo.setRefresh(true);
		// Jumps back to the first row before the reload so the refreshed list is shown from the
		// top.
		listview.getActureListView().setSelection(0);
		new GetNewsListTask(thisInstance,-1, listview, refreshInfo, adapter, new News()).execute();
	}

	/**
	 * onDoInBackgroup reads the outer refreshInfo field rather than the listRefresh passed to the
	 * constructor. Both callers pass that same object, so the two agree.
	 */
	class GetNewsListTask extends HasHeadListAsyncTask<News> {

		public GetNewsListTask(Context context,int loadingResId, PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter<News> adapter, News instance) {
			super(context,loadingResId, listView, listRefresh, adapter, instance);
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			return ((HttpApi) app.getApi()).getNewsList(refreshInfo, "");
		}

	}

}
