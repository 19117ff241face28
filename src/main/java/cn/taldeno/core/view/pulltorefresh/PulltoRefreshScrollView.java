/*
 * Pull-to-refresh around an inner ScrollView created in the constructor. A pull can start only
 * when that ScrollView is scrolled to its very top.
 */
package cn.taldeno.core.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 下拉刷新的ScrollView，内容通过getRefreshableView().addView加入
 */
public class PulltoRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PulltoRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRefreshableView(new ScrollView(context));
	}

	@Override
	protected boolean isReadyForPullDown() {
		// scrollY 0 means no content is scrolled off the top.
		return getRefreshableView().getScrollY() == 0;
	}
}
