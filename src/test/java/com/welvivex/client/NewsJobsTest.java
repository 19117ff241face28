/*
 * Drives the news list and news detail screens under Robolectric against the local HTTP server
 * that the base class starts, and checks the rows and detail fields the app renders from the
 * server's answers. The static helpers read the inner ListView out of the pull-to-refresh wrapper,
 * count its data rows, build row views on demand, and imitate the scroll and drag gestures that
 * trigger paging and refreshing. SearchJobsTest imports these helpers statically, so changing a
 * signature here affects it too.
 */
package com.welvivex.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.welvivex.client.ui.news.NewsDetailActivity;
import com.welvivex.client.ui.news.NewsListActivity;

import org.junit.Test;

public class NewsJobsTest extends ServerTestCase {

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getActureListView();
	}

	static int rows(ListView lv) {
		// Footer views are subtracted so that a loading footer added while paging is not counted
		// as a data row. With no adapter yet the count is 0, which lets waitFor poll before the
		// first page arrives.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	static View row(ListView lv, int i) {
		// Asks the adapter for a fresh view instead of reading laid-out children, so rows beyond
		// the visible area can be checked too; a null convertView forces a new inflation.
		return lv.getAdapter().getView(i, null, lv);
	}

	static String shown(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Scrolls to the last row and lets the list stop there, as a user pulling up does. */
	static void more(ListView lv) {
		lv.setSelection(rows(lv) - 1);
		idleFor(10);
		// Robolectric does not deliver scroll callbacks for setSelection, so the listener is
		// called by hand with the idle state. The paging tests rely on the next page being
		// requested from this idle notification.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Drags the list down from its top and lets go. */
	static void pull(View v) {
		// Down at y 10, moves to 200 and 400, then up at 400 gives a 390-pixel downward drag at x
		// 50, with event times of 0, 50, 100 and 150 ms.
		float[] ys = { 10, 200, 400, 400 };
		int[] acts = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, acts[i], 50, ys[i], 0));
		}
	}

	@Test
	public void newsListPagesAndTapOpensDetail() throws Exception {
		NewsListActivity a = start(NewsListActivity.class, new Intent());
		ListView lv = list(a);
		// The first page holds 10 rows; after paging the count is 15, so the second page brings
		// only 5.
		waitFor(() -> rows(lv) == 10);
		assertEquals("南京职业技能补贴申请指南", text(row(lv, 0), R.id.tv_title));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.tv_is_ad).getVisibility());
		assertEquals("浏览量：470", text(row(lv, 1), R.id.tv_views));
		more(lv);
		waitFor(() -> rows(lv) == 15);
		assertEquals("全国教育考试日程发布", text(row(lv, 14), R.id.tv_title));
		// Position 14 is the last row of the second page; a null view is enough because the tap is
		// handled by position.
		lv.performItemClick(null, 14, 0);
		Intent next = nextStarted(a);
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2013", next.getStringExtra(NewsDetailActivity.INTENT_NEWS_ID));
		assertEquals("2", next.getStringExtra(NewsDetailActivity.INTENT_NEWS_TYPE));
	}

	@Test
	public void newsDetailShowsItemWithFallbackSource() throws Exception {
		Intent i = new Intent().putExtra(NewsDetailActivity.INTENT_NEWS_ID, "2012")
				.putExtra(NewsDetailActivity.INTENT_NEWS_TYPE, "1");
		NewsDetailActivity d = start(NewsDetailActivity.class, i);
		// The detail is fetched in the background, so the test waits until the title is filled
		// before reading any field.
		waitFor(() -> !shown(d, R.id.news_title).isEmpty());
		assertEquals("南京职业技能补贴申请指南", shown(d, R.id.news_title));
		assertEquals("2025-06-23 08:30", shown(d, R.id.news_date));
		assertEquals("示例课堂", shown(d, R.id.news_source));
		// The body is compared with the data the screen passed to loadDataWithBaseURL, not with
		// rendered text.
		assertEquals("<p>职业技能补贴申请指南，详情请关注官方通知。</p>",
				shadowOf((android.webkit.WebView) d.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
	}
}
