/*
 * Shows the first-launch guide, which SplashActivity opens when FyApplication reports a first run.
 * Four GuideFragment pages sit in a ViewPager with CirclePageIndicator dots bound to it, and the
 * fourth page also gets the begin-experience text. The pages are built in initView, and initData
 * does nothing.
 */
package com.welvivex.client;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.view.viewpager.CirclePageIndicator;

import com.welvivex.client.adapter.GuideFragment;
import com.welvivex.client.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity extends BaseCommonActivity {
    private ViewPager vp_home;

    private CirclePageIndicator indicator;

    private List<Fragment> pagerFragments;

    private MyFragmentPagerAdapter pagerAdapter;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_guide);
    }

    @Override
    protected void initView() {
        vp_home = (ViewPager) findViewById(R.id.vp_home);
        // List order is page order; only the fourth call passes the extra label argument.
        pagerFragments = new ArrayList<Fragment>();
        pagerFragments.add(GuideFragment.getInstance(getString(R.string.text_guide1), R.drawable.guide1));
        pagerFragments.add(GuideFragment.getInstance(getString(R.string.text_guide2), R.drawable.guide2));
        pagerFragments.add(GuideFragment.getInstance(getString(R.string.text_guide3), R.drawable.guide3));
        pagerFragments.add(GuideFragment.getInstance(getString(R.string.text_guide4), R.drawable.guide4,
                getString(R.string.text_begin_exper)));
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), pagerFragments);
        vp_home.setAdapter(pagerAdapter);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // Binding the indicator to the pager keeps the dots in step with swipes; the page listener
        // is set on the indicator and all its callbacks are empty.
        indicator.setViewPager(vp_home);
        indicator.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Starts the guide on its first page.
        indicator.setCurrentItem(0);
        indicator.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {

    }

}
