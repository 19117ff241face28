/*
 * Shows a pull-to-refresh list of courses filtered by region, category and sort, including a
 * nearby region option that depends on the device location. The three filter bars share one popup,
 * filled from a filter dictionary loaded from the server. Each choice is kept as tags on its bar
 * view; mappingIdFromTag copies those tags into filterListUtil, and refreshData starts
 * GetCourseListTask, which sends filterListUtil, refreshInfo and course_type to the course list
 * API. Locating runs through doLocation. When location services are off, a dialog is shown.
 * Otherwise LocationTask stores the location and address on the application object and posts to
 * refreshHandler to reload the list.
 */
package com.welvivex.client.ui.course;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.util.AbstractCallBack;
import cn.taldeno.core.util.DeviceUtil;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.util.lbs.MyLocation;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.ListFooterView;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.welvivex.client.R;
import com.welvivex.client.adapter.CourseListAdapter;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.interfaces.DealResultListener;
import com.welvivex.client.interfaces.SearchFinishListener;
import com.welvivex.client.model.Course;
import com.welvivex.client.model.FindFilterDic;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.task.GetFilterDicTask;
import com.welvivex.client.task.hashead.HasHeadListAsyncTask;
import com.welvivex.client.tool.CommSelectOption;
import com.welvivex.client.tool.FilterListUtil;
import com.welvivex.client.ui.search.SearchActivity;
import com.welvivex.client.ui.util.DialogUtil;
import com.welvivex.client.ui.view.DefinePopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CourseListActivity extends BaseCommonActivity {

	/**
	 * Intent extra key read in preparedCreate; if the caller puts no course type under this key,
	 * course_type becomes null and is passed that way to the API.
	 */
	private String INTENT_COURSE_TYPE="course_type";
	private FyApplication app;
	private HeadNavigateView head_view;
	private View entry_search;
	private View region_layout, category_layout, sort_layout;
	private View black_alpha_view;
	private TextView text_region, text_category, text_sort;
	private ImageView arrow_region, arrow_category, arrow_sort;
	private DefinePopupWindow popView;
	private ImageView relocation;
	private TextView current_location_text;
	private PullToRefreshListView listview;
	private ListFooterView footerView;
	private CourseListAdapter adapter;
	private RefreshInfo refreshInfo;
	private Context context;
	private MyLocation myLocation;
	private String course_type = "";

	/**
	 * Options for the three filter popups; they stay null until the filter dictionary loads, and
	 * the bar click handlers use null to decide to reload rather than open the popup.
	 */
	private List<CommSelectOption> regionList, categoryList, sortList;

	private String region_id, category_id, sort_id;

	/**
	 * Key/value pairs sent with each course list request; filter choices and location results
	 * rewrite it from the bar tags before reloading.
	 */
	private FilterListUtil<String, CommSelectOption> filterListUtil;
	/**
	 * Lets LocationTask trigger a reload on the main looper; the filters are remapped from the
	 * tags first, so a pending nearby choice is sent along with the fresh location.
	 */
	private Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mappingIdFromTag();
			refreshData();
		};
	};

	/**
	 * Used when location services are off; the dialog callback clears the stored location and
	 * loads the list with whatever filters are tagged.
	 */
	private Handler openGPSHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DialogUtil.openGpsDialog(thisInstance, new AbstractCallBack() {

				@Override
				public void doCallBack() {
					app.setLocation(null);
					mappingIdFromTag();
					refreshData();
				}
			});
		};
	};

	/**
	 * Read by getSelectOptionValue when the first region option is chosen; set to "" once any
	 * other region option is chosen.
	 */
	private String nearby_radius = "5000";

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.common_find_list_layout);
		context = this;
		app = (FyApplication) getApplication();
		// getStringExtra returns null when the caller sent no such extra, replacing the ""
		// default.
		course_type = getIntent().getStringExtra(INTENT_COURSE_TYPE);
		myLocation = new MyLocation(thisInstance);
		filterListUtil = new FilterListUtil<String, CommSelectOption>();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
				intent.putExtra(SearchActivity.INTENT_SEARCH_TYPE, SearchActivity.SEARCH_TYPE_COURSE);
				startActivity(intent);
			}
		});
		region_layout = findViewById(R.id.region_layout);
		category_layout = findViewById(R.id.category_layout);
		sort_layout = findViewById(R.id.sort_layout);
		black_alpha_view = findViewById(R.id.black_alpha_view);
		text_region = (TextView) findViewById(R.id.text_region);
		text_category = (TextView) findViewById(R.id.text_category);
		text_sort = (TextView) findViewById(R.id.text_sort);
		arrow_region = (ImageView) findViewById(R.id.arrow_region);
		arrow_category = (ImageView) findViewById(R.id.arrow_category);
		arrow_sort = (ImageView) findViewById(R.id.arrow_sort);
		// One popup, a third of the screen in each dimension, is reused by all three filter bars.
		popView = new DefinePopupWindow(thisInstance, black_alpha_view,
				app.getScreenWidth() / 3, app.getScreenHeight() / 3);
		popView.setOnChosedListener(new SearchFinishListener() {
			@Override
			public void onGradeChosedFinished(View view, TextView tv,
					ImageView arrow, List<CommSelectOption> list, int grade) {
				super.onGradeChosedFinished(view, tv, arrow, list, grade);
				// Index 0 of the region list is the nearby option inserted by initFilterList;
				// choosing it without a stored location and address starts locating instead, and
				// LocationTask reloads the list through refreshHandler when it finishes.
				if (view == region_layout
						&& view.getTag(R.id.tag_first_index) != null
						&& (Integer) view.getTag(R.id.tag_first_index) == 0) {
					// 附近
					if (app.getLocation() == null
							|| StringUtils.isEmpty(app.getAddress())) {
						// 定位
						doLocation();
						return;
					}
				}
				mappingIdFromTag();
				refreshData();
			};

			@Override
			public void OnExpandChosedFinished(View view, TextView tv,
					ImageView arrow, List<CommSelectOption> list, int grade,
					int expand) {
				super.OnExpandChosedFinished(view, tv, arrow, list, grade,
						expand);
				// Same nearby check as the single-level callback, for choices made in the expanded
				// second level.
				if (view == region_layout
						&& view.getTag(R.id.tag_first_index) != null
						&& (Integer) view.getTag(R.id.tag_first_index) == 0) {
					// 附近
					if (app.getLocation() == null
							|| StringUtils.isEmpty(app.getAddress())) {
						// 定位
						doLocation();
						return;
					}
				}
				mappingIdFromTag();
				refreshData();
			};
		});
		relocation = (ImageView) findViewById(R.id.relocation);
		current_location_text = (TextView) findViewById(R.id.current_location_text);
		relocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doLocation();
			}
		});
		listview = (PullToRefreshListView) findViewById(R.id.list);
		listview.setFocusable(true);
		footerView = new ListFooterView(this);
		refreshInfo = new RefreshInfo();
		refreshInfo.setHasFooter(true);
		adapter = new CourseListAdapter(this);
		listview.setAdapter(adapter);
		initPopViewItem();
		// Loads the filters, shows any cached address, then locates; the first list load comes
		// from the locating step, not from here.
		getFilterDic();
		initShowLocationAndData();
		doLocation();

	}

	@Override
	protected void initData() {
		// Pull-down and pull-up reuse the current filterListUtil without rereading the bar tags.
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
				// The tapped Course is handed to CourseDetailActivity under the "course" extra.
				Course bean = (Course) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, CourseDetailActivity.class);
				intent.putExtra("course", bean);
				startActivity(intent);
			}
		});
	}

	/**
	 * Shows the address cached on the application object only when both a location and a non-empty
	 * address exist; otherwise the label keeps its layout text until LocationTask sets it.
	 */
	public void initShowLocationAndData() {
		if (app.getLocation() != null
				&& !StringUtils.isEmpty(app.getAddress())) {
			current_location_text.setText("当前位置："
					+ app.getAddress());
		}
	}

	private void initPopViewItem() {
		// A bar opens the popup only once its options have loaded; a tap before that, or after a
		// failed load, only requests the dictionary again, so the user must tap again after it
		// arrives.
		region_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (regionList == null) {
					getFilterDic();
				} else {
					popView.reset();
					popView.setGradedata(regionList, v, text_region,
							arrow_region, 1);
				}
			}
		});
		category_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (categoryList == null) {
					getFilterDic();
				} else {
					popView.reset();
					popView.setGradedata(categoryList, v, text_category,
							arrow_category, 2);
				}
			}
		});
		sort_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sortList == null) {
					getFilterDic();
				} else {
					popView.reset();
					popView.setGradedata(sortList, v, text_sort, arrow_sort, 1);
				}
			}
		});
	}

	/**
	 * Called before filter-driven reloads so filterListUtil matches what the bars show.
	 */
	private void mappingIdFromTag() {
		getSelectOptionValue(region_layout, region_id, "region_id");
		getSelectOptionValue(category_layout, category_id, "category_id");
		getSelectOptionValue(sort_layout, sort_id, "sort_id");
	}

	/**
	 * Reads the selected option ids from the view's tags into the filter list.
	 */
	private void getSelectOptionValue(View selectView,
			String selectOptionFiled_ID, String mapKeyName) {
		// If tag_first_index is unset or -1, the key is added with "" as id. Region index 0
		// switches the key to nearby_radius and drops any region_id entry. Region index 3 keeps
		// region_id and drops nearby_radius, so a set region tag leaves only one of the two keys.
		// The id is taken from tag_second when a second-level index is set, and from tag_first
		// otherwise.
		String id = "";
		if (selectView.getTag(R.id.tag_first_index) != null
				&& (Integer) selectView.getTag(R.id.tag_first_index) != -1) {
			int index = (Integer) selectView.getTag(R.id.tag_first_index);
			if (index == 0 && "region_id".equals(mapKeyName)) {
				mapKeyName = "nearby_radius";
				id = nearby_radius;
				filterListUtil.removeItem("region_id");
			}else if ("region_id".equals(mapKeyName)) {
				nearby_radius = "";
				filterListUtil.removeItem("nearby_radius");
			}
			if (selectView.getTag(R.id.tag_second_index) != null
					&& (Integer) selectView.getTag(R.id.tag_second_index) != -1) {
				id = "" + selectView.getTag(R.id.tag_second);
			} else {
				id = String.valueOf(selectView.getTag(R.id.tag_first));
			}
		}
		filterListUtil.addItem(mapKeyName, new CommSelectOption(id, ""));
	}

	private void getFilterDic() {
		DealResultListener<FindFilterDic> dealResultListener = new DealResultListener<FindFilterDic>() {
			@Override
			public void dealResult(FindFilterDic result) {
				// On a null result the lists stay null, so the next bar tap retries.
				if (result != null) {// 搜索成功
					initFilterList(result);
				}
			}
		};
		GetFilterDicTask filterDicTask = new GetFilterDicTask(thisInstance,
				new FindFilterDic(), "course", dealResultListener);
		filterDicTask.setNotShowNetError(false);
		filterDicTask.setNotShowSuccessError(true);
		filterDicTask.execute();
	}

	protected void initFilterList(FindFilterDic result) {
		// 获取筛选项
		regionList = result.getRegion();
		if (regionList != null) {
			ArrayList<CommSelectOption> regionListC = new ArrayList<CommSelectOption>();
			// Prepends the nearby option, with id "5000" and an empty child list, into the
			// returned region list; this is why index 0 of the region bar means nearby throughout
			// this class.
			CommSelectOption nearby = new CommSelectOption("5000", "附近");
			nearby.setChildren(regionListC);
			regionList.add(0, nearby);
		}
		categoryList = result.getCategory(true);
		sortList = result.getSort();
	}

	protected void getMore() {
		// getMore and refreshData differ only in the refresh flag on the shared refreshInfo and in
		// refreshData scrolling to the top; the same refreshInfo is passed to the task and to
		// getCourseList.
		refreshInfo.setRefresh(false);
		new GetCourseListTask(thisInstance, -1, listview,
				refreshInfo, adapter, new Course()).execute();
	}

	protected void refreshData() {
		refreshInfo.setRefresh(true);
		// Jumps to the first row so a reloaded list is not shown at the old scroll offset.
		listview.getActureListView().setSelection(0);
		new GetCourseListTask(thisInstance, -1, listview,
				refreshInfo, adapter, new Course()).execute();
	}

	/**
	 * 开始定位
	 */
	private void doLocation() {
		// When location services are off, the dialog is raised through openGPSHandler and
		// LocationTask is not started.
		if (!DeviceUtil.isOpenLoaction(thisInstance)) {
			openGPSHandler.sendEmptyMessage(0);
		} else {
			new LocationTask(thisInstance, R.string.text_locating).execute();
		}
	}

	/**
	 * An inner class, so the background call reads the activity's refreshInfo, filterListUtil and
	 * course_type as they are when it runs.
	 */
	class GetCourseListTask extends HasHeadListAsyncTask<Course> {

		public GetCourseListTask(Context context, int loadingResId,
				PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter<Course> adapter, Course instance) {
			super(context, loadingResId, listView, listRefresh, adapter,
					instance);
		}

		@Override
		public HasHeadResult onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((HttpApi) app.getApi()).getCourseList(refreshInfo,
					filterListUtil, course_type,"");
		}
	}

	/**
	 * 定位任务
	 */
	public class LocationTask extends CommonAsyncTask<Location> {
		private String address;// 地址
		private String locationCity;// 城市

		public LocationTask(Context context, int resid) {
			super(context, resid);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabled while the task runs so taps on relocation cannot start overlapping location
			// tasks; re-enabled at the end of onAfterDoInBackgroup.
			relocation.setEnabled(false);
		}

		@Override
		public Location onDoInBackgroup() {
			return myLocation.getLocation(Criteria.ACCURACY_COARSE, true);
		}

		@Override
		public void onAfterDoInBackgroup(Location location) {
			if (location != null) {
				// Address and city come from the "addr" and "city" location extras; an empty
				// address is shown as "未知".
				Bundle extas = location.getExtras();
				address = extas.getString("addr");
				locationCity = extas.getString("city");
				refreshHandler.sendEmptyMessage(0);
				current_location_text.setText("当前位置："
						+ (StringUtils.isEmpty(address) ? "未知" : address));
			} else {
				// On failure, address and locationCity stay null, so the application object
				// receives a null location and null address info, and a later nearby choice starts
				// locating again.
				current_location_text.setText("当前位置：定位失败请检查设置稍后重试!");
				// The list is loaded without a location.
				refreshHandler.sendEmptyMessage(0);
			}
			// Overwrites the application-wide location and address on every run, null included;
			// initShowLocationAndData and the nearby checks read these values.
			app.setLocation(location);
			app.setAddressInfo(locationCity, address);
			relocation.setEnabled(true);
		}

	}
}
