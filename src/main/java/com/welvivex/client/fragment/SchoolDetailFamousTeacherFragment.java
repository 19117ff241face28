/*
 * Shows the teachers of one school in a non-scrolling grid and opens a teacher's detail screen
 * when one is tapped. newInstance puts the school id into the fragment arguments, and onCreateView
 * reads it back, sets up the grid and its adapter, and starts GetDataTask. The task fetches that
 * school's teacher list through the application's HttpApi and hands the result to
 * refreshTeacherData, which swaps it into the grid adapter. The task reads mApp and schoolID, so
 * both must be set before it is executed, as onCreateView does.
 */
package com.welvivex.client.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.NoScrollGridView;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.welvivex.client.R;
import com.welvivex.client.adapter.TeacherGridAdapter;
import com.welvivex.client.adapter.TeacherListAdapter;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.ReflectCommonResultInfo;
import com.welvivex.client.model.Teacher;
import com.welvivex.client.ui.school.TeacherDetailActivity;

import java.util.List;

public class SchoolDetailFamousTeacherFragment extends Fragment {

	/**
	 * Taken from the host activity in onCreateView; GetDataTask casts its api to HttpApi, so the
	 * application must supply that type.
	 */
	private FyApplication mApp;
	protected TeacherListAdapter adapter;
	protected PullToRefreshListView listview;
	protected RefreshInfo refreshInfo;
	private String schoolID;
	private TeacherGridAdapter gridAdapter;
	private NoScrollGridView grid;

	/**
	 * Keeps schoolID in the arguments, so a re-created fragment has it too. GetDataTask passes it
	 * to getTeacherListBySid.
	 */
	public static SchoolDetailFamousTeacherFragment newInstance(String schoolID) {
		SchoolDetailFamousTeacherFragment fragment = new SchoolDetailFamousTeacherFragment();
		Bundle args = new Bundle();
		args.putString("schoolID", schoolID);
		fragment.setArguments(args);
		return fragment;
	}

	public SchoolDetailFamousTeacherFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mApp = (FyApplication) getActivity().getApplication();
		// getArguments() is null for a fragment built with the plain constructor instead of
		// newInstance, and this call would then throw.
		schoolID = getArguments().getString("schoolID");

		View view = inflater.inflate(R.layout.school_detail_teacher_grid, null);
		grid = (NoScrollGridView) view.findViewById(R.id.grid);
		gridAdapter = new TeacherGridAdapter(getActivity());
		grid.setAdapter(gridAdapter);
		// Reads the tapped Teacher back from the grid adapter by position and sends it to
		// TeacherDetailActivity under the key "teacher".
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						TeacherDetailActivity.class);
				intent.putExtra("teacher",
						(Teacher) parent.getItemAtPosition(position));
				SchoolDetailFamousTeacherFragment.this.startActivity(intent);
			}
		});
		// 读取数据
		new GetDataTask(getActivity()).execute();
		// gridAdapter is already set when the task starts, so refreshTeacherData has a target
		// whenever the task completes.
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressWarnings("unused")
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * 用取得的教师列表刷新网格，列表为空时保持不变
	 * 
	 * @param data 教师列表
	 */
	protected void refreshTeacherData(List<Teacher> data) {
		if (data != null && data.size() > 0) {
			// Clearing first makes the grid show exactly the new list rather than old and new
			// teachers together; notifyDataSetChanged then redraws it.
			gridAdapter.clear();
			gridAdapter.addAll(data);
			gridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Its background step calls the server and may throw the three declared exceptions; its after
	 * step passes the list, possibly null, to refreshTeacherData.
	 */
	class GetDataTask extends CommonAsyncTask<List<Teacher>> {

		public GetDataTask(Context context) {
			super(context);
		}

		@Override
		public List<Teacher> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			ReflectCommonResultInfo<List<Teacher>> result = ((HttpApi) mApp.getApi())
					.getTeacherListBySid(schoolID);
			// Only result code 1 yields a list. Any other code returns null, which
			// refreshTeacherData ignores, so the grid keeps what it already showed.
			return result.getResult() == 1 ? result
					.getListData(new Teacher()) : null;
		}

		@Override
		public void onAfterDoInBackgroup(List<Teacher> result) {
			refreshTeacherData(result);
		}
	}
}
