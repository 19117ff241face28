/*
 * Shows the signed-in user's collected schools in a pull-to-refresh list and opens a school's
 * detail screen when a row is tapped. Pulling the header reloads and pulling the footer asks for
 * more, through one GetListTask, and the adapter is shared with that task. The two paths differ
 * only in the refresh flag they set on the shared RefreshInfo, which goes to the task and to the
 * API call. A first reload runs each time the view is built.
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
import com.welvivex.client.adapter.SchoolListAdapter;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.model.School;
import com.welvivex.client.task.hashead.HasHeadListAsyncTask;
import com.welvivex.client.ui.school.SchoolDetailActivity;

import java.util.ArrayList;
import java.util.List;

public final class MyCollectedSchoolFragment extends Fragment {

	private SchoolListAdapter adapter;
	private FyApplication mApp;
	private PullToRefreshListView listview;
	/**
	 * One instance is shared by both load paths and by the background call, so its refresh flag
	 * must be set before each task is started.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();
	private List<School> schools = new ArrayList<School>(0);

	public static MyCollectedSchoolFragment newInstance() {

		MyCollectedSchoolFragment fragment = new MyCollectedSchoolFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Cast to FyApplication, so the application class must be FyApplication; this reference is
		// kept for the lifetime of the fragment.
		mApp = (FyApplication) getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.fragment_inner_list, null);
		listview = (PullToRefreshListView) view.findViewById(R.id.list);
		listview.setFocusable(false);
		adapter = new SchoolListAdapter(getActivity());
		// The adapter is created fresh for each view, so it is seeded from the fragment's own list
		// before it is attached.
		adapter.addAll(schools);
		listview.setAdapter(adapter);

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
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

				Intent intent = new Intent(getActivity(), SchoolDetailActivity.class);
				// The clicked School object goes into the intent under the key "school", which
				// SchoolDetailActivity reads back.
				intent.putExtra("school", (School) adapter.getItem(position));
				getActivity().startActivity(intent);
			}
		});

		// Runs on every onCreateView, so returning to this fragment from the back stack reloads
		// the list from its first page.
		refreshData();
		return view;
	}

	protected void getMore() {
		// Clearing the refresh flag marks this request as a next-page load rather than a reload.
		refreshInfo.setRefresh(false);
		// Passes -1 as the loading resource id, the same value refreshData passes, along with a
		// fresh School used as the item instance.
		new GetListTask(getActivity(), -1, listview, refreshInfo, adapter, new School()).execute();
	}

	protected void refreshData() {
		refreshInfo.setRefresh(true);
		// Jumps the list back to its first row before reloading, so the reloaded rows appear from
		// the top.
		listview.getActureListView().setSelection(0);
		new GetListTask(getActivity(), -1, listview, refreshInfo, adapter, new School()).execute();
	}

	/**
	 * A non-static inner class, so it reads the fragment's refreshInfo field directly; this is the
	 * same object its constructor receives.
	 */
	class GetListTask extends HasHeadListAsyncTask<School> {

		public GetListTask(Context context, int loadingResId, PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter<School> adapter, School instance) {
			super(context, loadingResId, listView, listRefresh, adapter, instance);
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			// Calls the API through the application singleton rather than mApp, passing "school"
			// as the kind of collected item to fetch.
			return FyApplication.getInstance().getApi().getMyCollectedList(refreshInfo, "school");
		}
	}

}
