/*
 * Draws one circle per page of the bound ViewPager's adapter, filling the current page's dot and
 * outlining every dot. setViewPager registers this view as the page-change listener, moving it off
 * any earlier pager. onPageSelected then updates currentPage and redraws. Every page event is
 * passed on to the optional listener from setOnPageChangeListener. The size comes from the dot
 * count, radius and gap, all scaled by display density.
 */
package cn.taldeno.core.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页面指示器
 */
public class CirclePageIndicator extends View implements PageIndicator, ViewPager.OnPageChangeListener {
	private final Paint paintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float gap;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Radius 4dp and gap 8dp, which is 8 px and 16 px at density 2.
		radius = 4 * density;
		gap = 8 * density;
		paintPage.setColor(0x88FFFFFF);
		paintFill.setColor(0xFFFFFFFF);
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setStrokeWidth(density);
		paintStroke.setColor(0xFF999999);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Unregisters from the previous pager so that pager stops moving this indicator.
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		// Starts from the pager's current item rather than page 0.
		currentPage = viewPager.getCurrentItem();
		// The page count may differ on the new pager, so the view is re-measured and redrawn.
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setCurrentItem(int item) {
		// Requires setViewPager to have been called first, since viewPager is used directly.
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		// requestLayout re-runs onMeasure for a changed page count, and invalidate redraws the
		// dots.
		requestLayout();
		invalidate();
	}

	private int getCount() {
		// The count is 0 with no pager or adapter, so the view measures to padding only and draws
		// nothing.
		if (viewPager == null || viewPager.getAdapter() == null) {
			return 0;
		}
		return viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// With 5 dots, radius 8, gap 16 and no padding: 5 × 16 + 4 × 16 = 144, plus 1 = 145. The
		// +1 makes up for the truncating int cast.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * gap) + 1;
		// The stroke width is added so outlines are not clipped. At density 2: 16 + 2, plus 1 =
		// 19.
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + paintStroke.getStrokeWidth()) + 1;
		// resolveSize keeps within the parent's EXACTLY or AT_MOST limit.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float total = count * 2 * radius + (count - 1) * gap;
		// Centres the row within the padded width, and left is the first dot's centre. With width
		// 300 and total 144: (300 − 144) / 2 + 8 = 86.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + radius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			// Centres step by diameter plus gap: 86, 118, 150, and so on.
			float cx = left + i * (2 * radius + gap);
			// The fill is drawn first and the outline over it, so every dot keeps its border.
			canvas.drawCircle(cx, cy, radius, i == currentPage ? paintFill : paintPage);
			canvas.drawCircle(cx, cy, radius, paintStroke);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
