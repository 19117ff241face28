/*
 * Applies the same full-height measurement to GridView: every row is laid out, so the grid never
 * scrolls itself inside a ScrollView.
 */
package cn.taldeno.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 展开全部高度的GridView，用于放在ScrollView里
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size fits MeasureSpec's size bits after >> 2, and AT_MOST lets the grid shrink to
		// its content.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
