/*
 * Shows one list of recommended schools, courses or news, chosen by a type that newInstance stores
 * in the fragment's arguments and onCreate reads back. onCreateView installs an empty news
 * adapter. refreshData with a bean stores all three lists, then replaces the list's adapter and
 * item-click handler with ones for the fragment's type; each click opens the matching detail
 * screen with the tapped item as an extra. The no-argument refreshData instead runs
 * GetNewListTask, which fills the first news adapter with a one-item list built in its background
 * method. Both refresh methods use the list view, so onCreateView must have run first.
 */
package com.welvivex.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.util.RefreshInfo;

import com.welvivex.client.adapter.CourseListAdapter;
import com.welvivex.client.adapter.NewsListAdapter;
import com.welvivex.client.adapter.SchoolListAdapter;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.Course;
import com.welvivex.client.model.FeaturedDataListBean;
import com.welvivex.client.model.News;
import com.welvivex.client.model.School;
import com.welvivex.client.ui.course.CourseDetailActivity;
import com.welvivex.client.ui.news.NewsDetailActivity;
import com.welvivex.client.ui.school.SchoolDetailActivity;

import java.util.ArrayList;
import java.util.List;

public final class HomeRecommendFragment extends Fragment{

    /**
     * Bundle key for the type; newInstance and onCreate must use the same key.
     */
    private static final String KEY_CONTENT = "NewsFragment:Type";
public static final int TYPE_SCHOOL=0;//学校
public static final int TYPE_CLASS=1;//课程
public static final int TYPE_NEWS=2;//新闻
    /**
     * Set only through newInstance, which keeps it in the arguments; any other construction shows
     * schools.
     */
    private int type=TYPE_SCHOOL;


    private ListView listView;

	private NewsListAdapter adapter;
	private SchoolListAdapter schoolAdapter;
	private CourseListAdapter courseAdapter;
	private NewsListAdapter newsAdapter;
	
	private FyApplication mApp;
	private RefreshInfo refreshInfo=new RefreshInfo();
	/**
	 * Arguments are kept when the system recreates the fragment, so the type survives recreation;
	 * pass a TYPE_ constant, because any other value matches no case in refreshData and leaves the
	 * list as it was.
	 */
	public static HomeRecommendFragment newInstance(int type) {
		HomeRecommendFragment fragment = new HomeRecommendFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_CONTENT, type);
		fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to TYPE_SCHOOL when the key is absent.
            type = getArguments().getInt(KEY_CONTENT, TYPE_SCHOOL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mApp=(FyApplication)getActivity().getApplicationContext();
    	View view =inflater.inflate(R.layout.news_list, null);
		listView = (ListView) view.findViewById(R.id.list);
		// GetNewListTask fills this adapter; once refreshData with a bean swaps in a typed
		// adapter, the task's output is no longer shown.
		adapter = new NewsListAdapter(getActivity());
		listView.setAdapter(adapter);
        return view;
    }
	public void refreshData(){
		refreshInfo.refresh = true;
		// getActivity() is the task's context, so the fragment must be attached when this is
		// called.
		new GetNewListTask(getActivity()).execute();

	}
	 class GetNewListTask extends CommonAsyncTask<List<News>> {

			public GetNewListTask(Context context) {
			super(context);
			}
			@Override
			public List<News> onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			List<News> newsArray=new ArrayList<News>();
				News news=new News();
				news.setTitle("aaaaa"+type);
				newsArray.add(news);
				return newsArray;
			}
			@Override
			public void onAfterDoInBackgroup(List<News> r) {
				// Cleared before adding so each run replaces the rows instead of appending.
				adapter.clear();
				adapter.addAll(r);
				adapter.notifyDataSetChanged();
				}
		}
	 /**
	  * Start empty and non-null; refreshData replaces them with the bean's lists.
	  */
	 private List<School> schools=new ArrayList<School>(0);
	 private List<Course> courses=new ArrayList<Course>(0);
	 private List<News> newses=new ArrayList<News>(0);
	 /**
	  * 刷新数据
	  * @param fdlistBean
	  */
	 public void refreshData(FeaturedDataListBean fdlistBean) {
		 refreshInfo.refresh = true;
		 // A null bean leaves the stored lists, adapter and click handler untouched.
		 if (fdlistBean != null) {
			 schools=fdlistBean.getSchool();
			 courses=fdlistBean.getCourse();
			 newses=fdlistBean.getNews();
			 // All three lists are stored whatever the type.
			 switch (type) {
			 case TYPE_SCHOOL:
				 // A new adapter is built on every refresh, so the list shows only the latest
				 // bean's items, and the click handler reads this same field, so positions resolve
				 // against the current data.
				 schoolAdapter=new SchoolListAdapter(getActivity());
				 schoolAdapter.addAll(schools);
				 listView.setAdapter(schoolAdapter);
				 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					 @Override
					 public void onItemClick(AdapterView<?> arg0, View arg1,
							 int arg2, long arg3) {
						 Intent intent=new Intent(getActivity(),SchoolDetailActivity.class);
						 // arg2 is the tapped row's position, used as the adapter index.
						 intent.putExtra("school", (School) schoolAdapter.getItem(arg2));
						 getActivity().startActivity(intent);
					 }
				 });break;
			 case TYPE_CLASS:
				 courseAdapter=new CourseListAdapter(getActivity());
				 courseAdapter.addAll(courses);
				 listView.setAdapter(courseAdapter);
				 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					 @Override
					 public void onItemClick(AdapterView<?> arg0, View arg1,
							 int arg2, long arg3) {
						 Intent intent=new Intent(getActivity(),CourseDetailActivity.class);
						 intent.putExtra("course", (Course) courseAdapter.getItem(arg2));
						 getActivity().startActivity(intent);
					 }
				 });;break;
			 case TYPE_NEWS:
				 newsAdapter=new NewsListAdapter(getActivity());
				 newsAdapter.addAll(newses);
				 listView.setAdapter(newsAdapter);
				 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					 @Override
					 public void onItemClick(AdapterView<?> arg0, View arg1,
							 int arg2, long arg3) {
						 Intent intent=new Intent(getActivity(),NewsDetailActivity.class);
						 intent.putExtra("news", (News) newsAdapter.getItem(arg2));
						 getActivity().startActivity(intent);
					 }
				 });break;
			 }

		 }
	 }

	


}
