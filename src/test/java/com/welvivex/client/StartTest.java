/*
 * Covers startup and the main frame: the city list and its fallbacks, splash timing, keyword
 * history limits, first-launch device registration and the guide, the tab bar's actions, the offer
 * to switch to the located city, the update offer, and exiting with a double back press.
 * SuzhouGeocoder is a geocoder shadow that returns one fixed address, so the city test does not
 * depend on real geocoding.
 */
package com.welvivex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabWidget;

import com.sun.net.httpserver.HttpServer;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.KeyItemArray;
import com.welvivex.client.model.User;
import com.welvivex.client.task.GetCityTask;
import com.welvivex.client.tools.CityManager;
import com.welvivex.client.ui.me.SettingActivity;
import com.welvivex.client.ui.search.SearchActivity;

import eduapi.EduApiServer;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends ServerTestCase {

	@Test
	public void cityListComesFromTheServerAndFromItsCacheWhenTheServerFails() throws Exception {
		// The local city data is reloaded before each run, so every run starts from the same list.
		CityManager.getInstance().loadLocalCityData();
		new GetCityTask(app()).execute();
		waitFor(() -> CityManager.getInstance().isCityNameValid("无锡"));
		CityManager.getInstance().loadLocalCityData();
		// This stops the EduApiServer and answers every request with an error result and empty
		// data; the city must still be valid, taken from the copy kept after the first, successful
		// run.
		HttpServer failing = answerAll("{\"result\":0,\"msg\":\"系统繁忙\",\"data\":[]}");
		try {
			new GetCityTask(app()).execute();
			waitFor(() -> CityManager.getInstance().isCityNameValid("无锡"));
		} finally {
			// stop(0) frees port 80 at once, so in the next run nothing answers.
			failing.stop(0);
		}
		// and when no server answers at all
		CityManager.getInstance().loadLocalCityData();
		try {
			new GetCityTask(app()).execute();
			waitFor(() -> CityManager.getInstance().isCityNameValid("无锡"));
		} finally {
			// Reassigned in finally so that later tests and stopServer use a running server.
			server = EduApiServer.start(80);
		}
	}

	@Test
	public void backOnTheSplashOpensNothingLater() {
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		c.get().onBackPressed();
		// The activity is pressed back and then fully destroyed; moving 2000 ms ahead runs any
		// delayed start, and none must happen.
		c.pause().stop().destroy();
		idleFor(2000);
		assertNull(nextStarted(c.get()));
	}

	@Test
	public void keywordHistoryKeepsTheLastTenWithoutDuplicates() throws Exception {
		FyApplication app = app();
		for (int i = 0; i < 11; i++) {
			app.addKeySearchHistroy(new KeyItemArray("k" + i), "school");
		}
		// After k0 to k10, k0 has been dropped, leaving k1 to k10; adding k5 again removes its
		// earlier entry and appends it, so the list stays at ten with k1 first and k5 last.
		app.addKeySearchHistroy(new KeyItemArray("k5"), "school");
		List<KeyItemArray> history = app.getKeySearchHistory("school");
		assertEquals(10, history.size());
		assertEquals("k1", history.get(0).getArray());
		assertEquals("k5", history.get(9).getArray());
		// History is kept per kind, so courses have none.
		assertTrue(app.getKeySearchHistory("course").isEmpty());
	}

	@Test
	public void firstLaunchRegistersTheDeviceAndShowsTheGuideThenTheMainFrame() throws Exception {
		// A known ANDROID_ID lets the server's device records be searched for it.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
		SplashActivity splash = start(SplashActivity.class, null);
		idleFor(2000);
		Intent guide = nextStarted(splash);
		assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());
		// Registration runs in the background, so the test waits until the server's devices rows
		// contain this id.
		waitFor(() -> server.rows("devices").toString().contains("deviceid=dev-1"));

		UserGuideActivity guideScreen = start(UserGuideActivity.class, guide);
		ViewPager pages = (ViewPager) guideScreen.findViewById(R.id.vp_home);
		assertEquals(4, pages.getAdapter().getCount());
		pages.setCurrentItem(3);
		// Half a second lets the pager settle on the last of its four pages.
		idleFor(500);
		View begin = null;
		// The pager keeps neighbouring pages created, so all attached fragments are searched and
		// the visible begin button is used.
		for (Fragment page : guideScreen.getSupportFragmentManager().getFragments()) {
			View b = page.getView() == null ? null : page.getView().findViewById(R.id.btn_begin);
			if (b != null && b.getVisibility() == View.VISIBLE) {
				begin = b;
			}
		}
		begin.performClick();
		assertEquals(MenuActivity.class.getName(), nextStarted(guideScreen).getComponent().getClassName());

		// A second launch skips the guide and goes straight to the main frame.
		SplashActivity next = start(SplashActivity.class, null);
		idleFor(2000);
		assertEquals(MenuActivity.class.getName(), nextStarted(next).getComponent().getClassName());
	}

	@Test
	public void tabsShowHomeAndMeWhileSearchAndPhoneOpenTheirScreens() throws Exception {
		locateAt(32.06, 118.79);
		MenuActivity menu = start(MenuActivity.class, null);
		TabWidget tabs = menu.getTabWidget();
		// Tab 0 shows the home activity embedded in the frame.
		assertEquals(HomeActivity.class, menu.getLocalActivityManager().getCurrentActivity().getClass());
		tabs.getChildAt(3).performClick();
		assertEquals(com.welvivex.client.ui.me.MeActivity.class,
				menu.getLocalActivityManager().getCurrentActivity().getClass());
		// Tab 1 starts the search screen separately; after the looper runs, the selection returns
		// to tab "3", the one chosen before.
		tabs.getChildAt(1).performClick();
		assertEquals(SearchActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
		idleFor(100);
		assertEquals("3", menu.getTabHost().getCurrentTabTag());
		TelephonyManager tm = (TelephonyManager) menu.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a usable SIM, the phone tab only shows a toast.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		tabs.getChildAt(2).performClick();
		assertEquals("抱歉，sim卡不可用！", toast());
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		tabs.getChildAt(2).performClick();
		Intent call = nextStarted(menu);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// With a ready SIM it places a call to the fixed service number.
		assertEquals("tel:400-0000-000", call.getDataString());
	}

	@Test
	@Config(shadows = SuzhouGeocoder.class)
	public void locatedCityDifferingFromTheChosenOneIsOfferedAndStored() throws Exception {
		// The shadow geocoder answers with the same city for any coordinates; a location only
		// needs to be present.
		locateAt(31.3, 120.58);
		start(MenuActivity.class, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("苏州"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
		assertEquals("suzhou", app().getCity());
		// The last broadcast sent must be the change-city action, so that other screens can reload
		// for the new city.
		assertEquals("com.welvivex.action.CHANGE_CITY",
				shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1)
						.getAction());
	}

	@Test
	public void startOffersTheServersNewerVersionAndSettingsSaysWhenThereIsNone() throws Exception {
		locateAt(32.06, 118.79);
		// With the installed version the server offers no update.
		start(SettingActivity.class, null).findViewById(R.id.check_version).performClick();
		waitFor(() -> "已是最新版本".equals(toast()));
		PackageInfo installed = shadowOf(app().getPackageManager())
				.getInternalMutablePackageInfo(app().getPackageName());
		installed.versionCode = 0;
		installed.versionName = "0.9";
		// After the version is lowered, the main frame offers the update on start without any
		// click.
		MenuActivity menu = start(MenuActivity.class, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.0", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
		assertEquals(Intent.ACTION_VIEW, nextStarted(menu).getAction());
	}

	@Test
	public void backTwiceWithinTwoSecondsLogsOutAndClosesTheScreens() throws Exception {
		locateAt(32.06, 118.79);
		MenuActivity menu = start(MenuActivity.class, null);
		SettingActivity settings = start(SettingActivity.class, null);
		// A user is set so that the logout can be seen as getUser_2 returning null.
		app().setUser(new User());
		// The first back press only shows the exit notice and closes nothing.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(menu.getString(R.string.app_exit), toast());
		idleFor(100);
		assertFalse(settings.isFinishing());
		// The clock has advanced only about 100 ms, well inside the two seconds, so this press
		// exits.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleFor(100);
		assertNull(app().getUser_2());
		// Other open screens are finished too, not only the main frame.
		assertTrue(settings.isFinishing());
		assertTrue(menu.isFinishing());
	}

	@Implements(Geocoder.class)
	public static class SuzhouGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.CHINA);
			address.setLocality("苏州市");
			address.setAddressLine(0, "苏州市姑苏区");
			return Collections.singletonList(address);
		}
	}
}
