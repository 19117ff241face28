/*
 * Full-screen image pager. A ViewPager fills the frame, and each page change is reported through
 * onChange. A single tap flips a full-screen flag and reports it with the current page. Taps come
 * from a GestureDetector fed in dispatchTouchEvent, so they are seen even when the pager or a page
 * consumes the touch.
 */
package cn.taldeno.core.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.taldeno.core.adapter.BaseAlbumAdapter;

/**
 * 全屏相册：左右滑动切换图片，单击切换全屏
 */
public class AlbumView extends FrameLayout {
	private ViewPager pager;
	private boolean isFullScreen;
	private AlumViewListener albumViewListener;
	private GestureDetector gestureDetector;

	public AlbumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (albumViewListener != null) {
					albumViewListener.onChange(position);
				}
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// E.g. starting from false, the first tap reports true with the current index, and
				// the second tap reports false.
				isFullScreen = !isFullScreen;
				if (albumViewListener != null) {
					albumViewListener.onFullScreen(isFullScreen, pager.getCurrentItem());
				}
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		// The detector only observes the event, and its return value is ignored; the event still
		// reaches the pager so swipes keep working.
		return super.dispatchTouchEvent(ev);
	}

	public void setAdapter(BaseAlbumAdapter adapter) {
		pager.setAdapter(adapter);
	}

	public void setCurrentPosition(int position) {
		// false jumps straight to the page without the scroll animation.
		pager.setCurrentItem(position, false);
	}

	/**
	 * 外部控件显示或隐藏后同步全屏状态
	 */
	public void setFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}

	public void setAlbumViewListener(AlumViewListener albumViewListener) {
		this.albumViewListener = albumViewListener;
	}

	public interface AlumViewListener {
		void onFullScreen(boolean isFullScreen, int position);

		void onChange(int position);
	}
}
