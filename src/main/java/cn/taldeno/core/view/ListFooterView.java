/*
 * A centred horizontal row with a small indeterminate spinner followed by the fixed text 正在加载...,
 * built in code. PullToRefreshListView places it in its list footer and switches its visibility.
 */
package cn.taldeno.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表底部的“正在加载...”行
 */
public class ListFooterView extends LinearLayout {

	public ListFooterView(Context context) {
		this(context, null);
	}

	public ListFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// 10dp in pixels, used as padding on all four sides and again as the gap between the
		// spinner and the text.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setText("正在加载...");
		text.setPadding(pad, 0, 0, 0);
		addView(text);
	}
}
