/*
 * Loads a school's class courses in the background and shows them grouped in an expandable list,
 * with every group expanded. allList holds the full result, and afterFilterList is what the list
 * adapter shows. classCategoryList feeds a single-choice dialog whose entry 0 is a synthetic
 * "全部分类" item, so dialog entry i maps to allList entry i-1. The filter button gets its listener
 * only after a non-empty load.
 */
package com.welvivex.client.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.view.NoScrollExpandableListView;

import com.welvivex.client.R;
import com.welvivex.client.adapter.SchoolClassCourseAdapter;
import com.welvivex.client.adapter.SchoolDetailClassCategoryListAdapter;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.ClassCourse;
import com.welvivex.client.model.Course;
import com.welvivex.client.model.ReflectCommonResultInfo;
import com.welvivex.client.ui.course.CourseDetailActivity;
import com.welvivex.client.ui.util.Utility;

import java.util.ArrayList;
import java.util.List;

public final class SchoolDetailClassCoursesFragment extends Fragment {

	private FyApplication mApp;
	private String schoolID;

	private NoScrollExpandableListView listView;

	private SchoolClassCourseAdapter afterFilterAdapter;

	/**
	 * Replaced by reference with each successful result, and used as the source that the filter
	 * copies from.
	 */
	private List<ClassCourse> allList = new ArrayList<ClassCourse>();
	/**
	 * The list adapter is bound to this exact object, so it is always changed in place with clear
	 * and addAll, never reassigned.
	 */
	private List<ClassCourse> afterFilterList = new ArrayList<ClassCourse>();

	/**
	 * Holds the dialog entries, which are all loaded categories with the "all" entry at the front.
	 */
	private List<ClassCourse> classCategoryList = new ArrayList<ClassCourse>();
	private SchoolDetailClassCategoryListAdapter classCategoryAdapter;

	private View bt_filter;

	/**
	 * The dialog choice kept between openings, where 0 means all categories; it is passed back as
	 * the checked item.
	 */
	private int preSelectedIndex = 0;

	public static SchoolDetailClassCoursesFragment newInstance(String schoolID) {

		SchoolDetailClassCoursesFragment fragment = new SchoolDetailClassCoursesFragment();
		Bundle args = new Bundle();
		args.putString("schoolID", schoolID);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the arguments bundle from newInstance, because getArguments() must not be null
		// here.
		schoolID = getArguments().getString("schoolID");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mApp = (FyApplication) getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.school_class_course_list, null);

		listView = (NoScrollExpandableListView) view.findViewById(R.id.list);
		listView.setFocusable(false);
		afterFilterAdapter = new SchoolClassCourseAdapter(getActivity(), afterFilterList);
		listView.setAdapter(afterFilterAdapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// Looks the course up in afterFilterList, since that is the list the adapter
				// shows; the item is cast to Course.
				Course course = (Course) afterFilterList.get(groupPosition).getCourses().get(childPosition);
				if (course != null) {
					Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
					intent.putExtra("course", course);
					startActivity(intent);
				} else {
					ActivityUtil.showToast(getActivity(), "课程信息错误");
				}
				// Returning false leaves the click unconsumed, so the list's default child-click
				// handling still runs.
				return false;
			}
		});

		classCategoryAdapter = new SchoolDetailClassCategoryListAdapter(getActivity());
		bt_filter = view.findViewById(R.id.bt_filter);
		// Starts the background load; the list stays empty until refreshClassCourseData receives a
		// result.
		getClassCoureseData();
		return view;
	}

	private void getClassCoureseData() {

		new GetClassCourseTask(getActivity()).execute();
	}

	protected void refreshClassCourseData(List<ClassCourse> result) {

		// A null or empty result changes nothing, and the filter button then never gets a
		// listener.
		if (result != null && result.size() > 0) {
			allList = result;
			afterFilterList.clear();
			afterFilterList.addAll(allList);
			afterFilterAdapter.notifyDataSetChanged();

			classCategoryList.clear();
			classCategoryList.addAll(allList);
			ClassCourse classCourse = new ClassCourse();
			classCourse.setCategory_id("");
			classCourse.setCategory_name("全部分类");
			// The synthetic entry has an empty category id. For example, 3 loaded categories give
			// 4 dialog entries, and picking entry 2 shows allList entry 1.
			classCategoryList.add(0, classCourse);
			classCategoryAdapter.addAll(classCategoryList);
			classCategoryAdapter.notifyDataSetChanged();

			// 默认展开所有列表
			for (int i = 0; i < afterFilterList.size(); i++) {
				listView.expandGroup(i);
			}

			// 重置listView高度
			Utility.setListViewHeightBasedOnChildren(listView);
			
			bt_filter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					new AlertDialog.Builder(getActivity()).setTitle("选择课程分类").setIcon(android.R.drawable.ic_dialog_info)
							.setSingleChoiceItems(classCategoryAdapter, preSelectedIndex,
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											preSelectedIndex = which;
											// Entry 0 restores every category and expands all
											// groups again.
											if (which == 0) {
												afterFilterList.clear();
												afterFilterList.addAll(allList);
												afterFilterAdapter.notifyDataSetChanged();
												for (int i = 0; i < afterFilterList.size(); i++) {
													listView.expandGroup(i);
												}
											} else {
												// The index is offset by one to skip the synthetic
												// "all" entry at the front of the dialog.
												ClassCourse classCourse = allList.get(which - 1);
												if (classCourse != null) {
													afterFilterList.clear();
													// Only the chosen category is shown, as a single
													// group.
													afterFilterList.add(classCourse);
													afterFilterAdapter.notifyDataSetChanged();
												}
											}
										}
									}).setNegativeButton("取消", null).show();
				}
			});
		}
	}

	class GetClassCourseTask extends CommonAsyncTask<List<ClassCourse>> {

		public GetClassCourseTask(Context context) {
			super(context);
		}

		@Override
		public List<ClassCourse> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException, HttpParseException {
			ReflectCommonResultInfo<List<ClassCourse>> result = ((HttpApi) mApp.getApi())
					.getClassCourseListBySid(schoolID);
			// A result code of 1 gives the list; any other code gives null, which
			// refreshClassCourseData ignores.
			return result.getResult() == 1 ? result.getListData(new ClassCourse()) : null;
		}

		@Override
		public void onAfterDoInBackgroup(List<ClassCourse> r) {
			refreshClassCourseData(r);
		}
	}
}
