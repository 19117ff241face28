/*
 * Shows a pull-to-refresh list of schools that the user can narrow by region, category and sort
 * order, and shows the current location above it. initView wires each filter tab to a shared
 * popup, requests the filter dictionary, shows any cached address and starts locating. A choice in
 * the popup leaves its indices and values as tags on the tab view. mappingIdFromTag turns those
 * tags into entries in filterListUtil, which GetSchoolListTask sends to the school-list API.
 * Results from locating and from the GPS dialog reach the list through two Handlers, which also
 * remap the filters before refreshing.
 */
package com.welvivex.client.ui.school;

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
import com.welvivex.client.adapter.SchoolListAdapter;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.interfaces.DealResultListener;
import com.welvivex.client.interfaces.SearchFinishListener;
import com.welvivex.client.model.FindFilterDic;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.model.School;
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

public class SchoolListActivity extends BaseCommonActivity {

	private Context context;
	private HeadNavigateView head_view;
	private View entry_search;
	private PullToRefreshListView listview;
	private SchoolListAdapter adapter;
	private FyApplication app;
	private RefreshInfo refreshInfo;
	private ListFooterView footerView;
	private View region_layout, category_layout, sort_layout;
	private TextView text_sort, text_region, text_category;
	private ImageView arrow_sort, arrow_region, arrow_category;
	private View black_alpha_view;
	private ImageView relocation;
	private TextView current_location_text;

	/**
	 * Created in preparedCreate and used only by LocationTask to get a fix off the main thread.
	 */
	private MyLocation myLocation;

	/**
	 * These stay null until the filter dictionary arrives, and each tab click checks them before
	 * opening the popup.
	 */
	private List<CommSelectOption> regionList, categoryList, sortList;

	private String region_id, category_id, sort_id;
	private DefinePopupWindow popView;
	/**
	 * Holds the query parameters keyed by name. mappingIdFromTag writes them and GetSchoolListTask
	 * reads them when it runs, so it must be rebuilt before each refresh that follows a new
	 * choice.
	 */
	private FilterListUtil<String, CommSelectOption> filterListUtil;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.common_find_list_layout);
		context = this;
		app = (FyApplication) getApplication();
		myLocation = new MyLocation(thisInstance);
		filterListUtil=new FilterListUtil<String, CommSelectOption>();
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
				intent.putExtra(SearchActivity.INTENT_SEARCH_TYPE, SearchActivity.SEARCH_TYPE_SCHOOL);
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
		// The popup is a third of the screen wide and a third high, and black_alpha_view is passed
		// in as its dimming layer.
		popView = new DefinePopupWindow(thisInstance, black_alpha_view, app.getScreenWidth() / 3, app.getScreenHeight()
				/ 3);
		popView.setOnChosedListener(new SearchFinishListener() {
			@Override
			public void onGradeChosedFinished(View view, TextView tv, ImageView arrow, List<CommSelectOption> list,
					int grade) {
				super.onGradeChosedFinished(view, tv, arrow, list, grade);
				// Index 0 of the region list is the "附近" entry inserted in initFilterList. Without
				// a known location and address, this locates first, and LocationTask triggers the
				// refresh when locating ends, with or without a fix.
				if (view == region_layout && view.getTag(R.id.tag_first_index) != null
						&& ((Integer)view.getTag(R.id.tag_first_index)) == 0
						&& (app.getLocation() == null || StringUtils.isEmpty(app.getAddress()))) {
					doLocation();
				} else {
					mappingIdFromTag();
					refreshData();
				}
			}

			@Override
			public void OnExpandChosedFinished(View view, TextView tv, ImageView arrow, List<CommSelectOption> list,
					int grade, int expand) {
				super.OnExpandChosedFinished(view, tv, arrow, list, grade, expand);
				// The same check as for a first-level choice, applied when an option from an
				// expanded second level is picked.
				if (view == region_layout && view.getTag(R.id.tag_first_index) != null
						&& ((Integer)view.getTag(R.id.tag_first_index)) == 0
						&& (app.getLocation() == null || StringUtils.isEmpty(app.getAddress()))) {
					doLocation();
				} else {
					mappingIdFromTag();
					refreshData();
				}
			}
		});

		relocation = (ImageView) findViewById(R.id.relocation);
		current_location_text=(TextView) findViewById(R.id.current_location_text);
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
		adapter = new SchoolListAdapter(this);
		listview.setAdapter(adapter);
		// Order matters: the tab listeners are set first, then the dictionary is requested and the
		// cached address shown, and only then does locating start.
		initPopViewItem();
		getFilterDic();
		initShowLocationAndData();
		// Starts a location request on open. Its result, a fix or a failure, reloads the list
		// through refreshHandler.
		doLocation();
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked School is passed to the detail screen under the key "school".
				School bean = (School) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, SchoolDetailActivity.class);
				intent.putExtra("school", bean);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * The cached address is shown only when both a location and a non-empty address exist;
	 * otherwise the text stays as it is until LocationTask sets it.
	 */
	public void initShowLocationAndData(){
		if (app.getLocation() != null && !StringUtils.isEmpty(app.getAddress())) {
			current_location_text.setText("当前位置：" + app.getAddress());
		}
	}

	/**
	 * Each tab opens the popup with its own list, grade 2 for category and 1 for region and sort.
	 * If the dictionary has not loaded yet, a click only requests it again, and the user must tap
	 * once more to see options.
	 */
	private void initPopViewItem() {
		region_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(regionList==null){
					getFilterDic();
				}else{
					popView.reset();
					popView.setGradedata(regionList, v, text_region, arrow_region, 1);
				}
			}
		});
		category_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(categoryList==null){
					getFilterDic();
				}else{
					popView.reset();
					popView.setGradedata(categoryList, v, text_category, arrow_category, 2);
				}
			}
		});
		sort_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sortList==null){
					getFilterDic();
				}else{
					popView.reset();
					popView.setGradedata(sortList, v, text_sort, arrow_sort, 1);
				}
			}
		});

	}

	/**
	 * Rebuilds all three query entries from the current tab tags; it runs before every refresh
	 * caused by a choice, a location result or the GPS dialog.
	 */
	private void mappingIdFromTag() {
		getSelectOptionValue(region_layout, region_id, "region_id");
		getSelectOptionValue(category_layout, category_id, "category_id");
		getSelectOptionValue(sort_layout, sort_id, "sort_id");
	}
	/**
	 * The default matches the value given to the inserted "附近" region entry.
	 */
	private String nearby_radius="5000";
	/**
	 * A missing tag, or a first index of -1, means nothing is chosen, and an empty value is then
	 * added under mapKeyName. For the region tab at index 0 the key becomes "nearby_radius" and
	 * the region_id entry is dropped, while any other region index drops the nearby_radius entry.
	 * In both cases the value finally used comes from the tags: the second-level value if one is
	 * chosen, otherwise the first-level value.
	 */
	private void getSelectOptionValue(View selectView, String selectOptionFiled_ID, String mapKeyName) {
		String selectValue = "";
		if (selectView.getTag(R.id.tag_first_index) != null && ((Integer)selectView.getTag(R.id.tag_first_index)) != -1) {
			int index=(Integer) selectView.getTag(R.id.tag_first_index);
			// the first region entry means "nearby": filter by radius instead of region
			if(index==0 && "region_id".equals(mapKeyName)){
				mapKeyName="nearby_radius";
				selectValue=nearby_radius;
				filterListUtil.removeItem("region_id");
			}else if("region_id".equals(mapKeyName)){
				nearby_radius="";
				filterListUtil.removeItem("nearby_radius");
			}
			if (selectView.getTag(R.id.tag_second_index)!=null && ((Integer)selectView.getTag(R.id.tag_second_index))!=-1) {// 子项有选中
				selectValue = selectView.getTag(R.id.tag_second)+"";
			} else {
				selectValue = String.valueOf(selectView.getTag(R.id.tag_first));
			}
			
		}
		filterListUtil.addItem(mapKeyName, new CommSelectOption(selectValue, ""));
	}

	private void getFilterDic() {
		DealResultListener<FindFilterDic> dealResultListener = new DealResultListener<FindFilterDic>() {
			@Override
			public void dealResult(FindFilterDic result) {
				if (result!=null) {
					initFilterList(result);
				}
			}
		};
		GetFilterDicTask filterDicTask = new GetFilterDicTask(thisInstance, new FindFilterDic(), "school",dealResultListener);
		filterDicTask.setNotShowNetError(false);
		filterDicTask.setNotShowSuccessError(true);
		filterDicTask.execute();
	}

	/**
	 * Only the region list gets the extra "附近" entry at index 0, with value "5000" and an empty
	 * child list. This is why index 0 on the region tab is treated as "nearby" throughout.
	 * Category and sort are taken as returned and may be null.
	 */
	protected void initFilterList(FindFilterDic result) {
		regionList=result.getRegion();
		if (regionList!=null) {
			ArrayList<CommSelectOption> regionListC=new ArrayList<CommSelectOption>();
			CommSelectOption nearby=new CommSelectOption("5000", "附近");
			nearby.setChildren(regionListC);
			regionList.add(0,nearby);
		}
		categoryList=result.getCategory();
		sortList=result.getSort();
	}

	/**
	 * Loads the next page with refresh set to false, using the same filters and adapter as
	 * refreshData.
	 */
	protected void getMore() {
		refreshInfo.setRefresh(false);
		new GetSchoolListTask(thisInstance, -1, listview, refreshInfo, adapter, new School()).execute();
	}

	/**
	 * Sets refresh to true and scrolls to the top before reloading from the first page.
	 */
	protected void refreshData() {
		refreshInfo.setRefresh(true);
		listview.getActureListView().setSelection(0);
		new GetSchoolListTask(thisInstance, -1, listview, refreshInfo, adapter, new School()).execute();
	}

	class GetSchoolListTask extends HasHeadListAsyncTask<School> {

		public GetSchoolListTask(Context context, int loadingResId, PullToRefreshListView listView,
				RefreshInfo listRefresh, BaseListAdapter<School> adapter, School instance) {
			super(context, loadingResId, listView, listRefresh, adapter, instance);
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
		HttpParseException {
			// Reads refreshInfo and filterListUtil at the moment the background call runs, not
			// when the task was created.
			return ((HttpApi) app.getApi()).getSchoolList(refreshInfo,filterListUtil,"");
		}
	}

	/**
	 * When location services are off, no fix is attempted and the GPS dialog is shown through
	 * openGPSHandler instead.
	 */
	private void doLocation() {
		if (!DeviceUtil.isOpenLoaction(thisInstance)) {
			openGPSHandler.sendEmptyMessage(0);
		} else {
			new LocationTask(thisInstance, R.string.text_locating).execute();
		}

	}

	public class LocationTask extends CommonAsyncTask<Location> {
		private String locationCity;
		private String address;

		public LocationTask(Context context, int resid) {
			super(context, resid);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disables the relocate button so only one locating task runs at a time;
			// onAfterDoInBackgroup enables it again on both success and failure.
			relocation.setEnabled(false);
		}

		@Override
		public Location onDoInBackgroup() {
			return myLocation.getLocation(Criteria.ACCURACY_COARSE, true);
		}

		@Override
		public void onAfterDoInBackgroup(Location location) {
			if (location != null) {

				// The address and city come from the "addr" and "city" extras of the fix; an empty
				// address is shown as "未知".
				Bundle extas = location.getExtras();
				address = extas.getString("addr");
				locationCity = extas.getString("city");
				// The list is reloaded after the fix, and without a location when it fails.
				refreshHandler.sendEmptyMessage(0);
				current_location_text.setText(new StringBuilder("当前位置：").append(StringUtils.isEmpty(address) ? "未知" : address).toString());
			} else {
				current_location_text.setText("当前位置：定位失败请检查设置稍后重试!");
				refreshHandler.sendEmptyMessage(0);
			}
			// On failure this stores a null location and null address info, so a later "nearby"
			// choice starts locating again.
			app.setLocation(location);
			app.setAddressInfo(locationCity, address);
			relocation.setEnabled(true);
		}
	}


	// 定位之后通知刷新
	private Handler refreshHandler = new Handler() {
		// Runs on the thread that created the Handler, so the list refresh starts from there and
		// not from the task's callback.
		public void handleMessage(Message msg) {
			mappingIdFromTag();
			refreshData();
		};
	};
	private Handler openGPSHandler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtil.openGpsDialog(thisInstance, new AbstractCallBack() {
				public void doCallBack() {
					// Clears the stored location before loading, so the list loads without
					// location and a later "nearby" choice tries to locate again.
					app.setLocation(null);
					mappingIdFromTag();
					refreshData();
				}
			});
		};
	};
}
