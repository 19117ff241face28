/*
 * Lists the courses the user has signed up for in a pull-to-refresh list, and opens a course's
 * detail screen when a row is tapped. initView builds the shared RefreshInfo with its footer flag
 * on, creates the adapter and attaches it, and initData then only wires listeners. Resume and
 * header pull call refreshData, which sets the refresh flag and scrolls to the top; footer pull
 * calls getMore, which clears it. Both start a GetCourseListTask, whose background step asks the
 * application's HttpApi for the signed course list with that RefreshInfo.
 */
package com.welvivex.client.ui.me;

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
import com.welvivex.client.adapter.CourseListAdapter;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.Course;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.task.hashead.HasHeadListAsyncTask;
import com.welvivex.client.ui.course.CourseDetailActivity;

public class MySignedCourseListActivity extends BaseCommonActivity {
	
	private HeadNavigateView head_view;
	private PullToRefreshListView listview;
	private ListFooterView footerView;
	private RefreshInfo refreshInfo;
	private CourseListAdapter adapter;
	/**
	 * Set to this activity in preparedCreate and used as the Intent's context in the row click
	 * handler.
	 */
	private Context context;
	/**
	 * Cast once in preparedCreate. The background task reads the API from here, so preparedCreate
	 * must run before any task starts.
	 */
	private FyApplication app;
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mine_common_list);
		this.context = this;
		app = (FyApplication) this.getApplication();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}
	@Override
	protected void initView() {
		head_view=(HeadNavigateView)findViewById(R.id.head_view);
		head_view.setTvTitleText("我的报名");
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MySignedCourseListActivity.this.finish();				
			}
		});
		
		listview=(PullToRefreshListView)findViewById(R.id.list);
		listview.setFocusable(true);
		footerView = new ListFooterView(this);
		refreshInfo = new RefreshInfo();
		// The footer flag is set once, before any task receives this RefreshInfo.
		refreshInfo.setHasFooter(true);
		adapter = new CourseListAdapter(this);
		listview.setAdapter(adapter);
	}

	@Override
	protected void initData() {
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
				// Reads the row through the AdapterView at the raw position. The cast assumes
				// every row returned there is a Course.
				Course bean = (Course) parent.getItemAtPosition(position);
				Intent intent = new Intent(MySignedCourseListActivity.this.context, CourseDetailActivity.class);
				// The detail screen must read the same "course" key, and putExtra needs Course to
				// be Serializable or Parcelable.
				intent.putExtra("course", bean);
				MySignedCourseListActivity.this.startActivity(intent);
			}

		});
	}

	
	protected void getMore() {
		refreshInfo.setRefresh(false);
		// thisInstance comes from BaseCommonActivity. A false refresh flag asks for the next page
		// rather than a reload.
		new GetCourseListTask(thisInstance, -1, listview, refreshInfo, adapter,
				new Course()).execute();
	}
	
	protected void refreshData() {
		refreshInfo.setRefresh(true);
		// Scrolling to row 0 before the task starts means the reloaded list is shown from its top.
		listview.getActureListView().setSelection(0);
		new GetCourseListTask(thisInstance, -1, listview, refreshInfo, adapter,
				new Course()).execute();
	}
	
	class GetCourseListTask extends HasHeadListAsyncTask<Course> {
		public GetCourseListTask(Context context, int loadingResId,
				PullToRefreshListView listView,
				RefreshInfo listRefresh, BaseListAdapter<Course> adapter,
				Course instance) {
			super(context, loadingResId, listView, listRefresh, adapter,
					instance);
		}

		@Override
		public HasHeadResult onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// The cast to HttpApi exposes getMySignedCourseList. This runs off the main thread,
			// and its exceptions propagate to HasHeadListAsyncTask.
			return ((HttpApi)app.getApi())
					.getMySignedCourseList(refreshInfo);
		}

	}
}
