/*
 * Builds the home screen: an auto-flipping advertisement pager, a row of shortcut entries that
 * each open another screen, and a three-tab pager of recommended schools, courses and news.
 * initData loads the ads, shows the stored city name and then checks location. Both location
 * paths, the GPS dialog callback and LocationTask, lead to getFeaturedData, whose result is pushed
 * into the tab fragments. The tab fragments live in fields shared by FragmentAdapter and
 * initFeaturedData, so a refresh reaches only fragments the adapter has already created or
 * restored. A city-change broadcast reruns initData, which repeats the whole chain.
 */
package com.welvivex.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.util.AbstractCallBack;
import cn.taldeno.core.util.DeviceUtil;
import cn.taldeno.core.util.lbs.MyLocation;
import cn.taldeno.core.view.viewpager.PageIndicator;
import cn.taldeno.core.view.viewpager.TabPageIndicator;
import cn.taldeno.core.view.viewpager.ex.ViewPagerCustomDuration;

import com.welvivex.client.adapter.AdAdapter;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.constant.ActionCode;
import com.welvivex.client.fragment.HomeRecommendCourseFragment;
import com.welvivex.client.fragment.HomeRecommendNewsFragment;
import com.welvivex.client.fragment.HomeRecommendSchoolFragment;
import com.welvivex.client.interfaces.DealResultListener;
import com.welvivex.client.model.Advertise;
import com.welvivex.client.model.FeaturedDataListBean;
import com.welvivex.client.qrcode.CaptureActivity;
import com.welvivex.client.task.GetADTask;
import com.welvivex.client.task.GetFeaturedDataListTask;
import com.welvivex.client.task.hashead.HasHeadListWithoutListviewAsyncTask;
import com.welvivex.client.ui.course.CourseListActivity;
import com.welvivex.client.ui.course.TryListenInfoListActivity;
import com.welvivex.client.ui.news.NewsListActivity;
import com.welvivex.client.ui.school.BrandSchoolActivity;
import com.welvivex.client.ui.school.SchoolListActivity;
import com.welvivex.client.ui.search.SearchActivity;
import com.welvivex.client.ui.tuition.EarnTuitionReportActivity;
import com.welvivex.client.ui.user.CityChangeActivity;
import com.welvivex.client.ui.util.DialogUtil;
import com.welvivex.client.ui.web.CommonWebActivity;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HomeActivity1 extends BaseCommonActivity implements
		View.OnClickListener {
	private TextView tv_city;
	private View entry_search, school_item, course_item, coupon_item,
			brands_item, try_listen_item, exam_item, topline_news_item,
			earn_tuition_item;
	private FrameLayout fl;
	private View ad_layout;
	private ViewPager mPager;
	private ImageView no_image;
	private PageIndicator mIndicator;
	private AdAdapter adAdapter;
	private View viewpager_layout;
	private ImageView iv_qrcode;
	private MyLocation myLocation;
	private FyApplication mApp;
	/**
	 * Tab titles; the array length also sets the tab count and the off-screen page limit, so a
	 * title added here needs a matching case in FragmentAdapter.getItem and instantiateItem.
	 */
	private String[] CONTENT = new String[] { "人气学校", "特惠课程", "今日头条" };
	/**
	 * Set by FragmentAdapter when the pager creates or restores each tab and null until then,
	 * which is why initFeaturedData checks each one before use.
	 */
	HomeRecommendSchoolFragment fragment0;
	HomeRecommendCourseFragment fragment1;
	HomeRecommendNewsFragment fragment2;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		// The city receiver registered below is unregistered in onDestroy; the two calls must stay
		// paired.
		setContentView(R.layout.activity_home);
		mApp = (FyApplication) mApplication;
		// 注册城市变更接收器
		registerReceiver(city_change_receiver, new IntentFilter(
				ActionCode.ACTION_CHANGE_CITY));
		// LocationTask reads myLocation in its background method, so it must exist before
		// doLocation runs.
		myLocation = new MyLocation(thisInstance);
	}
	@Override
	protected void onResume() {
		super.onResume();
		 // Auto-flip resumes only with more than one ad page, since zero or one page gives nothing
		 // to flip to; the cast requires the layout's pager to be a ViewPagerCustomDuration.
		 if(((ViewPagerCustomDuration) mPager).getAdapter().getCount()>1)
       	 {
       		 ((ViewPagerCustomDuration) mPager).startAutoFlowTimer();
       	 }
	}
	@Override
	protected void onPause() {
		super.onPause();
		 
       	  ((ViewPagerCustomDuration) mPager).stopAutoFlowTimer();
       	 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(city_change_receiver);
	}

	@Override
	protected void initView() {
		entry_search = findViewById(R.id.entry_search);
		tv_city = (TextView) findViewById(R.id.tv_city);
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);

		tv_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 切换城市
				Intent intent = new Intent(HomeActivity1.this,
						CityChangeActivity.class);
				startActivity(intent);

			}
		});
		entry_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 搜索
				Intent intent = new Intent(HomeActivity1.this,
						SearchActivity.class);
				startActivity(intent);

			}
		});
		iv_qrcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 二维码
				Intent intent = new Intent(HomeActivity1.this,
						CaptureActivity.class);
				startActivity(intent);

			}
		});

		school_item = findViewById(R.id.school_item);
		course_item = findViewById(R.id.course_item);
		coupon_item = findViewById(R.id.coupon_item);
		brands_item = findViewById(R.id.brands_item);
		try_listen_item = findViewById(R.id.try_listen_item);
		exam_item = findViewById(R.id.exam_item);
		topline_news_item = findViewById(R.id.topline_news_item);
		earn_tuition_item = findViewById(R.id.earn_tuition_item);
		setListener();

		fl = (FrameLayout) findViewById(R.id.homepage_ad_layout);
		ad_layout = findViewById(R.id.viewpager_layout);
		no_image = (ImageView) findViewById(R.id.homepage_ad_default);

		viewpager_layout = findViewById(R.id.viewpager_layout);
		mIndicator = (PageIndicator) findViewById(R.id.indicator);
		mPager = (ViewPager) findViewById(R.id.pager);
		// Keeps a 640:230 width-to-height ratio: on a screen 1080 pixels wide, 230 * (1080 /
		// 640.0) = 388.125, truncated to 388.
		viewpager_layout.getLayoutParams().height = (int) (230 * (mApplication
				.getScreenWidth() / 640.0));
		// Same ratio in integer math: 1080 * 230 / 640 = 248400 / 640 = 388, matching the line
		// above; dividing first would give 1080 / 640 = 1 and a height of 230.
		fl.setLayoutParams(new LinearLayout.LayoutParams(mApplication
				.getScreenWidth(), mApplication.getScreenWidth() * 230 / 640));
		adAdapter = new AdAdapter(this);
		mPager.setAdapter(adAdapter);
		((ViewPagerCustomDuration) mPager).setConsumeTouchEvent(true);
		((ViewPagerCustomDuration) mPager).setScrollDuration(1000);
		((ViewPagerCustomDuration) mPager).setTimeSpan(4000);
    	 	mIndicator.setViewPager(mPager);
		// 推荐
		FragmentPagerAdapter adapter = new FragmentAdapter(
				getSupportFragmentManager());

		ViewPager pager_re = (ViewPager) findViewById(R.id.pager_re);
		// A limit equal to the tab count keeps all three tab fragments alive while swiping, so the
		// cached fragment fields keep pointing at live fragments that can receive refreshData.
		pager_re.setOffscreenPageLimit(CONTENT.length);
		pager_re.setAdapter(adapter);

		TabPageIndicator indicator_re = (TabPageIndicator) findViewById(R.id.indicator_re);
		indicator_re.setViewPager(pager_re);

	}

	@Override
	protected void initData() {
		// The city label is read from the application before location runs, and featured data is
		// requested only at the end of doLocation's path, after the location path has run; the
		// city receiver calls this method again.
		getAd();
		fillCityInfo();
		doLocation();
	}

	private void setListener() {
		school_item.setOnClickListener(this);
		course_item.setOnClickListener(this);
		coupon_item.setOnClickListener(this);
		brands_item.setOnClickListener(this);
		try_listen_item.setOnClickListener(this);
		exam_item.setOnClickListener(this);
		topline_news_item.setOnClickListener(this);
		earn_tuition_item.setOnClickListener(this);
	}

	/**
	 * 广播接收城市变更
	 */
	private BroadcastReceiver city_change_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 城市已变更
			initData();
		}
	};

	private void fillCityInfo() {
		tv_city.setText(mApp.getCityName());
	}

	/**
	 * 获取广告
	 */
	private void getAd() {
		// initAd receives whatever list the ad task delivers, including null or empty, and in that
		// case hides the pager.
		HasHeadListWithoutListviewAsyncTask.DealListResultListener<Advertise> dListener = new HasHeadListWithoutListviewAsyncTask.DealListResultListener<Advertise>() {

			@Override
			public void dealResult(List<Advertise> result) {
				initAd(result);
				isGetAdSuccess=true;
			}

		};
		GetADTask adTask = new GetADTask(thisInstance, new Advertise(),
				dListener);
		adTask.setNotShowNetError(true);
		adTask.execute();
	}

	/**
	 * 展示广告
	 * 
	 * @param list
	 */
	private void initAd(List<Advertise> list) {
		// The list is cleared first so a reload replaces the ads instead of appending; null or
		// empty input shows the default image and hides the pager.
		adAdapter.getList().clear();
		if (list != null && list.size() > 0) {
			no_image.setVisibility(View.GONE);
			ad_layout.setVisibility(View.VISIBLE);
			viewpager_layout.setVisibility(View.VISIBLE);
			adAdapter.addAll(list);
		} else {
			no_image.setVisibility(View.VISIBLE);
			ad_layout.setVisibility(View.GONE);
			viewpager_layout.setVisibility(View.GONE);
		}
		// The timer is stopped before the count check so a reload cannot leave it running when the
		// pager shrinks; going from 3 ads to 1 stops it and does not restart it.
		adAdapter.notifyDataSetChanged();
		 	((ViewPagerCustomDuration) mPager).stopAutoFlowTimer();
        if(((ViewPagerCustomDuration) mPager).getAdapter().getCount()>1)
        	 {
        		 ((ViewPagerCustomDuration) mPager).startAutoFlowTimer();
        	 }
		mIndicator.notifyDataSetChanged();
	}
  private boolean isGetAdSuccess=false;
	private boolean isGetFeaturedDataSuccess=false;
	/**
	 * 获取新闻、学校、课程数据
	 */
	private void getFeaturedData() {
		DealResultListener<FeaturedDataListBean> dealResultListener = new DealResultListener<FeaturedDataListBean>() {

			@Override
			public void dealResult(FeaturedDataListBean result) {
				// A null result is ignored, so the tabs keep their previous data when the request
				// yields nothing.
				if (result != null) {
					initFeaturedData(result);
					isGetFeaturedDataSuccess=true;
				}

			}
		};
		GetFeaturedDataListTask featuredDataTask = new GetFeaturedDataListTask(
				thisInstance, new FeaturedDataListBean(), dealResultListener);
		featuredDataTask.setNotShowNetError(true);
		featuredDataTask.setNotShowSuccessError(true);
		featuredDataTask.execute();
	}

	/**
	 * 刷新推荐数据
	 * 
	 * @param result
	 */
	protected void initFeaturedData(FeaturedDataListBean result) {
		// Every fragment gets the whole bean; a tab the pager has not created yet is skipped and
		// will not get this result.
		if (fragment0 != null)
			fragment0.refreshData(result);
		if (fragment1 != null)
			fragment1.refreshData(result);
		if (fragment2 != null)
			fragment2.refreshData(result);
	}

	@Override
	public void onClick(View v) {
		// Handles the shortcut entries wired in setListener; course_item and coupon_item open the
		// same list screen, and coupon_item also passes a course_type extra.
		switch (v.getId()) {
		case R.id.school_item:
			// 人气学校
			Intent intent = new Intent(thisInstance, SchoolListActivity.class);
			startActivity(intent);
			break;
		case R.id.course_item:
			// 全部课程
			intent = new Intent(thisInstance, CourseListActivity.class);
			startActivity(intent);
			break;
		case R.id.coupon_item:
			// 特惠课程
			intent = new Intent(thisInstance, CourseListActivity.class);
			intent.putExtra("course_type", "concessional");
			startActivity(intent);
			break;
		case R.id.brands_item:
			// 品牌学校
			intent = new Intent(thisInstance, BrandSchoolActivity.class);
			startActivity(intent);
			break;
		case R.id.try_listen_item:
			// 试听指南
			intent = new Intent(thisInstance, TryListenInfoListActivity.class);
			startActivity(intent);
			break;
		case R.id.exam_item:
			// 考试日历
			intent = new Intent(thisInstance, CommonWebActivity.class);
			intent.putExtra(CommonWebActivity.INTENT_TITLE, "考试日历");
			intent.putExtra(CommonWebActivity.INTENT_URL,
					"http://m.edu-portal.example/touch.php?c=exam");
			intent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
			intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
			startActivity(intent);
			break;
		case R.id.topline_news_item:
			// 今日头条
			intent = new Intent(thisInstance, NewsListActivity.class);
			startActivity(intent);
			break;
		case R.id.earn_tuition_item:
			// 赚学费
			intent = new Intent(thisInstance, EarnTuitionReportActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 地理位置处理
	 */
	private Handler openGPSHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DialogUtil.openGpsDialog(thisInstance, new AbstractCallBack() {
				@Override
				public void doCallBack() {
					mApp.setLocation(null);
					getFeaturedData();
				}
			});
		}
	};

	private void doLocation() {
		// Without location enabled the GPS dialog is shown, otherwise LocationTask runs with a
		// locating message; each path ends by calling getFeaturedData.
		boolean isOpenGPS = DeviceUtil.isOpenLoaction(thisInstance);
		if (!isOpenGPS) {
			// 这里需要用到handle进行页面交互
			openGPSHandler.sendEmptyMessage(0);
		} else {
			new LocationTask(thisInstance, R.string.text_locating).execute();
		}

	}

	/**
	 * Gets a coarse location in the background, then stores location, city and address in the
	 * application and requests featured data, whether or not a fix was obtained.
	 */
	public class LocationTask extends CommonAsyncTask<Location> {
		private String locationCity;
		private String address;

		public LocationTask(Context context, int resid) {
			super(context, resid);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Location onDoInBackgroup() {
			return myLocation.getLocation(Criteria.ACCURACY_COARSE,
					true);
		}

		@Override
		public void onAfterDoInBackgroup(Location location) {
			// The address and city come from the location's extras under "addr" and "city"; on a
			// null location both fields stay null, so the application receives null for location,
			// city and address.
			if (location != null) {
				Bundle extas = location.getExtras();
				address = extas.getString("addr");
				locationCity=extas.getString("city");
				showToast("当前位置："
						+ (StringUtils.isEmpty(address) ? "未知" : address));
			} else
				showToast("当前位置：定位失败请检查设置稍后重试!");
			mApp.setLocation(location);
			mApp.setAddressInfo(locationCity,address);
			getFeaturedData();
		}

	}

	class FragmentAdapter extends FragmentPagerAdapter {
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each position builds its fragment at most once and caches it in the activity field;
			// a position past 2 returns null, so getCount must match the number of cases.
			Fragment fragment = null;
			switch (position) {
			case 0:
				if (fragment0 == null)
					fragment0 = HomeRecommendSchoolFragment.newInstance();
				fragment = fragment0;
				break;
			case 1:
				if (fragment1 == null)
					fragment1 = HomeRecommendCourseFragment.newInstance();
				fragment = fragment1;
				break;
			case 2:
				if (fragment2 == null)
					fragment2 = HomeRecommendNewsFragment.newInstance();
				fragment = fragment2;
				break;

			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A recreated activity gets the restored fragments here without getItem, so the
			// fields are set from what is actually shown.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// The casts require positions in the same order as getItem: school, course, news.
			if (position == 0)
				fragment0 = (HomeRecommendSchoolFragment) fragment;
			else if (position == 1)
				fragment1 = (HomeRecommendCourseFragment) fragment;
			else if (position == 2)
				fragment2 = (HomeRecommendNewsFragment) fragment;
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the array; toUpperCase leaves these Chinese
			// titles unchanged.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

}
