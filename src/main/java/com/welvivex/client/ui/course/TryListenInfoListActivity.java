/*
 * Shows a pull-to-refresh list of trial-listen items with region, category and sort filters, and
 * opens a detail screen for a tapped item. The three filter buttons share one popup, filled from a
 * filter dictionary that is fetched in the background. Each choice is kept as tags on its button
 * view, copied into filterListUtil by mappingIdFromTag, and then sent by GetListTask together with
 * the paging state in refreshInfo. Locating runs in LocationTask, which stores the result in the
 * application object and posts refreshHandler to reload the list. When location services are off,
 * openGPSHandler shows a dialog instead, and its callback clears the stored location and reloads.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.welvivex.client.adapter.TryListenListAdapter;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.interfaces.DealResultListener;
import com.welvivex.client.interfaces.SearchFinishListener;
import com.welvivex.client.model.FindFilterDic;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.model.TryListenInfo;
import com.welvivex.client.task.GetFilterDicTask;
import com.welvivex.client.task.hashead.HasHeadListAsyncTask;
import com.welvivex.client.tool.CommSelectOption;
import com.welvivex.client.tool.FilterListUtil;
import com.welvivex.client.ui.search.SearchActivity;
import com.welvivex.client.ui.util.DialogUtil;
import com.welvivex.client.ui.view.DefinePopupWindow;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TryListenInfoListActivity extends BaseCommonActivity{

	private View region_layout, sort_layout, category_layout;

	private TextView text_region, text_category, text_sort;

	private ImageView arrow_region, arrow_category, arrow_sort, relocation;

	private View black_alpha_view;

	private DefinePopupWindow popView;
	
	private View entry_search;

	private ListFooterView footerView;

	private TryListenListAdapter adapter;

	private PullToRefreshListView listview;

	// header
	private HeadNavigateView head_view;


	private Context context;

	private FyApplication app;

	private String region_id, category_id, sort_id;

	private List<CommSelectOption> regionList, categoryList, sortList;

	private TextView current_location_text;
	
	private MyLocation myLocation;

	private RefreshInfo refreshInfo;
	
	private FilterListUtil<String,CommSelectOption> filterListUtil;

	/**
	 * Posted by LocationTask whether or not a location was found. It rebuilds the filter
	 * parameters from the button tags and then reloads from the first page.
	 */
	private Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mappingIdFromTag();
			refreshData();
		}

	};
	
	/**
	 * Used by doLocation when location services are off. Here the list reloads only from the
	 * dialog's callback, after the stored location is set to null.
	 */
	private Handler openGPSHandler = new Handler(){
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
		}
	};
	
	/**
	 * Radius tied to the first region option. It starts at "5000", and any other region choice
	 * overwrites it with "".
	 */
	private String nearby_radius="5000";

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.common_find_list_layout);
		context = this;
		app = (FyApplication) getApplication();
		myLocation = new MyLocation(thisInstance);
		filterListUtil=new FilterListUtil<String,CommSelectOption>();
	}



	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void initView() {

		/** 头部 **/
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		entry_search=findViewById(R.id.search_entry);
		entry_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(thisInstance, SearchActivity.class);
				startActivity(intent);
			}
		});
		/** 头部 **/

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

		// One popup, a third of the screen wide and high, serves all three filter buttons. Each
		// button calls reset before refilling it.
		popView = new DefinePopupWindow(thisInstance, black_alpha_view,
				app.getScreenWidth() / 3, app.getScreenHeight() / 3);
		popView.setOnChosedListener(new SearchFinishListener() {
			@Override
			public void onGradeChosedFinished(View view, TextView tv,
					ImageView arrow, List<CommSelectOption> result,
					int grade) {
				super.onGradeChosedFinished(view, tv, arrow, result, grade);
				// The nearby choice needs a position. Without a location or address, locate first;
				// refreshHandler then runs the mapping and refresh once locating ends, with or
				// without a location.
				if (view == region_layout&&view.getTag(R.id.tag_first_index)!=null&&(Integer)view.getTag(R.id.tag_first_index)==0&&
						(app.getLocation()==null||StringUtils.isEmpty(app.getAddress()))) {
					doLocation();
				} else {
					mappingIdFromTag();
					refreshData();
				}
				
			}
			
			@Override
			public void OnExpandChosedFinished(View view, TextView tv,
					ImageView arrow, List<CommSelectOption> result,
					int grade,int expand) {
				super.OnExpandChosedFinished(view, tv, arrow, result, grade,expand);
				// Same rule as the single-level handler: choosing the nearby option with no stored
				// location or address starts locating instead of reloading at once.
				if (view == region_layout&&view.getTag(R.id.tag_first_index)!=null&&(Integer)view.getTag(R.id.tag_first_index)==0&&
						(app.getLocation()==null||StringUtils.isEmpty(app.getAddress()))) {
					doLocation();
				}else {
					mappingIdFromTag();
					refreshData();
				}
			}
		});
		
		relocation = (ImageView) findViewById(R.id.relocation);
		current_location_text = (TextView) findViewById(R.id.current_location_text);
		
		relocation.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				doLocation();
			}
			
		});

		/** listview **/
		listview = (PullToRefreshListView) findViewById(R.id.list);
		listview.setFocusable(true);

		footerView = new ListFooterView(this);

		// Paging state shared with every GetListTask. refreshData and getMore set its refresh flag
		// before each request.
		refreshInfo=new RefreshInfo();
		refreshInfo.setHasFooter(true);

		adapter = new TryListenListAdapter(this);
		listview.setAdapter(adapter);

		// Order: wire the filter buttons, request the dictionary, show any stored address, then
		// locate. doLocation leads to the first list load, through refreshHandler or through the
		// GPS dialog callback.
		initPopViewItem();// 初始化下拉菜单
		
		getFilterDic();//初始化筛选条件
		
		initShowLocationAndData();
		
		doLocation();
	}

	@Override
	protected void initData() {
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				// A pull on the header reloads with the filter entries already in filterListUtil.
				// It does not remap them from the tags.
				refreshData();
			}

			@Override
			public void onFooterRefresh() {
				getMore();
			}
		});
	

		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped item is passed as the "trylisteninfo" extra, so TryListenInfo must be
				// Parcelable or Serializable for putExtra to accept it.
				TryListenInfo bean = (TryListenInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, TryListenInfoDetailActivity.class);
				intent.putExtra("trylisteninfo", bean);
				startActivity(intent);
			}

		});
	}
	
	public void initShowLocationAndData() {
		// The stored address is shown only when both a location and a non-empty address exist.
		// Otherwise the label waits for LocationTask to set it.
		if(app.getLocation()!=null&&!StringUtils.isEmpty(app.getAddress())){
			current_location_text.setText("当前位置："+app.getAddress());
		}
	}
	
	private void initPopViewItem(){;
		region_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Before the dictionary arrives the list is null, so a tap fetches the dictionary
				// again instead of opening the popup. The user then taps again once it has loaded.
				if(regionList==null){
					getFilterDic();
				}else{
					popView.reset();
					popView.setGradedata(regionList, v, text_region, arrow_region,1);
				}
			}
		});
		category_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if(categoryList==null){
					getFilterDic();
				}else{
					popView.reset();
					// Category opens the popup with grade 2, while region and sort use 1.
					popView.setGradedata(categoryList, v, text_category, arrow_category,2);
				}
				
			}
		});
		sort_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if(sortList==null){
					getFilterDic();
				}else{
					popView.reset();
					popView.setGradedata(sortList, v, text_sort, arrow_sort,1);
				}
			}
		});
	}

	/**
	 * 选择后获取ID,设置参数值
	 */
	private void mappingIdFromTag() {
		// The id fields are passed by value, so assignments inside getSelectOptionValue change
		// only its local copy. The chosen values reach the request only through filterListUtil.
		getSelectOptionValue(region_layout, region_id, "region_id");
		getSelectOptionValue(category_layout, category_id, "category_id");
		getSelectOptionValue(sort_layout, sort_id, "sort_id");

	}
	
	/**
	 * A null or -1 tag_first_index means no choice, and "" is stored. Otherwise the value comes
	 * from tag_second when a second index is set, else from tag_first. For example, category with
	 * first index 2 and second index -1 stores String.valueOf(tag_first) under "category_id". For
	 * region, index 0 stores the entry under "nearby_radius" and removes "region_id".
	 */
	private void getSelectOptionValue(View selectView,String selectOptionFiled_ID,String mapKeyName){
		if (selectView.getTag(R.id.tag_first_index) == null
				|| (Integer) selectView.getTag(R.id.tag_first_index) == -1) {// 防止数组越界异常
			selectOptionFiled_ID = "";
		} else {
			int index = (Integer) selectView.getTag(R.id.tag_first_index);
			if(index == 0&&"region_id".equals(mapKeyName)){
				mapKeyName="nearby_radius";
				selectOptionFiled_ID=nearby_radius;
				filterListUtil.removeItem("region_id");
			}else if("region_id".equals(mapKeyName)){
				// Any other region choice clears nearby_radius to "" and drops its entry.
				nearby_radius="";
				filterListUtil.removeItem("nearby_radius");
			}
			selectOptionFiled_ID=selectView.getTag(R.id.tag_second_index)==null||(Integer) selectView.getTag(R.id.tag_second_index)==-1 ?
					String.valueOf(selectView.getTag(R.id.tag_first)):""+selectView.getTag(R.id.tag_second);
		}
		filterListUtil.addItem(mapKeyName,new CommSelectOption(selectOptionFiled_ID,""));
	}
	
	private void getFilterDic() {
		DealResultListener<FindFilterDic> dealResultListener=new DealResultListener<FindFilterDic>() {
			@Override
			public void dealResult(FindFilterDic result) {
				if(result!=null){
					initFilterList(result);
				}
			}
		};

		// Requests the dictionary for "try_listen". A null result is ignored, so the lists stay
		// null and the buttons keep refetching.
		GetFilterDicTask filterDicTask = new GetFilterDicTask(thisInstance,new FindFilterDic(),"try_listen",dealResultListener);
		filterDicTask.setNotShowNetError(false);
		filterDicTask.setNotShowSuccessError(true);
		filterDicTask.execute();
	}
	
	/**
	 * 设置下拉框的初始选择项
	 * @param result
	 */
	protected void initFilterList(FindFilterDic result) {
		// All three lists are replaced together. If any of them comes back null, its button
		// fetches the dictionary again when tapped.
		regionList=result.getRegion();
		categoryList=result.getCategory();
		sortList=result.getSort();
	}
	
	protected void getMore() {
		// A false refresh flag asks the task for the next page, which is appended through the
		// shared adapter.
		refreshInfo.setRefresh(false);
		new GetListTask(thisInstance,-1,listview,refreshInfo,adapter,new TryListenInfo()).execute();
	}
	
	protected void refreshData() {
		// Reloads from the first page and scrolls the inner list back to the top so the replaced
		// rows are shown from the start.
		refreshInfo.setRefresh(true);
		listview.getActureListView().setSelection(0);
		new GetListTask(thisInstance,-1,listview,refreshInfo,adapter,new TryListenInfo()).execute();
	}
	
	/**
	 * The list view, paging state and adapter go to the base task. This class only supplies the
	 * request, which reads the outer activity's app, refreshInfo and filterListUtil.
	 */
	class GetListTask extends HasHeadListAsyncTask<TryListenInfo> {

		public GetListTask(Context context, int loadingResId,
				PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter<TryListenInfo> adapter, TryListenInfo instance) {
			super(context, loadingResId, listView, listRefresh, adapter, instance);
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			// The filter holder is read when the task runs in the background, so any mapping done
			// before execute is included in the request.
			return ((HttpApi) app.getApi()).getTryListenInfoList(refreshInfo, filterListUtil, "");
		}
	}
	
	/**
	 * Either prompts for location services or starts a lookup with a locating message. Both paths
	 * end in a list reload.
	 */
	private void doLocation(){
		if(!DeviceUtil.isOpenLoaction(thisInstance)){
			openGPSHandler.sendEmptyMessage(0);
		}else{
			new LocationTask(thisInstance, R.string.text_locating).execute();
		}
	}
	
	/**
	 * 获取第当前位置信息
	 * 
	 */
	public class LocationTask extends CommonAsyncTask<Location> {
		
		private String address;
		
		private String locationCity;

		public LocationTask(Context context, int resid) {
			super(context, resid);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The relocate button stays disabled until onAfterDoInBackgroup re-enables it, so taps
			// cannot start overlapping lookups.
			relocation.setEnabled(false);
		}

		@Override
		public Location onDoInBackgroup() {
			// Asks the helper for a coarse-accuracy fix on the task's background thread.
			return myLocation.getLocation(Criteria.ACCURACY_COARSE,true);
		}

		@Override
		public void onAfterDoInBackgroup(Location location) {
			if (location != null) {
				// Address and city are read from the location's extras under the keys "addr" and
				// "city".
				Bundle extas=location.getExtras();
				address=extas.getString("addr");
				locationCity=extas.getString("city");
				// The handler message is handled later on the main thread, so the address label
				// below is set before the reload runs.
				refreshHandler.sendEmptyMessage(0);
				current_location_text.setText("当前位置："+(StringUtils.isEmpty(address)?"未知":address));
			}else{
				current_location_text.setText("当前位置："+"定位失败请检查设置稍后重试!");
				// The list is loaded without a location.
				refreshHandler.sendEmptyMessage(0);
			}
			// The result is stored even when locating failed, leaving location and address null. A
			// later nearby choice then starts locating again.
			app.setLocation(location);
			app.setAddressInfo(locationCity, address);
			relocation.setEnabled(true);
		}
	}
}
