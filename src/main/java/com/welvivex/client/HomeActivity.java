/*
 * Builds the home screen from three parts: an ad carousel, a grid of shortcuts that each open a
 * list or web page, and three recommendation tabs fed by one featured-data request. Async tasks
 * fetch the ads and featured data with network-error prompts turned off. Their listeners fill the
 * carousel adapter and push the result into whichever tab fragments exist. Two broadcast
 * receivers, registered in preparedCreate and unregistered in onDestroy, reload everything after a
 * city change and refresh the tabs once location finishes. The carousel's auto-flow timer runs
 * only while the activity is resumed, and only when there is more than one ad.
 */
package com.welvivex.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseMenuActivity;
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
import com.welvivex.client.ui.web.CommonWebActivity;

import java.util.List;

/**
 * @fileName HomeActivity.java
 * @description 项目首页
 */

public class HomeActivity extends BaseMenuActivity implements OnClickListener {
	private Context context;
	private FyApplication mApp;
	private PageIndicator mIndicator;
	private ViewPager mPager;

	private View school_item;
	private View course_item;
	private View coupon_item;
	private View brands_item;
	private View try_listen_item;
	private View exam_item;
	private View topline_news_item;
	private View earn_tuition_item;
	private View entry_search;
	private View viewpager_layout;
	private View ad_layout;
	private AdAdapter adAdapter;
	private ImageView no_image;
	private FrameLayout fl;
	private TextView tv_city;
	private ImageView iv_qrcode;

	// 今日克选推荐
	HomeRecommendSchoolFragment fragment0;
	/**
	 * FragmentAdapter.getItem sets these lazily; initFeaturedData skips any still null, so a
	 * result that arrives before a tab exists is dropped for that tab.
	 */
	HomeRecommendCourseFragment fragment1;
	HomeRecommendNewsFragment fragment2;

	/**
	 * Titles of the recommendation tabs; the array's length fixes the page count and the
	 * off-screen limit.
	 */
	private String[] CONTENT = new String[] { "人气学校", "特惠课程", "今日头条", };

	/**
	 * Calls initData, so the ads, the city label and the featured data are all fetched again.
	 */
	private BroadcastReceiver city_change_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 城市切换后，重新加载首页数据
			initData();
		}
	};

	/**
	 * Refreshes only the featured tabs; the ads and the city label are left as they are.
	 */
	private BroadcastReceiver location_finished_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 定位完成后，刷新推荐信息
			getFeaturedData();

		}
	};

	/**
	 * Set to true once a result has been handled; nothing in this class sets them back to false.
	 */
	private boolean isGetAdSuccess = false;
	private boolean isGetFeaturedDataSuccess = false;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_home);
		context = this;
		mApp = (FyApplication) getApplication();

		// The receivers stay registered until onDestroy, so they also fire while the activity is
		// paused in the background.
		registerReceiver(city_change_receiver, new IntentFilter(
				ActionCode.ACTION_CHANGE_CITY));
		registerReceiver(location_finished_receiver, new IntentFilter(
				ActionCode.ACTION_LOCATION_FINISHED));

	}

	/**
	 * Relies on initView having already assigned mPager and its adapter; featured data is fetched
	 * again on every resume, so the tabs refresh when the user returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 开启自动轮显
		if (((ViewPagerCustomDuration) mPager).getAdapter().getCount() > 1) {
			((ViewPagerCustomDuration) mPager).startAutoFlowTimer();
		}

		getFeaturedData();
	}

	@Override
	protected void onPause() {
		// Stops the timer so the carousel does not flip while hidden; onResume restarts it.
		super.onPause();
		((ViewPagerCustomDuration) mPager).stopAutoFlowTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(city_change_receiver);
		unregisterReceiver(location_finished_receiver);
	}

	@Override
	protected void initView() {
		entry_search = findViewById(R.id.entry_search);
		tv_city = (TextView) findViewById(R.id.tv_city);
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);

		tv_city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						CityChangeActivity.class);
				startActivity(intent);
			}
		});

		entry_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到搜索页面
				Intent intent = new Intent(HomeActivity.this,
						SearchActivity.class);
				startActivity(intent);
			}
		});

		iv_qrcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开扫描界面
				Intent openCameraIntent = new Intent(HomeActivity.this,
						CaptureActivity.class);
				startActivity(openCameraIntent);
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

		// 广告图片轮显
		viewpager_layout = findViewById(R.id.viewpager_layout);
		mIndicator = (PageIndicator) findViewById(R.id.indicator);
		mPager = (ViewPager) findViewById(R.id.pager);
		// The carousel area is 230/640 of the screen width; a 1080-pixel-wide screen gives 1080 /
		// 640.0 * 230 = 388.125, truncated to 388.
		viewpager_layout.getLayoutParams().height = (int) (mApplication
				.getScreenWidth() / 640.0 * 230);

		// The ad frame uses the same ratio in integer math, 1080 * 230 / 640 = 388, so its height
		// matches the carousel's.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				mApplication.getScreenWidth(), mApplication.getScreenWidth()
						* 230 / 640);
		fl.setLayoutParams(layoutParams);

		// 广告轮显adapter设定
		adAdapter = new AdAdapter(this);
		mPager.setAdapter(adAdapter);
		((ViewPagerCustomDuration) mPager).setConsumeTouchEvent(true);
		((ViewPagerCustomDuration) mPager).setScrollDuration(1000);
		((ViewPagerCustomDuration) mPager).setTimeSpan(1000 * 4);
		// The indicator follows mPager, so it must be told when the adapter changes, as initAd
		// does.
		mIndicator.setViewPager(mPager);

		// 今日克选推荐
		FragmentPagerAdapter adapter = new FragmentAdapter(
				getSupportFragmentManager());

		ViewPager pager_re = (ViewPager) findViewById(R.id.pager_re);
		// With a limit of 3 and only three pages, every tab is created early and kept, so
		// fragment0 to fragment2 keep pointing at live fragments.
		pager_re.setOffscreenPageLimit(CONTENT.length);
		pager_re.setAdapter(adapter);

		TabPageIndicator indicator_re = (TabPageIndicator) findViewById(R.id.indicator_re);
		indicator_re.setViewPager(pager_re);

	}

	@Override
	protected void initData() {
		// getAd and getFeaturedData run asynchronously, while fillCityInfo sets the label straight
		// from the application.
		getAd();
		fillCityInfo();
		getFeaturedData();
	}

	private void fillCityInfo() {
		tv_city.setText(mApp.getCityName());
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
	 * 广告资讯
	 */
	private void getAd() {

		// Runs when the ad request returns a list; initAd handles a null or empty list by showing
		// the default image.
		HasHeadListWithoutListviewAsyncTask.DealListResultListener<Advertise> dListener = new HasHeadListWithoutListviewAsyncTask.DealListResultListener<Advertise>() {

			public void dealResult(List<Advertise> result) {
				initAd(result);
				isGetAdSuccess = true;
			}
		};
		GetADTask adTask = new GetADTask(thisInstance, new Advertise(),
				dListener);

		// 广告栏不弹网络异常提示
		adTask.setNotShowNetError(true);
		adTask.execute();
	}

	/**
	 * 初始化广告资讯
	 * 
	 * @param list
	 */
	private void initAd(List<Advertise> list) {

		// Clearing first makes each load replace the previous ads rather than append to them.
		adAdapter.getList().clear();
		if (null != list && list.size() > 0) {
			no_image.setVisibility(View.GONE);
			ad_layout.setVisibility(View.VISIBLE);
			viewpager_layout.setVisibility(View.VISIBLE);
			adAdapter.addAll(list);
		} else {
			// With no ads, the placeholder image shows and the carousel is hidden.
			no_image.setVisibility(View.VISIBLE);
			ad_layout.setVisibility(View.GONE);
			viewpager_layout.setVisibility(View.GONE);
		}
		adAdapter.notifyDataSetChanged();
		// 重取广告后，重新调用轮显
		((ViewPagerCustomDuration) mPager).stopAutoFlowTimer();
		// With one ad or none the timer stays stopped, so a single image is never flipped.
		if (((ViewPagerCustomDuration) mPager).getAdapter().getCount() > 1) {
			((ViewPagerCustomDuration) mPager).startAutoFlowTimer();
		}
		mIndicator.notifyDataSetChanged();
	}

	private void getFeaturedData() {
		DealResultListener<FeaturedDataListBean> dealResultListener = new DealResultListener<FeaturedDataListBean>() {
			@Override
			public void dealResult(FeaturedDataListBean result) {
				// A null result is ignored, so the tabs keep what they showed before.
				if (null != result) {
					initFeaturedData(result);
					isGetFeaturedDataSuccess = true;
				}
			}
		};
		GetFeaturedDataListTask featuredDataTask = new GetFeaturedDataListTask(
				thisInstance, new FeaturedDataListBean(), dealResultListener);
		// 首页加载数据不弹提示
		featuredDataTask.setNotShowNetError(true);
		featuredDataTask.setNotShowSuccessError(true);
		featuredDataTask.execute();
	}

	/**
	 * Hands the same whole result object to each tab fragment that exists.
	 */
	protected void initFeaturedData(FeaturedDataListBean result) {
		if (null != fragment0) {
			fragment0.refreshData(result);
		}
		if (null != fragment1) {
			fragment1.refreshData(result);
		}
		if (null != fragment2) {
			fragment2.refreshData(result);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// 人气学校
		case R.id.school_item:
			Intent schoolIntent = new Intent(thisInstance,
					SchoolListActivity.class);
			startActivity(schoolIntent);
			break;

		// 特惠课程
		case R.id.course_item:
			Intent courseIntent = new Intent(thisInstance,
					CourseListActivity.class);

			startActivity(courseIntent);
			break;
		// 优惠券
		case R.id.coupon_item:// 特惠课程跳转
			Intent concessionalIntent = new Intent(thisInstance,
					CourseListActivity.class);
			// Opens the same course list as course_item, differing only by the course_type extra
			// set to concessional.
			concessionalIntent.putExtra("course_type", "concessional");
			startActivity(concessionalIntent);
			break;

		// 品牌机构
		case R.id.brands_item:
			Intent brandIntent = new Intent(thisInstance,
					BrandSchoolActivity.class);
			startActivity(brandIntent);
			break;

		// 试听资料
		case R.id.try_listen_item:
			Intent try_listenIntent = new Intent(thisInstance,
					TryListenInfoListActivity.class);
			startActivity(try_listenIntent);
			break;

		// 考试日历
		case R.id.exam_item:
			// The exam calendar is a fixed web page, shown with the share and toolbar flags set.
			Intent examIntent = new Intent(thisInstance, CommonWebActivity.class);
			examIntent.putExtra(CommonWebActivity.INTENT_TITLE, "考试日历");
			examIntent.putExtra(CommonWebActivity.INTENT_URL,
					"http://m.eduportal.example/touch.php?c=exam");
			examIntent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
			examIntent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
			startActivity(examIntent);
			break;

		// 今日头条
		case R.id.topline_news_item:
			Intent newsIntent = new Intent(thisInstance, NewsListActivity.class);
			startActivity(newsIntent);
			break;

		// 勤工助学
		case R.id.earn_tuition_item:
			Intent earnTuitionIntent = new Intent(thisInstance,
					EarnTuitionReportActivity.class);
			startActivity(earnTuitionIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Caches each page's fragment in the outer fields so initFeaturedData can reach them;
	 * FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment for that
	 * page yet.
	 */
	class FragmentAdapter extends FragmentPagerAdapter {
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:

				if (null == fragment0) {
					fragment0 = HomeRecommendSchoolFragment.newInstance();
				}

				fragment = fragment0;
				break;
			case 1:

				if (null == fragment1) {
					fragment1 = HomeRecommendCourseFragment.newInstance();
				}

				fragment = fragment1;
				break;
			case 2:
				if (null == fragment2) {
					fragment2 = HomeRecommendNewsFragment.newInstance();
				}

				fragment = fragment2;
				break;
			// Any position past 2 yields null; getCount keeps positions within 0 to 2.
			default:
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT even if a larger position is passed.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

}
