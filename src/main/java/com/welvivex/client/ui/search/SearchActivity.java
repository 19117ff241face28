/*
 * Runs a keyword search over one of three categories, schools, courses or news, in a single
 * pull-to-refresh list. initData takes the starting category from the intent, builds a
 * KeyWordSearchTool on the search bar and history popup, attaches the matching adapter and wires
 * the pull and item-click handlers. A search hides the popup, stores the keywords and starts a
 * header refresh. doGetTask then picks the task for the current searchType, and that task reads
 * keywords and the shared refreshInfo when it runs. A dialog lets the user change the category
 * later, which swaps adapters and reloads.
 */
package com.welvivex.client.ui.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.welvivex.client.adapter.CourseListAdapter;
import com.welvivex.client.adapter.NewsListAdapter;
import com.welvivex.client.adapter.SchoolListAdapter;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.Course;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.model.News;
import com.welvivex.client.model.School;
import com.welvivex.client.task.hashead.HasHeadListAsyncTask;
import com.welvivex.client.ui.course.CourseDetailActivity;
import com.welvivex.client.ui.news.NewsDetailActivity;
import com.welvivex.client.ui.school.SchoolDetailActivity;

import org.apache.commons.lang.StringUtils;

public class SearchActivity extends BaseCommonActivity {
	
	/**
	 * Intent extra naming the starting category; its value is compared against the three
	 * SEARCH_TYPE strings below.
	 */
	public static final String INTENT_SEARCH_TYPE="search_type";
	
	public static final String SEARCH_TYPE_SCHOOL="school";
	/**
	 * Each int key equals the position of its category in the dialog's choice list, so a dialog
	 * index can be stored directly in searchTypeKey.
	 */
	public static final int    SEARCH_TYPE_SCHOOL_KEY = 0;
	public static final String SEARCH_TYPE_COURSE="course";
	public static final int    SEARCH_TYPE_COURSE_KEY = 1;
	public static final String SEARCH_TYPE_NEWS="news";
	public static final int    SEARCH_TYPE_NEWS_KEY = 2;
	
	
	private PullToRefreshListView listview;
	private RefreshInfo refreshInfo;
	private View pop_keysearch_layout;
	private View search_bar;
	private TextView search_type_view;
	private View list_layout;
	
	protected SchoolListAdapter schoolAdapter;
	protected CourseListAdapter courseAdapter;
	protected NewsListAdapter newsAdapter;
	
	/**
	 * initData and the dialog keep searchType and searchTypeKey in step; searchType alone picks
	 * the adapter, the task and the detail screen.
	 */
	private String searchType = SEARCH_TYPE_SCHOOL;
	private int searchTypeKey = SEARCH_TYPE_SCHOOL_KEY;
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
		search_type_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(thisInstance)
				.setTitle("请选择搜索分类")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(new String[]{"找学校","找课程","找头条"}, searchTypeKey,
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog,int 
					 which) {
						dialog.dismiss();
						// which is the tapped row index: picking the second row gives 1, which
						// equals SEARCH_TYPE_COURSE_KEY and selects the course branch.
						searchTypeKey = which;
						// Each branch clears and attaches the new category's adapter, then
						// headRefresh reloads with the keywords entered so far, which are still
						// null before any search.
						if(SEARCH_TYPE_SCHOOL_KEY == searchTypeKey){
							search_type_view.setText("找学校");
							searchType = SEARCH_TYPE_SCHOOL;
							schoolAdapter.clear();
							listview.setAdapter(schoolAdapter);
						}else if(SEARCH_TYPE_COURSE_KEY == searchTypeKey){
							search_type_view.setText("找课程");
							searchType = SEARCH_TYPE_COURSE;
							courseAdapter.clear();
							listview.setAdapter(courseAdapter);
						}else if(SEARCH_TYPE_NEWS_KEY == searchTypeKey){
							search_type_view.setText("找头条");
							searchType = SEARCH_TYPE_NEWS;
							newsAdapter.clear();
							listview.setAdapter(newsAdapter);
						}
						headRefresh();
					} 
				}) 
				.setNegativeButton("取消", null).show();
			}
		});
		search_bar = findViewById(R.id.search_bar);
		list_layout = findViewById(R.id.list_layout);
		listview = (PullToRefreshListView)findViewById(R.id.list);
		refreshInfo = new RefreshInfo();
		schoolAdapter = new SchoolListAdapter(thisInstance);
		courseAdapter = new CourseListAdapter(thisInstance);
		// All three adapters live for the whole life of the screen; switching category only
		// changes which one the list view holds.
		newsAdapter = new NewsListAdapter(thisInstance);
	}

	@Override
	protected void initData() {
		// get intent data
		// search type
		String type = getIntent().getStringExtra(INTENT_SEARCH_TYPE);
		// A missing or empty extra keeps the school default; a string matching none of the
		// branches below attaches no adapter and leaves searchTypeKey at 0.
		if(!StringUtils.isEmpty(type)){
			searchType = type;
		}
		// searchType is settled before the tool is built because the tool keys its history by the
		// type given to it, and its preparedCreate already calls showHistory.
		prepareKeySearch();
		if (SEARCH_TYPE_SCHOOL.equals(searchType)) {
			search_type_view.setText("找学校");
			searchTypeKey = SEARCH_TYPE_SCHOOL_KEY;
			schoolAdapter.clear();
			listview.setAdapter(schoolAdapter);
		} else if (SEARCH_TYPE_COURSE.equals(searchType)) {
			search_type_view.setText("找课程");
			searchTypeKey = SEARCH_TYPE_COURSE_KEY;
			courseAdapter.clear();
			listview.setAdapter(courseAdapter);
		} else if (SEARCH_TYPE_NEWS.equals(searchType)) {
			search_type_view.setText("找头条");
			searchTypeKey = SEARCH_TYPE_NEWS_KEY;
			newsAdapter.clear();
			listview.setAdapter(newsAdapter);
		}
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			public void onHeaderRefresh() {
				headRefresh();
			}

			public void onFooterRefresh() {
				footRefresh();
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped item is cast to the model of the current searchType and passed to
				// that category's detail screen under the matching extra key.
				if (SEARCH_TYPE_SCHOOL.equals(searchType)) {
					Intent intent = new Intent(thisInstance, SchoolDetailActivity.class);
					intent.putExtra("school", (School)parent.getItemAtPosition(position));
					startActivity(intent);
				} else if (SEARCH_TYPE_COURSE.equals(searchType)) {
					Intent intent = new Intent(thisInstance, CourseDetailActivity.class);
					intent.putExtra("course", (Course)parent.getItemAtPosition(position));
					startActivity(intent);
				} else if (SEARCH_TYPE_NEWS.equals(searchType)) {
					Intent intent = new Intent(thisInstance, NewsDetailActivity.class);
					intent.putExtra("news", (News)parent.getItemAtPosition(position));
					startActivity(intent);
				}
			}
		});
 
	}	

	private void prepareKeySearch(){
		pop_keysearch_layout = findViewById(R.id.pop_keysearch_layout);
		// The tool keeps the type passed here; choosing another category later in the dialog does
		// not change which history it reads and writes.
		KeyWordSearchTool keySearch = new KeyWordSearchTool(context,search_bar,pop_keysearch_layout
				, searchType, searchTypeKey, new KeyWordSearchTool.SearchListener() {
					
					@Override
					public void showHistory() {
						// Shows the popup and hides the results, then empties and redraws
						// whichever adapter belongs to the current searchType.
						pop_keysearch_layout.setVisibility(View.VISIBLE);
						list_layout.setVisibility(View.GONE);
						if(SEARCH_TYPE_SCHOOL.equals(searchType))
							schoolAdapter.clear();
						else if(SEARCH_TYPE_COURSE.equals(searchType))
							courseAdapter.clear();
						else if(SEARCH_TYPE_NEWS.equals(searchType))
							newsAdapter.clear();
						if(SEARCH_TYPE_SCHOOL.equals(searchType))
							schoolAdapter.notifyDataSetChanged();
						else if(SEARCH_TYPE_COURSE.equals(searchType))
							courseAdapter.notifyDataSetChanged();
						else if(SEARCH_TYPE_NEWS.equals(searchType))
							newsAdapter.notifyDataSetChanged();
				
					}
					
					@Override
					public void doSearch(String keywords) {
						realGotoSearch(keywords);
						
					}
				});
		// preparedCreate ends by calling showHistory, so the popup is left visible and the result
		// list hidden whether or not any history was found.
		keySearch.preparedCreate();
	}
	
	private void realGotoSearch(String keywords){
		pop_keysearch_layout.setVisibility(View.GONE);
		list_layout.setVisibility(View.VISIBLE);
		// keywords must be stored before headRefresh, because the task started there reads this
		// field when its background work runs.
		this.keywords = keywords;
		headRefresh();
	}

	/**
	 * Both refresh paths share one RefreshInfo across all categories and differ only in the
	 * refresh flag: false for a footer pull, true for a header pull.
	 */
	private void footRefresh() {
		refreshInfo.refresh = false;
		doGetTask();
	}

	private void headRefresh() {
		refreshInfo.refresh = true;
		doGetTask();
	}

	private void doGetTask() {
		// Dispatches on searchType; a type matching none of the three constants starts no task.
		if (SEARCH_TYPE_SCHOOL.equals(searchType))
			new GetSchoolListTask(thisInstance, -1,listview, refreshInfo,schoolAdapter,new School()).execute();
		else if (SEARCH_TYPE_COURSE.equals(searchType))
			new GetCourseListTask(thisInstance, -1, listview, refreshInfo,courseAdapter, new Course()).execute();
		else if (SEARCH_TYPE_NEWS.equals(searchType))
			new GetNewsListTask(thisInstance, -1, listview,refreshInfo, newsAdapter,new News()).execute();
	}

	class GetCourseListTask extends HasHeadListAsyncTask<Course> {// 获取列表

		public GetCourseListTask(Context context, int loadingResId,PullToRefreshListView listView, RefreshInfo listRefresh,BaseListAdapter<Course> adapter,Course instance) {
			super(context, loadingResId, listView, listRefresh,adapter,instance);
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,HtppApiException, HttpParseException {
			// The two nulls fill the middle parameters of getCourseList; only refreshInfo and
			// keywords come from this screen.
			return ((HttpApi) FyApplication.getInstance().getApi()).getCourseList(refreshInfo, null, null, keywords);
		}
	}

	class GetNewsListTask extends HasHeadListAsyncTask<News> {// 获取列表

		public GetNewsListTask(Context context, int loadingResId,PullToRefreshListView listView, RefreshInfo listRefresh,BaseListAdapter<News> adapter,News instance) {
			super(context, loadingResId, listView, listRefresh, adapter,instance);	
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,HtppApiException, HttpParseException {
			// getNewsList is called on the result of getApi directly, without the HttpApi cast the
			// other two tasks use.
			return FyApplication.getInstance().getApi().getNewsList(refreshInfo, keywords);
		}
	}
	
	class GetSchoolListTask extends HasHeadListAsyncTask<School> {// 获取列表

		public GetSchoolListTask(Context context, int loadingResId,PullToRefreshListView listView, RefreshInfo listRefresh,BaseListAdapter<School> adapter,School instance) {
			super(context, loadingResId, listView, listRefresh,adapter,instance);	
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,HtppApiException, HttpParseException {
			return ((HttpApi) FyApplication.getInstance().getApi()).getSchoolList(refreshInfo, null, keywords);
		}
	}
	
}
