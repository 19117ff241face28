/*
 * Extends ViewPager in three ways. It sets a fixed page-change animation duration by replacing
 * ViewPager's private scroller through reflection. It runs an auto-advance timer on the
 * main-thread handler that moves to the next page every timeSpan ms and wraps to the first. It
 * tracks touches, which pauses auto-advance and can stop parents from intercepting. The timer runs
 * only between startAutoFlowTimer and stopAutoFlowTimer and is also stopped on detach.
 */
package cn.taldeno.core.view.viewpager.ex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 可设置切换速度、可定时自动翻页的ViewPager
 */
public class ViewPagerCustomDuration extends ViewPager {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable flowRunnable = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			// Skipped while a finger is down. With 3 pages on page 2, (2 + 1) % 3 = 0 wraps to the
			// first page. It reposts itself either way, so the timer keeps ticking through touches
			// and empty adapters.
			if (!touching && adapter != null && adapter.getCount() > 0) {
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			handler.postDelayed(this, timeSpan);
		}
	};
	private DurationScroller scroller;
	private boolean consumeTouchEvent;
	private boolean touching;
	/**
	 * Auto-advance interval in ms, 4000 unless setTimeSpan changes it.
	 */
	private long timeSpan = 4000;

	public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 页面切换动画的时长(毫秒)
	 */
	public void setScrollDuration(int duration) {
		// The scroller is created and injected only once; later calls just change its duration.
		if (scroller == null) {
			scroller = new DurationScroller(getContext());
			try {
				// Depends on ViewPager having a declared field named mScroller. If the field is
				// missing or inaccessible, this throws IllegalStateException.
				Field field = ViewPager.class.getDeclaredField("mScroller");
				field.setAccessible(true);
				field.set(this, scroller);
			} catch (NoSuchFieldException | IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		// Takes effect the next time the pager starts a scroll.
		scroller.duration = duration;
	}

	/**
	 * 为true时触摸过程中不让父控件拦截事件
	 */
	public void setConsumeTouchEvent(boolean consumeTouchEvent) {
		this.consumeTouchEvent = consumeTouchEvent;
	}

	/**
	 * 自动翻页的间隔(毫秒)
	 */
	public void setTimeSpan(int timeSpan) {
		// Applies from the next posting; a run that is already queued still fires on the old
		// delay.
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		// Removing first keeps repeated starts from queuing two runnables and doubling the rate.
		handler.removeCallbacks(flowRunnable);
		handler.postDelayed(flowRunnable, timeSpan);
	}

	public void stopAutoFlowTimer() {
		handler.removeCallbacks(flowRunnable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Extra fingers going down or up arrive as pointer actions and fall to default, so
		// touching stays true until the last finger lifts or the gesture is cancelled.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			break;
		default:
			break;
		}
		if (consumeTouchEvent && getParent() != null) {
			// The current touching value is sent on every event, so parent interception is blocked
			// from down until up or cancel and then released.
			getParent().requestDisallowInterceptTouchEvent(touching);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Without this, the handler would keep reposting the timer after the view has left the
		// window.
		stopAutoFlowTimer();
		super.onDetachedFromWindow();
	}

	private static class DurationScroller extends Scroller {
		int duration;

		DurationScroller(Context context) {
			super(context, new Interpolator() {
				@Override
				public float getInterpolation(float t) {
					// Quintic ease-out f(t) = (t − 1)^5 + 1: f(0) = 0, f(0.5) ≈ 0.969, f(1) = 1,
					// so the motion starts fast and ends slowly.
					t -= 1.0f;
					return t * t * t * t * t + 1.0f;
				}
			});
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Ignores the duration ViewPager asks for and always uses the one set through
			// setScrollDuration.
			super.startScroll(startX, startY, dx, dy, this.duration);
		}
	}
}
