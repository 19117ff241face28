/*
 * Tests the settings screen: the push switch, the no-images switch, clearing the cache, the
 * version check, the about and agreement pages, and feedback. Each settings() call starts a new
 * SettingActivity, so reading a fresh instance checks that a choice was stored and not just shown.
 * thumb() opens the news list and returns one row's thumbnail, and isDefault tells whether that
 * thumbnail still shows the placeholder image.
 */
package com.welvivex.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.welvivex.client.ui.me.SettingActivity;
import com.welvivex.client.ui.news.NewsListActivity;
import com.welvivex.client.ui.user.FeedbackActivity;
import com.welvivex.client.ui.web.CommonWebActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingJobsTest extends ServerTestCase {

	private static SettingActivity settings() {
		return start(SettingActivity.class, new Intent());
	}

	private static <T extends Activity> T open(Activity from, int row, Class<T> type) {
		from.findViewById(row).performClick();
		return start(type, nextStarted(from));
	}

	private static AlertDialog dialog() throws Exception {
		// Dialogs appear after background work, so this waits until one is both created and
		// showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static ImageView thumb() throws Exception {
		ListView lv = ((PullToRefreshListView) start(NewsListActivity.class, new Intent()).findViewById(R.id.list)).getActureListView();
		// Takes the second laid-out child; waiting for more than one child ensures it exists.
		waitFor(() -> lv.getChildCount() > 1);
		return (ImageView) lv.getChildAt(1).findViewById(R.id.imgv_thumb);
	}

	private static boolean isDefault(ImageView v) {
		// A thumbnail still built from the placeholder resource has not had its image loaded.
		return shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.img_default;
	}

	@Test
	public void pushSwitchStartsAndStopsPushAndKeepsChoice() {
		CheckBox box = (CheckBox) settings().findViewById(R.id.push_msg_box);
		// Three clicks: the manager exists after the second and is gone after the third, so the
		// box ends unchecked.
		box.performClick();
		box.performClick();
		assertNotNull(app().getPullServiceManager());
		box.performClick();
		assertNull(app().getPullServiceManager());
		// A new screen reads the stored choice, so this checks that it was kept.
		assertFalse(((CheckBox) settings().findViewById(R.id.push_msg_box)).isChecked());
	}

	@Test
	public void noImagesSwitchKeptAndListImagesNotLoaded() throws Exception {
		((CheckBox) settings().findViewById(R.id.enable_img_box)).performClick();
		CheckBox box = (CheckBox) settings().findViewById(R.id.enable_img_box);
		assertTrue(box.isChecked());
		ImageView off = thumb();
		box.performClick();
		ImageView on = thumb();
		waitFor(() -> !isDefault(on));
		// Checked only after the other thumbnail has loaded, which gave this one the same time to
		// load, yet it still shows the placeholder.
		assertTrue(isDefault(off));
	}

	@Test
	public void cacheSizeShownAndClearedAfterConfirm() throws Exception {
		ImageView img = thumb();
		waitFor(() -> !isDefault(img));
		// Loading an image fills the API's cache, so there is something to clear.
		assertNotNull(app().getApi().getVirtualCityCache());
		SettingActivity s = settings();
		// The size is computed in the background and shown with a byte unit, hence the wait for a
		// trailing "B".
		waitFor(() -> text(s.getWindow().getDecorView(), R.id.txt_clear_cache).endsWith("B"));
		s.findViewById(R.id.clear_cache).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "缓存清除成功".equals(toast()));
		assertEquals("", text(s.getWindow().getDecorView(), R.id.txt_clear_cache));
		// Clearing empties the size text and also drops the API's cache object.
		assertNull(app().getApi().getVirtualCityCache());
		waitFor(() -> "".equals(text(settings().getWindow().getDecorView(), R.id.txt_clear_cache)));
	}

	@Test
	public void checkVersionShowsUpToDateNotice() throws Exception {
		settings().findViewById(R.id.check_version).performClick();
		waitFor(() -> "已是最新版本".equals(toast()));
	}

	@Test
	public void checkVersionOffersServersNewerVersion() throws Exception {
		PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		// Lowering the installed version makes the server's 1.0 the newer one.
		info.versionName = "0.9";
		info.versionCode = 0;
		SettingActivity s = settings();
		s.findViewById(R.id.check_version).performClick();
		AlertDialog d = dialog();
		assertEquals("发现新版本 1.0", shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(10);
		// Accepting the offer opens the server's download page as a view intent.
		assertEquals("http://www.edu-client.example/index.php?m=touch&c=download", nextStarted(s).getDataString());
	}

	@Test
	public void aboutAndAgreementOpenInCommonWeb() {
		SettingActivity s = settings();
		CommonWebActivity about = open(s, R.id.about, CommonWebActivity.class);
		assertEquals("http://www.learning-site.example/touch.php?c=about&c=about",
				shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
		CommonWebActivity xieyi = open(s, R.id.tv_xieyi, CommonWebActivity.class);
		assertEquals("http://www.learning-site.example/touch.php?c=about&m=xieyi",
				shadowOf((WebView) xieyi.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void feedbackSentWithUsersPhoneAndEmptyRefused() throws Exception {
		logIn("13800000000", "123456");
		FeedbackActivity fb = open(settings(), R.id.feedback, FeedbackActivity.class);
		fb.findViewById(R.id.submit).performClick();
		// An empty submission is refused with a toast and nothing is sent.
		assertEquals("请输入您的意见或建议", toast());
		((EditText) fb.findViewById(R.id.et_content)).setText("希望多些课程");
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The feedback request is checked through what is printed to standard output while it is
		// sent, so System.out is captured for that span.
		System.setOut(new PrintStream(log, true));
		try {
			fb.findViewById(R.id.submit).performClick();
			waitFor(() -> fb.isFinishing());
		} finally {
			// Restored in finally, so that a failed wait does not leave standard output
			// redirected.
			System.setOut(out);
		}
		assertEquals("感谢您的反馈", toast());
		// The phone number sent is the one of the logged-in account.
		assertTrue(log.toString().contains("more.feedback content=希望多些课程 tel=13800000000"));
	}
}
