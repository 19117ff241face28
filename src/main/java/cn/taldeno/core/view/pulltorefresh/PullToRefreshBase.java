/*
 * Stacks a zero-height text header above the view that subclasses supply through
 * setRefreshableView. A downward drag is intercepted once it passes the touch slop, provided the
 * subclass reports its view is at the top. The header then grows by half the drag distance, and a
 * release past a threshold calls onHeaderRefresh and holds the header open. headerRefreshing and
 * footerRefreshing are shared with subclasses and block new pulls until onRefreshComplete clears
 * them.
 */
package cn.taldeno.core.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新的基类：上方一个提示文字，下方是可刷新的View。在顶部下拉超过一定距离后松开触发onHeaderRefresh，
 * 直到onRefreshComplete()前不会再触发刷新。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/**
	 * The modes are bit flags, with MODE_BOTH equal to 1|2. canPull tests bit 1 and subclasses
	 * test bit 2.
	 */
	public static final int MODE_PULL_DOWN_TO_REFRESH = 1;
	public static final int MODE_PULL_UP_TO_REFRESH = 2;
	public static final int MODE_BOTH = 3;

	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_REFRESHING = "正在刷新...";

	protected int mMode = MODE_BOTH;
	protected OnRefreshListener onRefreshListener;
	protected boolean headerRefreshing;
	protected boolean footerRefreshing;

	private T refreshableView;
	private TextView headerView;
	private final int touchSlop;
	/**
	 * 50dp in pixels: the header height a release must reach to start a refresh. The header is
	 * also capped at three times this while dragging.
	 */
	private final int headerThreshold;
	private float initY;
	/**
	 * Set once the current gesture has been claimed as a pull. It is reset on each ACTION_DOWN in
	 * onInterceptTouchEvent and on release.
	 */
	private boolean pulling;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerThreshold = (int) (50 * getResources().getDisplayMetrics().density);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setText(TEXT_PULL);
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * 子类在构造时放入被刷新的View
	 */
	protected void setRefreshableView(T view) {
		refreshableView = view;
		// Zero height with weight 1 makes the view fill whatever height the header leaves.
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	/**
	 * 被刷新的View是否已在最顶端
	 */
	protected abstract boolean isReadyForPullDown();

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * 1 下拉刷新，2 上拉加载更多，3 两者都有；0 保持默认(两者都有)
	 */
	public void setmMode(int mode) {
		// Other values, including ones outside 1 to 3, are stored exactly as given.
		mMode = mode == 0 ? MODE_BOTH : mode;
	}

	/**
	 * 结束下拉或上拉的刷新状态
	 */
	public void onRefreshComplete() {
		headerRefreshing = false;
		footerRefreshing = false;
		headerView.setText(TEXT_PULL);
		// Collapses the header back to zero and resets its text, so the next pull starts from
		// scratch.
		setHeaderHeight(0);
	}

	private boolean canPull() {
		// A pull may start only when pull-down is enabled, no refresh of either kind is running,
		// and the subclass view is at its top.
		return (mMode & MODE_PULL_DOWN_TO_REFRESH) != 0 && !headerRefreshing && !footerRefreshing
				&& isReadyForPullDown();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move beyond the slop counts: with slop 16 px and initY 100, y must
			// exceed 116. Upward moves never start a pull.
			if (!pulling && ev.getY() - initY > touchSlop && canPull()) {
				pulling = true;
			}
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture away from the child, so the following
		// events arrive at onTouchEvent.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initY = ev.getY();
			// Claims the gesture here only when a pull could start, so a touch that no child
			// consumes can still become a pull.
			return canPull();
		case MotionEvent.ACTION_MOVE:
			if (!pulling && ev.getY() - initY > touchSlop && canPull()) {
				pulling = true;
			}
			if (pulling) {
				// The header height is half the drag: a 240 px drag gives 120 px. It is capped at
				// 3 × headerThreshold (150dp) however far the finger goes.
				int height = (int) Math.max(0, (ev.getY() - initY) / 2);
				setHeaderHeight(Math.min(height, headerThreshold * 3));
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				// Refresh needs a real ACTION_UP, a header at least the threshold tall, and a
				// listener. With a 100 px threshold that means a 200 px drag. A cancel or a short
				// drag only collapses the header.
				if (ev.getAction() == MotionEvent.ACTION_UP
						&& headerView.getLayoutParams().height >= headerThreshold && onRefreshListener != null) {
					headerRefreshing = true;
					headerView.setText(TEXT_REFRESHING);
					// The header stays at exactly the threshold height until onRefreshComplete.
					setHeaderHeight(headerThreshold);
					onRefreshListener.onHeaderRefresh();
				} else {
					setHeaderHeight(0);
				}
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	private void setHeaderHeight(int height) {
		// Edits the existing LayoutParams in place; requestLayout is what makes the new height
		// take effect.
		headerView.getLayoutParams().height = height;
		headerView.requestLayout();
	}

	public static interface OnRefreshListener {
		void onHeaderRefresh();

		void onFooterRefresh();
	}
}
