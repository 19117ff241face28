/*
 * Checks when the push client is started or rebuilt, and where a tapped notification leads. tap()
 * starts the notification activity with a NotificationData built from a JSON string, requires it
 * to finish at once, and returns the intent it launched. Because of this, the tests only look at
 * where each notification type routes.
 */
package com.welvivex.client;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.ConnectivityManager;

import cn.taldeno.apn.client.PullServiceManager;
import cn.taldeno.apn.client.dto.NotificationData;

import com.welvivex.client.apn.APNActivity;
import com.welvivex.client.ui.news.NewsDetailActivity;
import com.welvivex.client.ui.web.CommonWebActivity;

import org.junit.Test;

public class PushJobsTest extends ServerTestCase {

	private static Intent tap(String json) {
		APNActivity a = start(APNActivity.class, new Intent().putExtra("NOTIFICATION_DATA", new NotificationData(json)));
		// The notification activity only routes: it must already be finishing once it has started
		// the next screen.
		assertTrue(a.isFinishing());
		return nextStarted(a);
	}

	@Test
	public void splashStartsPushWhenEnabled() {
		start(SplashActivity.class, null);
		// 2100 ms is a little beyond the 2000 ms that the splash tests in StartTest wait before
		// the splash moves on.
		idleFor(2100);
		assertNotNull(app().getPullServiceManager());
	}

	@Test
	public void connectivityChangeRestartsPushForUser() throws Exception {
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleFor(10);
		// With no user set, a connectivity change starts no push client.
		assertNull(app().getPullServiceManager());
		app().setUser(app().getApi().login("13800000000", "123456", false).getData());
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleFor(10);
		PullServiceManager first = app().getPullServiceManager();
		assertNotNull(first);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleFor(10);
		// Each further connectivity change builds a new manager instead of keeping the old one.
		assertNotSame(first, app().getPullServiceManager());
	}

	@Test
	public void newsNotificationOpensDetailThenSplashOnLeave() throws Exception {
		Intent next = tap("{\"type\":\"news\",\"subtype\":\"detail\",\"id\":\"2001\"}");
		NewsDetailActivity detail = start(NewsDetailActivity.class, next);
		waitFor(() -> "南京中考报名时间公布".equals(text(detail.getWindow().getDecorView(), R.id.news_title)));
		detail.finish();
		// Leaving a detail screen opened from a notification starts the splash screen.
		assertEquals(SplashActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
	}

	@Test
	public void linkAndOtherNotificationsOpenWebOrMainFrame() {
		Intent web = tap("{\"type\":\"link\",\"subtype\":\"\",\"id\":\"http://www.learning-site.example/touch.php?c=exam\"}");
		assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.learning-site.example/touch.php?c=exam", web.getStringExtra(CommonWebActivity.INTENT_URL));
		// A type with no specific route falls back to the main tab frame.
		assertEquals(MenuActivity.class.getName(), tap("{\"type\":\"school\",\"subtype\":\"list\",\"id\":\"1\"}").getComponent().getClassName());
	}
}
