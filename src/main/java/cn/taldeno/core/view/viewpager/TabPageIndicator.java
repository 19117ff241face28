/*
 * Builds one TabView per adapter page in a horizontal LinearLayout that fills this scroll view,
 * each titled from getPageTitle. Clicking a tab sets the pager's current item. The pager's
 * onPageSelected then calls setCurrentItem, which recolours the tabs, marks the chosen one
 * selected so it draws an underline, and scrolls it toward the centre. notifyDataSetChanged
 * rebuilds every tab and must follow any adapter change. It needs setViewPager first.
 */
package cn.taldeno.core.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签页指示器：标题来自适配器的getPageTitle，点击标签切换页面，选中项随页面变化
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator, ViewPager.OnPageChangeListener {
	private static final int COLOR_NORMAL = 0xFF666666;
	private static final int COLOR_SELECTED = 0xFF1E88E5;

	private final LinearLayout tabLayout;
	private ViewPager viewPager;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// fillViewport stretches tabLayout to this view's width when the tabs are narrower, so the
		// weighted tabs can share that width.
		setFillViewport(true);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// Tabs are rebuilt from scratch each time, discarding the old views and their click
		// listeners.
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// A final copy of i is captured so each click listener keeps its own page index.
			final int index = i;
			TabView tab = new TabView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			// A null title becomes an empty tab label.
			tab.setText(title == null ? "" : title);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			// Zero width with weight 1 splits any stretched width equally among the tabs.
			tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		setCurrentItem(viewPager.getCurrentItem());
		requestLayout();
	}

	public void setCurrentItem(int item) {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			// Only TabViews are ever added to tabLayout, so this cast holds.
			TabView tab = (TabView) tabLayout.getChildAt(i);
			// An out-of-range item such as -1 deselects every tab and skips the scroll below.
			boolean selected = i == item;
			tab.setSelected(selected);
			tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
		}
		if (item >= 0 && item < tabLayout.getChildCount()) {
			final View tab = tabLayout.getChildAt(item);
			// Posted so it runs after layout; freshly added tabs have no position or width until
			// then.
			post(new Runnable() {
				@Override
				public void run() {
					// Scrolls so the tab is centred: with a 400 px viewport and a tab at left 600
					// and width 100, the target is 600 − 150 = 450. smoothScrollTo keeps the value
					// within the scroll range.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 选中时底部画一条横线
	 */
	private static class TabView extends TextView {
		private final Paint linePaint = new Paint();
		private final int lineHeight;

		TabView(Context context) {
			super(context);
			float density = getResources().getDisplayMetrics().density;
			int padH = (int) (16 * density);
			int padV = (int) (10 * density);
			setPadding(padH, padV, padH, padV);
			setGravity(Gravity.CENTER);
			setSingleLine(true);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			lineHeight = (int) (3 * density);
			linePaint.setColor(COLOR_SELECTED);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (isSelected()) {
				// A 3dp bar in the selected colour along the bottom edge, drawn only while
				// selected.
				canvas.drawRect(0, getHeight() - lineHeight, getWidth(), getHeight(), linePaint);
			}
		}
	}
}
