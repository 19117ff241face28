/*
 * Reports the vertical scroll offset to one listener on every scroll change. It also calls onHead
 * at the top and onBottom when the viewport reaches the end of the first child. Scroll changes are
 * ignored until a listener is set.
 */
package cn.taldeno.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的ScrollView：滚动时回调onScroll，到顶回调onHead，到底回调onBottom
 */
public class MonitorableScrollView extends ScrollView {
	private OnScrollListener onScrollListener;

	public MonitorableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener == null) {
			return;
		}
		onScrollListener.onScroll(t);
		if (t <= 0) {
			onScrollListener.onHead();
		} else if (getChildCount() > 0 && t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
			onScrollListener.onBottom();
		}
	}

	public interface OnScrollListener {
		void onScroll(int scrollY);

		void onHead();

		void onBottom();
	}
}
