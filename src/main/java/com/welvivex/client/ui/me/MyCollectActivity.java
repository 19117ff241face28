/*
 * Shows the user's saved schools and saved courses as two swipeable tabs under a back-button
 * header. A ViewPager gets its pages from an inner FragmentPagerAdapter and is bound to a
 * TabPageIndicator that draws the tab titles from the CONTENT array. Each fragment is built on
 * first request and kept in a field of the activity, so later requests return the same instance.
 */
package com.welvivex.client.ui.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.viewpager.TabPageIndicator;

import com.welvivex.client.R;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.fragment.MyCollectedCourseFragment;
import com.welvivex.client.fragment.MyCollectedSchoolFragment;

public class MyCollectActivity extends BaseCommonActivity {

	private HeadNavigateView head_view;
	private FyApplication mApp;
	/**
	 * Tab titles; their order has to match the positions handled in getItem, and the array's
	 * length sets the page count.
	 */
	private String[] CONTENT = new String[] { "学校", "课程" };
	MyCollectedSchoolFragment fragment0;
	MyCollectedCourseFragment fragment1;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_collect);
		mApp = (FyApplication) mApplication;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView() {
		this.head_view = (HeadNavigateView) findViewById(R.id.head_view);

		this.head_view.getBtn_left().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MyCollectActivity.this.finish();
					}
				});
		FragmentPagerAdapter adapter = new FragmentAdapter(
				getSupportFragmentManager());

		ViewPager pager_re = (ViewPager) findViewById(R.id.pager_re);
		// A limit equal to the page count keeps both tabs alive while the other one is on screen,
		// so switching tabs does not rebuild either fragment.
		pager_re.setOffscreenPageLimit(CONTENT.length);
		pager_re.setAdapter(adapter);// adapter绑定ViewPager
		TabPageIndicator indicator_re = (TabPageIndicator) findViewById(R.id.indicator_re);
		indicator_re.setViewPager(pager_re); // ViewPager绑定indicator
		pager_re.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void initData() {

	}

	class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Only positions 0 and 1 are requested because getCount returns the array length of 2;
		 * position 0 is the school list and position 1 the course list.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			switch (position) {
			case 0:
				if (fragment0 == null)
					fragment0 = MyCollectedSchoolFragment.newInstance();
				fragment = fragment0;
				break;
			case 1:
				if (fragment1 == null)
					fragment1 = MyCollectedCourseFragment.newInstance();
				fragment = fragment1;
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

}
