/*
 * Checks the me screen for a logged-in user: the total score, name and unclaimed coupon marker,
 * the once-a-day check-in, and logging out.
 */
package com.welvivex.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.welvivex.client.ui.me.MeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MeTest extends ServerTestCase {

	private static View me() throws Exception {
		return start(MeActivity.class, null).findViewById(android.R.id.content);
	}

	@Test
	public void meShowsNameScoreAndCouponMarker() throws Exception {
		logIn("13800000000", "123456");
		final View v = me();
		waitFor(() -> "总积分:50".equals(text(v, R.id.my_total_score)));
		assertEquals("13800000000", text(v, R.id.name));
		waitFor(() -> v.findViewById(R.id.ico_has_coupon_unget).getVisibility() == View.VISIBLE);
	}

	@Test
	public void punchCardOnceADay() throws Exception {
		logIn("13900000000", "654321");
		final View v = me();
		waitFor(() -> "总积分:20".equals(text(v, R.id.my_total_score)));
		v.findViewById(R.id.my_punch_card).performClick();
		// A check-in adds 5 points, taking 20 to 25, and marks the tip as done.
		waitFor(() -> "总积分:25".equals(text(v, R.id.my_total_score)));
		assertEquals("已打卡", text(v, R.id.my_punch_card_tips));
		assertEquals("打卡成功，积分+5", toast());
		v.findViewById(R.id.my_punch_card).performClick();
		// A second check-in on the same day is refused and the score stays at 25.
		waitFor(() -> "今天已经打过卡了".equals(toast()));
		assertEquals("总积分:25", text(v, R.id.my_total_score));
	}

	@Test
	public void logoutClearsPasswordAndShowsGuest() throws Exception {
		logIn("13800000000", "123456");
		final View v = me();
		v.findViewById(R.id.logout).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the confirm button posted before the screen is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Logout clears the password but keeps the user name for the next login.
		assertEquals("", app().getPassword());
		assertEquals("13800000000", app().getUsername());
		assertNull(app().getUser_2());
		assertEquals("您还未登录", text(v, R.id.name));
		assertEquals(View.GONE, v.findViewById(R.id.logout).getVisibility());
	}
}
