/*
 * Shows the recommended schools taken from a featured data bean in a plain list, and opens a
 * school's detail screen when a row is tapped. onCreateView builds the adapter from the school
 * list currently held, and refreshData later swaps in the bean's schools. refreshData uses the
 * adapter and the list view, so onCreateView must have run before it. After a refresh that fills
 * rows, the list's height is set from its rows.
 */
package com.welvivex.client.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.taldeno.core.util.RefreshInfo;

import com.welvivex.client.R;
import com.welvivex.client.adapter.SchoolListAdapter;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.FeaturedDataListBean;
import com.welvivex.client.model.School;
import com.welvivex.client.ui.school.SchoolDetailActivity;
import com.welvivex.client.ui.util.Utility;

import java.util.ArrayList;
import java.util.List;

public  final class HomeRecommendSchoolFragment extends Fragment {

	public static final int TYPE_SCHOOL = 0;
	
	private FyApplication mApp;
	
	private SchoolListAdapter schoolAdapter;
	
	private ListView listView;
	
	private RefreshInfo refreshInfo = new RefreshInfo();
	
	private List<School> schools = new ArrayList<School>(0);
	
	public static HomeRecommendSchoolFragment newInstance() {
		HomeRecommendSchoolFragment fragment = new HomeRecommendSchoolFragment();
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
		View view = inflater.inflate(R.layout.news_list, null);
		listView = (ListView) view.findViewById(R.id.list);
		listView.setFocusable(false);
		
		schoolAdapter = new SchoolListAdapter(getActivity());
		// Fills the adapter from the list currently held, which is empty at first, so a view
		// rebuilt after a refresh shows the schools loaded last.
		schoolAdapter.addAll(schools);
		listView.setAdapter(schoolAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), SchoolDetailActivity.class);
				// Passes the tapped School itself to the detail screen as an extra under the key
				// school.
				intent.putExtra("school",(School)schoolAdapter.getItem(position));
				getActivity().startActivity(intent);
			}
		});
		return view;
	}

	public void refreshData(FeaturedDataListBean fdlistBean) {
		refreshInfo.refresh = true;
		// A null bean leaves the rows unchanged; only the refresh flag is set.
		if(fdlistBean != null) {
			this.schools  =  fdlistBean.getSchool();
			// Clearing before adding keeps rows from piling up over repeated refreshes. A null or
			// empty school list leaves the list with no rows.
			schoolAdapter.clear();
			if (schools != null && schools.size() > 0) {
				schoolAdapter.addAll(schools);
			}
			schoolAdapter.notifyDataSetChanged();
			if (schools != null && schools.size() > 0) {
				// Skipped when there are no rows, so the height is only recalculated for a list
				// with content.
				Utility.setListViewHeightBasedOnChildren(listView);
			}
		}
		
	}
}
