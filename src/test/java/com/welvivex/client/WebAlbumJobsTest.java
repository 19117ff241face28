/*
 * Robolectric tests that drive the in-app web screen and the full-screen album against the server
 * provided by ServerTestCase. Most tests start DFWebActivity on HOME, then call its WebViewClient,
 * its WebChromeClient or the "rickjs" bridge object directly. Results are read from the shadow
 * WebView's last loaded URL, from activities started for result, or from the menu's tab widget.
 * Login outcomes come back by feeding the login screen's result code into receiveResult, which the
 * web screen turns into a javascript: callback URL.
 */
package com.welvivex.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;

import com.welvivex.client.ui.AblumFullScreenActivity;
import com.welvivex.client.ui.web.JavascriptInterface;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

public class WebAlbumJobsTest extends ServerTestCase {
	/**
	 * Start page for every test; the first test expects the loaded URL to be exactly this string
	 * followed by a query of common parameters.
	 */
	private static final String HOME = "http://m.eduportal.example/nj.html";

	private static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.webview);
	}

	private static DFWebActivity webHome() {
		return start(DFWebActivity.class, new Intent().putExtra(DFWebActivity.INTENT_START_URL, HOME));
	}

	@Test
	public void webHomeLoadsWithCommonParamsAndTogglesTabBar() {
		locateAt(32.06, 118.79);
		// MenuActivity is started first so its tab widget exists; the web screen is then expected
		// to hide it on other pages and show it again on the home URL.
		View tabs = start(MenuActivity.class, null).getTabWidget();
		WebView wv = web(webHome());
		String url = shadowOf(wv).getLastLoadedUrl();
		// The deviceid value varies, so only the fixed prefix and the appkey parameter are
		// matched.
		assertTrue(url.startsWith(HOME + "?city=nanjing&api_key=android&ver=1.0&deviceid") && url.contains("&appkey=df"));
		shadowOf(wv).getWebViewClient().onPageStarted(wv, "http://m.eduportal.example/exam.html", null);
		idleFor(10);
		assertEquals(View.GONE, tabs.getVisibility());
		shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
		idleFor(10);
		assertEquals(View.VISIBLE, tabs.getVisibility());
	}

	@Test
	public void pageLoginBridgeCallsBackSuccess() throws Exception {
		DFWebActivity df = webHome();
		JavascriptInterface rickjs = (JavascriptInterface) shadowOf(web(df)).getJavascriptInterface("rickjs");
		rickjs.login();
		idleFor(10);
		IntentForResult req = shadowOf(df).getNextStartedActivityForResult();
		assertEquals(DFWebActivity.REQUEST_LOGIN_RESULTCODE, req.requestCode);
		LoginActivity cancelled = start(LoginActivity.class, req.intent);
		// Backing out gives a cancel result code; delivering it must make the page run
		// loginCallback(false).
		cancelled.onBackPressed();
		shadowOf(df).receiveResult(req.intent, shadowOf(cancelled).getResultCode(), null);
		assertEquals("javascript:loginCallback(false)", shadowOf(web(df)).getLastLoadedUrl());
		rickjs.login();
		idleFor(10);
		req = shadowOf(df).getNextStartedActivityForResult();
		assertNotNull(req);
		LoginActivity login = start(LoginActivity.class, req.intent);
		((EditText) login.findViewById(R.id.username)).setText("13800000000");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		// The login request goes to the server, so the result code is read only once the activity
		// is finishing.
		waitFor(() -> login.isFinishing());
		shadowOf(df).receiveResult(req.intent, shadowOf(login).getResultCode(), null);
		assertEquals("javascript:loginCallback(true)", shadowOf(web(df)).getLastLoadedUrl());
	}

	@Test
	public void pagesOfOtherSitesGetNoLoginAndLinksWithoutAnAppAreIgnored() throws Exception {
		DFWebActivity df = webHome();
		WebView wv = web(df);
		// With checkActivities on, an intent that no activity resolves is not launched, so the
		// unknown scheme must still be consumed (true) rather than loaded.
		shadowOf(app()).checkActivities(true);
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "noapp://open?id=1"));
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://m.eduportal.example/guide.pdf"));
		// The return value for another site is not checked; what matters is that login()
		// afterwards starts nothing.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://www.school.example/page.html");
		((JavascriptInterface) shadowOf(wv).getJavascriptInterface("rickjs")).login();
		idleFor(10);
		assertNull(shadowOf(df).getNextStartedActivityForResult());
	}

	@Test
	public void pageFilePickerHandsBackThePickedImage() {
		DFWebActivity df = webHome();
		final Uri[][] picked = new Uri[1][];
		assertTrue(shadowOf(web(df)).getWebChromeClient().onShowFileChooser(web(df), v -> picked[0] = v, null));
		IntentForResult req = shadowOf(df).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, req.intent.getAction());
		Uri image = Uri.parse("content://media/external/images/media/7");
		shadowOf(df).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(image));
		assertArrayEquals(new Uri[] { image }, picked[0]);
	}

	@Test
	public void albumSavesThePhotoSwipedTo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ArrayList<String> pics = new ArrayList<String>(Arrays.asList("http://www.eduapi.example/img/school_101_a.png",
				"http://www.eduapi.example/img/school_101_b.png"));
		AblumFullScreenActivity album = start(AblumFullScreenActivity.class,
				new Intent().putStringArrayListExtra(AblumFullScreenActivity.INTENT_PICS, pics));
		((ViewPager) ((ViewGroup) album.findViewById(R.id.albumView)).getChildAt(0)).setCurrentItem(1);
		album.findViewById(R.id.download).performClick();
		// The toast is the saved-to prefix followed by the file path, which the next line cuts out
		// and compares byte for byte with a fresh download.
		waitFor(() -> toast() != null && toast().startsWith("图片已保存到"));
		File saved = new File(toast().substring("图片已保存到".length()));
		try (InputStream in = new URL(pics.get(1)).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved.toPath()));
		}
	}
}
