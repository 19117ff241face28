/*
 * Robolectric tests of the home screens against the server from ServerTestCase: the ad carousel,
 * the three recommendation tabs of schools, courses and news, the city picker, the QR scanner, the
 * exam tile, the HomeActivity1 variant and CommonWebActivity. The private helpers find views by
 * position inside the pagers and the header, so they depend on the layouts keeping that order.
 * Lists are read through their adapters, and taps are checked by the intent they start rather than
 * by running the next screen. Some tests change shared state, the chosen city or the running
 * server, and the offline test restarts the server in a finally block.
 */
package com.welvivex.client.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welvivex.client.HomeActivity;
import com.welvivex.client.HomeActivity1;
import com.welvivex.client.HomeRecommendFragment;
import com.welvivex.client.R;
import com.welvivex.client.constant.ActionCode;
import com.welvivex.client.ServerTestCase;
import com.welvivex.client.model.FeaturedDataListBean;
import com.welvivex.client.model.School;
import com.welvivex.client.qrcode.CaptureActivity;
import com.welvivex.client.task.GetFeaturedDataListTask;
import com.welvivex.client.task.GetLocationTask;
import com.welvivex.client.tools.CityManager;
import com.welvivex.client.ui.user.CityChangeActivity;
import com.welvivex.client.ui.web.CommonWebActivity;

import eduapi.EduApiServer;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeJobsTest extends ServerTestCase {

	/** The home tab as the user sees it after coming back to it (the tabs refresh on resume). */
	private static HomeActivity home() {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class,
				new Intent(app(), HomeActivity.class)).setup();
		// setup() already resumes once, so this pause and resume gives the activity a second
		// resume before the tests read it.
		return c.pause().resume().get();
	}

	private static ViewPager ads(Activity a) {
		return (ViewPager) a.findViewById(R.id.pager);
	}

	private static ListView tab(Activity a, int i) {
		// Tab i is taken to be child i of pager_re, so all three pages must be attached as
		// children in that order.
		return (ListView) ((ViewPager) a.findViewById(R.id.pager_re)).getChildAt(i).findViewById(R.id.list);
	}

	/**
	 * Passes only when all three tab adapters report their counts at the same moment; counts needs
	 * at least three values, for example 4, 2, 6 after switching to suzhou.
	 */
	private static void waitRows(final Activity a, final int... counts) throws Exception {
		waitFor(() -> tab(a, 0).getAdapter().getCount() == counts[0] && tab(a, 1).getAdapter().getCount() == counts[1]
				&& tab(a, 2).getAdapter().getCount() == counts[2]);
	}

	private static String row(ListView list, int i, int id) {
		return text(list.getAdapter().getView(i, null, list), id);
	}

	/** Taps every slide the carousel holds and returns the screens they open. */
	private static Set<String> tapSlides(Activity a) {
		Set<String> opened = new HashSet<String>();
		ViewPager pager = ads(a);
		// Only slides attached as pager children are tapped; the set keeps each distinct screen
		// and extras pair once.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent next = nextStarted(a);
			// The extras are part of the string so a contains check can find the url extra of a
			// web ad.
			opened.add(next.getComponent().getShortClassName() + " " + next.getExtras());
		}
		return opened;
	}

	private static TextView head(Activity a, int i) {
		// Tests use child 1 of the header as the share button and child 2 as the title.
		return (TextView) ((ViewGroup) a.findViewById(R.id.head_view)).getChildAt(i);
	}

	private static CaptureActivity capture(Intent intent) {
		// The permission is granted before start, and the preview surface callbacks are fired by
		// hand because no real surface is ever created in the test.
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity capture = start(CaptureActivity.class, intent);
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		return capture;
	}

	/** A 640x480 preview frame (YUV, the camera's default size) holding a QR code of the text. */
	private static byte[] frame(String text) throws Exception {
		// The 480 by 480 code fills the leftmost 480 columns of the luma plane, dark modules as 0
		// and light as 255, while columns 480 to 639 stay white; of the 640*480*3/2 = 460800
		// bytes, the 153600 chroma bytes after the luma plane stay zero.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 480, 480);
		byte[] yuv = new byte[640 * 480 * 3 / 2];
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				yuv[y * 640 + x] = (byte) (x < 480 && qr.get(x, y) ? 0 : 255);
			}
		}
		return yuv;
	}

	@Test
	public void adCarouselShowsTheCityAdsWithImagesAndTapsOpenByType() throws Exception {
		HomeActivity home = start(HomeActivity.class, new Intent(app(), HomeActivity.class));
		final ViewPager pager = ads(home);
		// After the three ads arrive and 4000 ms pass, the carousel is expected to be on item 1.
		waitFor(() -> pager.getAdapter().getCount() == 3);
		idleFor(4000);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, pager.getChildCount());
		for (int i = 0; i < 3; i++) {
			final ImageView slide = (ImageView) pager.getChildAt(i);
			// Slide images load asynchronously; a bitmap 200 pixels wide marks the downloaded
			// picture.
			waitFor(() -> slide.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) slide.getDrawable()).getBitmap().getWidth() == 200);
		}
		assertEquals(View.GONE, home.findViewById(R.id.homepage_ad_default).getVisibility());
		String opened = tapSlides(home).toString();
		// The three ads open by type: a school detail, a course detail and a web page carrying a
		// url extra.
		assertTrue(opened, opened.contains("SchoolDetailActivity") && opened.contains("CourseDetailActivity")
				&& opened.contains("url=http://m.eduportal.example/touch.php?c=exam"));
		pager.getChildAt(0).performClick();
		assertEquals("101", ((School) nextStarted(home).getSerializableExtra("school")).getS_id());
	}

	@Test
	public void recommendationTabsShowTheCitySchoolsCoursesNewsAndOpenDetail() throws Exception {
		HomeActivity home = home();
		waitRows(home, 6, 6, 6);
		assertEquals("玄武博学辅导中心", row(tab(home, 0), 0, R.id.tv_name));
		assertEquals("英语零基础精品班", row(tab(home, 1), 0, R.id.tv_title));
		assertEquals("南京职业技能补贴申请指南", row(tab(home, 2), 0, R.id.tv_title));
		// Names relative to com.welvivex.client.ui; the part before the dot is also the extra key,
		// so the split gives school, course or news.
		String[] screens = { "school.SchoolDetailActivity", "course.CourseDetailActivity", "news.NewsDetailActivity" };
		ViewGroup titles = (ViewGroup) ((ViewGroup) home.findViewById(R.id.indicator_re)).getChildAt(0);
		for (int i = 0; i < 3; i++) {
			titles.getChildAt(i).performClick();
			assertEquals(i, ((ViewPager) home.findViewById(R.id.pager_re)).getCurrentItem());
			shadowOf(tab(home, i)).performItemClick(1);
			Intent next = nextStarted(home);
			assertEquals("com.welvivex.client.ui." + screens[i], next.getComponent().getClassName());
			// The started screen must receive the very bean the adapter holds at position 1.
			assertEquals(tab(home, i).getAdapter().getItem(1), next.getSerializableExtra(screens[i].split("\\.")[0]));
		}
	}

	@Test
	public void cityLabelChangesTheCityAndTheHomeReloadsForIt() throws Exception {
		HomeActivity home = home();
		waitRows(home, 6, 6, 6);
		home.findViewById(R.id.tv_city).performClick();
		CityChangeActivity cities = start(CityChangeActivity.class, nextStarted(home));
		assertEquals("当前城市：南京", text(cities.getWindow().getDecorView(), R.id.tv_current_city));
		ListView list = (ListView) cities.findViewById(R.id.list);
		int suzhou = 0;
		// Finds the list position of the suzhou label by scanning the adapter items; the label
		// must be present or getItem runs past the end.
		while (!"苏州".equals(list.getAdapter().getItem(suzhou))) {
			suzhou++;
		}
		shadowOf(list).performItemClick(suzhou);
		// Picking a city finishes the picker and stores its code in the application.
		assertTrue(cities.isFinishing());
		assertEquals("suzhou", app().getCity());
		// The already running home reloads for the new city: 4 schools, 2 courses, 6 news and 2
		// ads.
		waitRows(home, 4, 2, 6);
		assertEquals("苏州", text(home.getWindow().getDecorView(), R.id.tv_city));
		waitFor(() -> ads(home).getAdapter().getCount() == 2);
		assertTrue(tapSlides(home).toString().contains("NewsDetailActivity"));
	}

	@Test
	public void qrIconScansALinkAndOpensIt() throws Exception {
		HomeActivity home = start(HomeActivity.class, new Intent(app(), HomeActivity.class));
		home.findViewById(R.id.iv_qrcode).performClick();
		CaptureActivity capture = capture(nextStarted(home));
		// The frame goes straight to onPreviewFrame; a decoded URL opens CommonWebActivity with it
		// and finishes the scanner.
		capture.onPreviewFrame(frame("http://www.learning-site.example/touch.php?c=about"), null);
		Intent web = nextStarted(capture);
		assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.learning-site.example/touch.php?c=about", web.getStringExtra(CommonWebActivity.INTENT_URL));
		assertTrue(capture.isFinishing());
	}

	@Test
	public void examTileOpensTheCalendarPageWithoutShareOrToolbar() throws Exception {
		HomeActivity home = start(HomeActivity.class, new Intent(app(), HomeActivity.class));
		home.findViewById(R.id.exam_item).performClick();
		CommonWebActivity web = start(CommonWebActivity.class, nextStarted(home));
		WebView page = (WebView) web.findViewById(R.id.webview);
		assertEquals("http://m.eduportal.example/touch.php?c=exam", shadowOf(page).getLastLoadedUrl());
		assertEquals("考试日历", head(web, 2).getText().toString());
		// For the exam page the share button and the toolbar are both hidden.
		assertEquals(View.GONE, head(web, 1).getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.web_toolbar).getVisibility());
	}

	@Test
	public void homeActivity1AsksToTurnOnLocationThenShowsAdsAndRecommendations() throws Exception {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, HomeActivity1 asks to open location settings; declining with
		// the negative button still loads the nanjing ads and tabs.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		HomeActivity1 home = start(HomeActivity1.class, new Intent(app(), HomeActivity1.class));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("定位服务未开启，是否打开定位设置？", shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitRows(home, 6, 6, 6);
		assertEquals(3, ads(home).getAdapter().getCount());
		assertEquals("南京", text(home.getWindow().getDecorView(), R.id.tv_city));
	}

	@Test
	public void homeActivity1WithALocationToastsItAndLoadsWithIt() throws Exception {
		locateAt(32.05, 118.78);
		HomeActivity1 home = start(HomeActivity1.class, new Intent(app(), HomeActivity1.class));
		waitRows(home, 6, 6, 6);
		assertEquals("当前位置：未知", toast());
		// With a position set, course row 0 shows its distance from it, 2.5km here.
		assertEquals("2.5km", row(tab(home, 1), 0, R.id.tv_distance));
	}

	@Test
	public void homeActivity1FillsItsTabsAgainAfterRecreation() throws Exception {
		locateAt(32.05, 118.78);
		ActivityController<HomeActivity1> c = Robolectric.buildActivity(HomeActivity1.class,
				new Intent(app(), HomeActivity1.class)).setup();
		waitRows(c.get(), 6, 6, 6);
		// recreate() swaps in a new activity instance, so c.get() now returns it, and its tabs
		// must fill again.
		c.recreate();
		waitRows(c.get(), 6, 6, 6);
	}

	@Test
	public void homeRefreshesWhenLocatingEndsButNotOnATabChange() throws Exception {
		locateAt(32.05, 118.78);
		start(HomeActivity.class, new Intent(app(), HomeActivity.class));
		assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent(ActionCode.ACTION_CHANGE_TAB)));
		new GetLocationTask(app()).execute();
		// Passes once an ACTION_LOCATION_FINISHED broadcast has been sent while a receiver for it
		// is registered.
		waitFor(() -> shadowOf(app()).getBroadcastIntents().stream()
				.anyMatch(i -> ActionCode.ACTION_LOCATION_FINISHED.equals(i.getAction()) && shadowOf(app()).hasReceiverForIntent(i)));
	}

	@Test
	public void homeRecommendFragmentShowsItsListWhenHosted() throws Exception {
		// A bare FragmentActivity hosts the fragment so it is tested without HomeActivity.
		ActivityController<FragmentActivity> hc = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity host = hc.get();
		final HomeRecommendFragment news = HomeRecommendFragment.newInstance(HomeRecommendFragment.TYPE_NEWS);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, news).commitNow();
		final ListView list = (ListView) news.getView().findViewById(R.id.list);
		news.refreshData();
		// Before the featured data is fetched, the news list shows a single row.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("aaaaa2", row(list, 0, R.id.tv_title));
		// The task calls news::refreshData back when done, after which the list holds the six
		// fetched news items.
		new GetFeaturedDataListTask(host, new FeaturedDataListBean(), news::refreshData).execute();
		waitFor(() -> list.getAdapter().getCount() == 6);
		assertEquals("南京职业技能补贴申请指南", row(list, 0, R.id.tv_title));
		shadowOf(list).performItemClick(0);
		assertEquals(list.getAdapter().getItem(0), nextStarted(host).getSerializableExtra("news"));
		// The restored fragment, refreshed again, shows the single row, not the six fetched before
		// recreation.
		hc.recreate();
		HomeRecommendFragment again = (HomeRecommendFragment) hc.get().getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		again.refreshData();
		final ListView shown = (ListView) again.getView().findViewById(R.id.list);
		waitFor(() -> shown.getAdapter().getCount() == 1);
		assertEquals("aaaaa2", row(shown, 0, R.id.tv_title));
	}

	@Test
	public void commonWebShowsAnyUrlWithShareAndToolbarUnlessTold() throws Exception {
		Intent intent = new Intent(app(), CommonWebActivity.class);
		intent.putExtra(CommonWebActivity.INTENT_URL, "http://www.school.example/page.html");
		CommonWebActivity web = start(CommonWebActivity.class, intent);
		assertEquals("http://www.school.example/page.html",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.findViewById(R.id.web_toolbar).getVisibility());
		head(web, 1).performClick();
		Intent share = nextStarted(web);
		// Share opens a chooser whose wrapped intent carries the page URL as EXTRA_TEXT.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("http://www.school.example/page.html",
				((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aCityWithoutAdsShowsTheDefaultPictureAndEmptyTabs() throws Exception {
		// The city list must hold its 3 cities before wuxi is set as the city.
		waitFor(() -> CityManager.getInstance().getCityList().size() == 3);
		app().setCity("wuxi");
		HomeActivity home = home();
		// With no ads the carousel layout is hidden and the default picture shown; the tabs then
		// hold 0, 0 and 3 rows.
		waitFor(() -> home.findViewById(R.id.viewpager_layout).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, home.findViewById(R.id.homepage_ad_default).getVisibility());
		assertEquals(0, ads(home).getAdapter().getCount());
		assertEquals("无锡", text(home.getWindow().getDecorView(), R.id.tv_city));
		waitRows(home, 0, 0, 3);
	}

	@Test
	public void featuredDataIsKeptPerCityWhenTheServerIsDown() throws Exception {
		String live = app().getApi().getFeaturedDataList().getData();
		server.stop();
		try {
			// With the server stopped, the same city returns the data fetched while it was up, and
			// a city never fetched returns null.
			assertEquals(live, app().getApi().getFeaturedDataList().getData());
			app().setCity("suzhou");
			assertNull(app().getApi().getFeaturedDataList());
		} finally {
			// The server field is shared, so it is restarted on port 80 even when an assertion
			// fails.
			server = EduApiServer.start(80);
		}
	}

	@Test
	public void aQrCodeOfPlainTextIsShownAndScanningGoesOn() throws Exception {
		CaptureActivity capture = capture(new Intent(app(), CaptureActivity.class));
		capture.onPreviewFrame(frame("INVITE A1B2"), null);
		// Text that is not a URL is shown in a dialog instead of opening a screen.
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("INVITE A1B2", shadowOf(result).getMessage().toString());
		result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !result.isShowing());
		// After the dialog is dismissed the scanner still handles frames, and a URL code opens the
		// web page.
		capture.onPreviewFrame(frame("http://www.school.example/"), null);
		assertEquals("http://www.school.example/", nextStarted(capture).getStringExtra(CommonWebActivity.INTENT_URL));
	}
}
