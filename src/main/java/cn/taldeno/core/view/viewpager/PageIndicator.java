package cn.taldeno.core.view.viewpager;

import android.support.v4.view.ViewPager;

/**
 * 与ViewPager绑定、显示当前页的指示器
 */
public interface PageIndicator {
	void setViewPager(ViewPager view);

	void notifyDataSetChanged();
}
