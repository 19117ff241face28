/*
 * Lists the user's collected courses in a pull-to-refresh list that is filled by a background
 * task. First showing the view or pulling down calls refreshData, and pulling up calls getMore.
 * Both start a GetListTask that is given this fragment's list, adapter and single RefreshInfo. The
 * flag set on RefreshInfo just before each start is true for a refresh and false for loading more.
 * Tapping a row opens that course's detail screen.
 */
package com.welvivex.client.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.welvivex.client.R;
import com.welvivex.client.adapter.CourseListAdapter;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.Course;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.task.hashead.HasHeadListAsyncTask;
import com.welvivex.client.ui.course.CourseDetailActivity;

import java.util.ArrayList;
import java.util.List;

public  final class MyCollectedCourseFragment extends Fragment {

	private FyApplication mApp;
	
	private CourseListAdapter adapter;
	
	private PullToRefreshListView listview;
	
	private RefreshInfo refreshInfo = new RefreshInfo();
	
	private List<Course> courses = new ArrayList<Course>(0);
	
	public static MyCollectedCourseFragment newInstance() {
		MyCollectedCourseFragment fragment = new MyCollectedCourseFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mApp = (FyApplication)getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.fragment_inner_list, null);
		listview = (PullToRefreshListView) view.findViewById(R.id.list);
		listview.setFocusable(false);
		adapter = new CourseListAdapter(getActivity());
		adapter.addAll(courses);
		// The adapter must be attached before the refresh listener and the first load, because the
		// task started below fills this adapter.
		listview.setAdapter(adapter);

		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				// Pull-down goes through refreshData, so it also resets the flag and the scroll
				// position.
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
				Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
				// Passes the tapped Course itself to the detail screen as an extra under the key
				// course.
				intent.putExtra("course",(Course)adapter.getItem(position));
				getActivity().startActivity(intent);
			}
		});
		// Starts the first load as soon as the list and adapter exist. It must stay after the
		// setup above, since the task is given both.
		refreshData();
		return view;
	}

	protected void getMore() {
		refreshInfo.setRefresh(false);
		// Passes the same arguments as refreshData, so the flag set just before is the only
		// difference between the two calls.
		new GetListTask(getActivity(), -1, listview, refreshInfo, adapter, new Course()).execute();
	}

	protected void refreshData() {
		refreshInfo.setRefresh(true);
		// Scrolls the inner list back to its first row before the reload starts.
		listview.getActureListView().setSelection(0);
		new GetListTask(getActivity(), -1, listview, refreshInfo, adapter, new Course()).execute();	
	}
	
	/**
	 * This is an inner class, so it reads the fragment's refreshInfo field directly. That is the
	 * same object that is passed to the base constructor.
	 */
	class GetListTask extends HasHeadListAsyncTask<Course> {

		public GetListTask(Context context, int loadingResId,
				PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter<Course> adapter, Course instance) {
			super(context, loadingResId, listView, listRefresh, adapter, instance);
		}

		@Override
		public HasHeadResult onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Requests the collected items of kind course, passing the shared refreshInfo that
			// carries the flag set by refreshData or getMore. Network, API and parse failures are
			// not caught here but are thrown to the base task.
			return FyApplication.getInstance().getApi().getMyCollectedList(refreshInfo, "course");
		}
	}
}
