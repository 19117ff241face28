/*
 * Shows one school's detail screen, starting from a School passed in the launching intent. An
 * auto-flowing banner pager is filled from the school's adverts, and a five-tab pager holds the
 * home, introduction, course, teacher and consult fragments. After the detail request returns, the
 * screen sets the collect and praise buttons and pushes the School into the home and introduction
 * fragments. Praise and collect run as background tasks that update the shared school field and
 * the matching button. A broadcast receiver and a delayed handler message scroll the outer scroll
 * view.
 */
package com.welvivex.client.ui.school;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.IntentUtil;
import cn.taldeno.core.view.viewpager.PageIndicator;
import cn.taldeno.core.view.viewpager.TabPageIndicator;
import cn.taldeno.core.view.viewpager.ex.ViewPagerCustomDuration;

import com.welvivex.client.LoginActivity;
import com.welvivex.client.MenuActivity;
import com.welvivex.client.R;
import com.welvivex.client.SplashActivity;
import com.welvivex.client.adapter.AdAdapter;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.apn.APNActivity;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.constant.ActionCode;
import com.welvivex.client.fragment.SchoolDetailClassCoursesFragment;
import com.welvivex.client.fragment.SchoolDetailConsultFragment;
import com.welvivex.client.fragment.SchoolDetailFamousTeacherFragment;
import com.welvivex.client.fragment.SchoolDetailHomeFragment;
import com.welvivex.client.fragment.SchoolDetailIntroductionFragment;
import com.welvivex.client.model.Advertise;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.model.School;
import com.welvivex.client.task.GetSchoolADTask;
import com.welvivex.client.task.GetSchoolDetailByIdTask;
import com.welvivex.client.task.FYAsyncTask;
import com.welvivex.client.task.hashead.HasHeadListWithoutListviewAsyncTask;
import com.welvivex.client.ui.course.CourseListActivity;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 学校详情
 */
public class SchoolDetailActivity extends BaseCommonActivity implements View.OnClickListener {
	private Context context;
	private FyApplication mApp;
	/**
	 * Taken from the intent's School; stays null when no School was passed, and that null then
	 * goes to both network tasks and to the course, teacher and consult fragments.
	 */
	private String school_id;
	/**
	 * Holds the intent's School at first; dealData replaces it with the server's copy, and the
	 * praise and collect tasks read and change its flags.
	 */
	private School school;

	private ViewPager mPager;
	private PageIndicator mIndicator;
	private AdAdapter adAdapter;
	private FrameLayout fl;
	private View ad_layout;
	private ImageView no_image;
	private View viewpager_layout;

	private View scrollView;
	private View goback;
	private TextView tv_title;
	private ImageView imgv_collect;
	private ImageView imgv_share;
	private TextView tvbtn_praise;
	private View tvbtn_consult;

	/**
	 * Positions 0 and 1 are set by getItem or instantiateItem; dealData calls them without a null
	 * check.
	 */
	SchoolDetailHomeFragment homeFragment;
	SchoolDetailIntroductionFragment introFragment;
	SchoolDetailClassCoursesFragment courseFragment;
	SchoolDetailFamousTeacherFragment famousTeacherFragment;
	SchoolDetailConsultFragment consultFragment;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		// The layout must be set before initView looks up any view.
		setContentView(R.layout.school_detail);
		context = this;
		mApp = (FyApplication) getApplication();
		// Registered here and unregistered in onDestroy, so the two calls always pair over the
		// activity's life.
		registerReceiver(course_category_change_receiver, new IntentFilter(
				ActionCode.ACTION_SCHOOL_DETAIL_CLASS_CATEGORY_CHANGED));

		school = (School) getIntent().getSerializableExtra("school");
		if (school != null) {
			school_id = school.getS_id();
		}
	}

	@Override
	protected void initView() {
		scrollView = findViewById(R.id.scrollView);

		goback = findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		imgv_collect = (ImageView) findViewById(R.id.imgv_collect);
		imgv_share = (ImageView) findViewById(R.id.imgv_share);
		tvbtn_praise = (TextView) findViewById(R.id.tvbtn_praise);
		tvbtn_consult = findViewById(R.id.tvbtn_consult);
		setListener();

		fl = (FrameLayout) findViewById(R.id.homepage_ad_layout);
		// Uses the same id as viewpager_layout, so both fields name one view and initAd's
		// visibility changes on either act on it.
		ad_layout = findViewById(R.id.viewpager_layout);
		no_image = (ImageView) findViewById(R.id.homepage_ad_default);

		viewpager_layout = findViewById(R.id.viewpager_layout);
		mIndicator = (PageIndicator) findViewById(R.id.indicator);
		mPager = (ViewPager) findViewById(R.id.pager);
		// Keeps the banner at a 500:200 (5:2) ratio of the screen width; for a 1080 px wide screen
		// the height is 1080 / 500.0 * 200 = 432.
		viewpager_layout.getLayoutParams().height = (int) (mApplication.getScreenWidth() / 500.0 * 200);
		// Same 5:2 ratio in integer arithmetic: 1080 * 200 / 500 = 432, so both containers get the
		// same height here.
		fl.setLayoutParams(new LinearLayout.LayoutParams(mApplication.getScreenWidth(), mApplication
				.getScreenWidth() * 200 / 500));
		adAdapter = new AdAdapter(this);
		mPager.setAdapter(adAdapter);
		((ViewPagerCustomDuration) mPager).setConsumeTouchEvent(true);
		((ViewPagerCustomDuration) mPager).setScrollDuration(1000); // 设置切换速度
		((ViewPagerCustomDuration) mPager).setTimeSpan(4000); // 设置时间间隔
		mIndicator.setViewPager(mPager);

		// 详情标签页，所有页面保持在屏幕外不被销毁
		FragmentPagerAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
		// Detail tabs; their titles and count come from CONTENT through FragmentAdapter.
		ViewPager pager_re = (ViewPager) findViewById(R.id.pager_re);
		// Keeps all five tabs alive; the limit follows CONTENT, so adding a tab raises it too.
		// dealData calls homeFragment and introFragment directly, so instantiateItem must already
		// have run for positions 0 and 1.
		pager_re.setOffscreenPageLimit(CONTENT.length);
		pager_re.setAdapter(adapter);
		TabPageIndicator indicator_re = (TabPageIndicator) findViewById(R.id.indicator_re);
		indicator_re.setViewPager(pager_re);
	}

	@Override
	protected void initData() {
		// Both requests start together, so the banner and the detail data can come back in either
		// order.
		getAd();
		getSchoolDetailById();
		// One message with a 3 s delay; the handler then scrolls the page back to the top.
		handler.sendEmptyMessageDelayed(0, 3000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only restarts the flow when there is more than one advert, since a single page has
		// nothing to turn to.
		if (((ViewPagerCustomDuration) mPager).getAdapter().getCount() > 1) {
			((ViewPagerCustomDuration) mPager).startAutoFlowTimer(); // 开始自动切换
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		((ViewPagerCustomDuration) mPager).stopAutoFlowTimer(); // 停止自动切换
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(course_category_change_receiver);
	}

	private void setListener() {
		imgv_collect.setOnClickListener(this);
		imgv_share.setOnClickListener(this);
		tvbtn_praise.setOnClickListener(this);
		tvbtn_consult.setOnClickListener(this);
	}
	
	/**
	 * Set only inside the success callback, so a failed or empty-listener run lets a later getAd
	 * call retry.
	 */
	private boolean isGetAdSuccess = false;
	private void getAd() {
		if(!isGetAdSuccess){
			HasHeadListWithoutListviewAsyncTask.DealListResultListener<Advertise> dListener = new HasHeadListWithoutListviewAsyncTask.DealListResultListener<Advertise>() {
				@Override
				public void dealResult(List<Advertise> result) {
					initAd(result);
					isGetAdSuccess = true;
				}
			};
			// Network errors are kept silent for the banner; on failure the listener is not
			// reached, the flag stays false, and the default image stays as the layout set it.
			GetSchoolADTask adTask = new GetSchoolADTask(thisInstance, new Advertise(), dListener, school_id);
			adTask.setNotShowNetError(true);
			adTask.execute();
		}
	}

	private void initAd(List<Advertise> list) {
		// Clearing first means a second call replaces the adverts instead of appending to them.
		adAdapter.getList().clear();
		// A null or empty list shows the default image and hides the pager.
		if (null != list && list.size() > 0) {
			no_image.setVisibility(View.GONE);
			ad_layout.setVisibility(View.VISIBLE);
			adAdapter.addAll(list);
			viewpager_layout.setVisibility(View.VISIBLE);
		} else {
			no_image.setVisibility(View.VISIBLE);
			ad_layout.setVisibility(View.GONE);
			viewpager_layout.setVisibility(View.GONE);
			viewpager_layout.setVisibility(View.GONE);
		}
		adAdapter.notifyDataSetChanged();
		((ViewPagerCustomDuration) mPager).stopAutoFlowTimer(); // 停止自动切换
		if (((ViewPagerCustomDuration) mPager).getAdapter().getCount() > 1) {
			((ViewPagerCustomDuration) mPager).startAutoFlowTimer(); // 开始自动切换
		}
		// The indicator reads the adapter's count, so it is refreshed after the adapter changes.
		mIndicator.notifyDataSetChanged();
	}

	private void getSchoolDetailById() {
		new GetSchoolDetailByIdTask(this, new com.welvivex.client.interfaces.DealResultListener<School>() {
			@Override
			public void dealResult(School result) {
				dealData(result);
			}
		}, school_id).execute();
	}

	private void dealData(School result) {
		// Replaces the intent's copy, so later praise and collect state comes from the server's
		// flags.
		school = result;
		// 设置收藏图标
		if (!StringUtils.isEmpty(school.getIscollected())) {
			if ("1".equals(school.getIscollected())) {
				imgv_collect.setImageResource(R.drawable.icon_collected);
			} else {
				imgv_collect.setImageResource(R.drawable.icon_collect);
			}
		} else {
			imgv_collect.setImageResource(R.drawable.icon_collect);
		}
		// 设置点赞按钮
		if (!StringUtils.isEmpty(school.getIspraised())) {
			if ("1".equals(school.getIspraised())) {
				tvbtn_praise.setText("已赞");
				Drawable drawable_praised = getResources().getDrawable(R.drawable.btn_praised);
				// 必须设置图片大小，否则不显示
				drawable_praised.setBounds(0, 0, drawable_praised.getMinimumWidth(), drawable_praised.getMinimumHeight());
				tvbtn_praise.setCompoundDrawables(drawable_praised, null, null, null);
			} else {
				tvbtn_praise.setText("点赞");
				Drawable drawable_unpraise = getResources().getDrawable(R.drawable.btn_praise);
				drawable_unpraise.setBounds(0, 0, drawable_unpraise.getMinimumWidth(), drawable_unpraise
						.getMinimumHeight());
				tvbtn_praise.setCompoundDrawables(drawable_unpraise, null, null, null);
			}
		} else {
			tvbtn_praise.setText("点赞");
			Drawable drawable_unpraise = getResources().getDrawable(R.drawable.btn_praise);
			drawable_unpraise.setBounds(0, 0, drawable_unpraise.getMinimumWidth(), drawable_unpraise.getMinimumHeight());
			tvbtn_praise.setCompoundDrawables(drawable_unpraise, null, null, null);
		}
		// 刷新数据
		homeFragment.refreshData(result);
		introFragment.refreshData(result);
		// Returns the page to the top after the tabs change height.
		findViewById(R.id.scrollView).scrollTo(0, 0);
	}

	private void needLogin() {
		// 需要进行登录
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * 点击图标跳转
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvbtn_praise:
			// Praise and collect need a logged-in user and a loaded school; a null school makes
			// the tap do nothing.
			if (mApp.isLogin()) {
				if (null != school) {
					doPraise();
				}
			} else {
				needLogin();
			}
			break;
		case R.id.tvbtn_consult:
			if (null != school) {
				// Dialling is offered only with a ready SIM and a non-empty phone number; each
				// failure shows its own toast.
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
					if (!TextUtils.isEmpty(school.getTel())) {
						startActivity(IntentUtil.getDialIntent(school.getTel()));
					} else {
						ActivityUtil.showToast(this, "抱歉，号码为空！");
					}
				} else {
					ActivityUtil.showToast(this, "抱歉，sim卡不可用！");
				}
			}
			break;
		case R.id.imgv_collect:
			if (mApp.isLogin()) {
				if (null != school) {
					doCollect();
				}
			} else {
				needLogin();
			}
			break;
		case R.id.imgv_share:
			// The share button opens the course list screen.
			Intent intent = new Intent(thisInstance, CourseListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void doPraise() {
		new SubmitPraiseTask(thisInstance).execute();
	}

	private void doCollect() {
		new SubmitCollectTask(thisInstance).execute();
	}

	@Override
	public void finish() {
		// The screen is finished first; when it was opened with the APN flag and MenuActivity is
		// not in the foreground, the splash screen is started so the app is not left without a
		// main screen.
		super.finish();

		if (getIntent() != null && getIntent().getBooleanExtra(APNActivity.INTENT_IS_APN, false)) {
			if (!ActivityUtil.isAppOnForeground(this, MenuActivity.class.getName())) {
				startActivity(new Intent(this, SplashActivity.class));
			}
		}
	}

	/**
	 * Sends a praise for the current school and, on a result of 1, marks it praised locally.
	 */
	private class SubmitPraiseTask extends FYAsyncTask<HasHeadResult> {
		public SubmitPraiseTask(Context context) {
			super(context, R.string.text_submiting);
		}

		@Override
		public void onAfterDoInBackgroup(HasHeadResult r) {
			// A null result means the request returned nothing, including the encoding failure
			// caught in onDoInBackgroup, and gives the generic load-error toast.
			if (r != null) {
				int result = r.getResult();
				// Praise only moves from "0" or empty to "1"; an unpraised value other than "0" is
				// left unchanged, and the button is only ever switched to the praised state here.
				if (1 == result) {
					// 设置点赞按钮
					if (!StringUtils.isEmpty(school.getIspraised())) {
						if ("0".equals(school.getIspraised())) {
							school.setIspraised("1");
						}
					} else {
						school.setIspraised("1");
					}
					if (!StringUtils.isEmpty(school.getIspraised())) {
						if ("1".equals(school.getIspraised())) {
							tvbtn_praise.setText("已赞");
							Drawable drawable_praised = getResources().getDrawable(R.drawable.btn_praised);
							// 必须设置图片大小，否则不显示
							drawable_praised.setBounds(0, 0, drawable_praised.getMinimumWidth(), drawable_praised
									.getMinimumHeight());
							tvbtn_praise.setCompoundDrawables(drawable_praised, null, null, null);
						}
					}
				}
				// The server's message is shown whether or not the result was 1.
				ActivityUtil.showToast(context, r.getMsg());
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			HasHeadResult result = null;
			try {
				// An UnsupportedEncodingException is printed and leaves result null.
				result = ((HttpApi) mApp.getApi()).submitPraise(school.getS_id());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * Toggles the collected state: it sends the opposite of the current flag, then flips the local
	 * flag when the server returns 1.
	 */
	private class SubmitCollectTask extends FYAsyncTask<HasHeadResult> {
		public SubmitCollectTask(Context context) {
			super(context, R.string.text_submiting);
		}

		@Override
		public void onAfterDoInBackgroup(HasHeadResult r) {
			if (r != null) {
				int result = r.getResult();
				// Example: iscollected "1" sends op_type "0"; a result of 1 sets it to "0" and the
				// icon becomes icon_collect. Any other result leaves the flag and redraws the
				// current icon.
				if (1 == result) {
					if ("1".equals(school.getIscollected())) {
						school.setIscollected("0");
					} else {
						school.setIscollected("1");
					}
				}
				// 设置收藏图标
				if (!StringUtils.isEmpty(school.getIscollected())) {
					if ("1".equals(school.getIscollected())) {
						imgv_collect.setImageResource(R.drawable.icon_collected);
					} else {
						imgv_collect.setImageResource(R.drawable.icon_collect);
					}
				} else {
					imgv_collect.setImageResource(R.drawable.icon_collect);
				}
				ActivityUtil.showToast(context, r.getMsg());
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			try {
				// op_type is "0" to remove a collection when the school is collected ("1"), and
				// "1" otherwise, including when the flag is empty.
				String op_type = "1";
				if ("1".equals(school.getIscollected())) {
					op_type = "0";
				} else {
					op_type = "1";
				}
				return ((HttpApi) mApp.getApi()).submitCollectSchool(school_id, op_type);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Tab titles in the same order as getItem's positions 0 to 4; its length also sets the tab
	 * count and the offscreen limit.
	 */
	private String CONTENT[] = { "主页", "简介", "课程", "名师", "咨询" };

	class FragmentAdapter extends FragmentPagerAdapter {
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				// Home and introduction get their position and receive data later from dealData;
				// the other tabs get school_id at creation.
				homeFragment = SchoolDetailHomeFragment.newInstance(position);
				fragment = homeFragment;
				break;
			case 1:
				introFragment = SchoolDetailIntroductionFragment.newInstance(position);
				fragment = introFragment;
				break;
			case 2:
				courseFragment = SchoolDetailClassCoursesFragment.newInstance(school_id);
				fragment = courseFragment;
				break;
			case 3:
				famousTeacherFragment = SchoolDetailFamousTeacherFragment.newInstance(school_id);
				fragment = famousTeacherFragment;
				break;
			case 4:
				consultFragment = SchoolDetailConsultFragment.newInstance(school_id);
				fragment = consultFragment;
				break;
			// Positions outside 0 to 4 return null; getCount keeps positions within range.
			default:
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A recreated activity gets the restored fragments here without getItem, so the
			// fields are set from what is actually shown.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// Only positions 0 and 1 are kept in fields here, because only those two are called
			// directly by dealData.
			if (position == 0)
				homeFragment = (SchoolDetailHomeFragment) fragment;
			else if (position == 1)
				introFragment = (SchoolDetailIntroductionFragment) fragment;
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT; toUpperCase leaves these Chinese titles
			// as they are.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	/**
	 * 课程分类切换
	 */
	private BroadcastReceiver course_category_change_receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Expects an int array of x and y; the scroll view is moved to that offset.
				int[] location = (int[]) intent.getSerializableExtra("course_category_item_location");
				// 设置偏移量
				if (scrollView != null) {
					scrollView.scrollTo(location[0], location[1]);
				}
			}
		};
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Handles any message the same way, scrolling to the top; the only one sent is the
			// delayed message from initData.
			if (scrollView != null) {
				scrollView.scrollTo(0, 0);
			}
		}
	};

}
