/*
 * Checks the lists under the me screens (signed courses, signed trial lessons, score history,
 * collections, messages) and the QR code. Each test first creates records through HttpApi as a
 * logged-in user, then reads them back in the activity. row waits until the list holds the
 * expected number of data rows and draws one, and tap clicks a row and returns the intent it
 * started. Together they let each test check both what a row shows and where it leads.
 */
package com.welvivex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.model.ConsultSignBean;
import com.welvivex.client.model.Course;
import com.welvivex.client.model.Message;
import com.welvivex.client.model.TryListenInfo;
import com.welvivex.client.ui.course.CourseDetailActivity;
import com.welvivex.client.ui.course.TryListenInfoDetailActivity;
import com.welvivex.client.ui.me.MyCollectActivity;
import com.welvivex.client.ui.me.MyQrcodeActivity;
import com.welvivex.client.ui.me.MyScoreListActivity;
import com.welvivex.client.ui.me.MySignedCourseListActivity;
import com.welvivex.client.ui.me.MySignedTryListenListActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MeRecordsTest extends ServerTestCase {

	static HttpApi api() {
		return app().getApi();
	}

	static ListView list(View root) {
		// The pull-to-refresh view wraps the real ListView, whose adapter and rows these tests
		// read.
		return ((PullToRefreshListView) root.findViewById(R.id.list)).getActureListView();
	}

	/** Waits for the list's rows (the footer row aside), then draws row i as the list does. */
	static View row(final ListView lv, int rows, int i) throws Exception {
		// The footer row is subtracted so rows counts data only; drawing with a null convertView
		// gives a fresh row view.
		waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == rows);
		return lv.getAdapter().getView(i, null, lv);
	}

	static Intent tap(Activity a, ListView lv, int i) {
		// performItemClick runs the list's item listener as if the row were tapped, and the
		// activity it starts is read back.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		return nextStarted(a);
	}

	@Test
	public void signedCourseIsListedAndOpens() throws Exception {
		logIn("13800000000", "123456");
		for (String id : new String[] { "1001", "1003" }) {
			ConsultSignBean sign = new ConsultSignBean();
			sign.setC_id(id);
			sign.setName("张明");
			sign.setTel("13800000000");
			// Each sign-up must succeed (result 1) before the list is opened.
			assertEquals(1, api().submitCourseSign(sign).getResult());
		}
		MySignedCourseListActivity a = start(MySignedCourseListActivity.class, null);
		ListView lv = list(a.getWindow().getDecorView());
		// Three rows after two sign-ups means the server already held one for this user, and row 1
		// is course 1001.
		assertEquals("日语初级精品班", text(row(lv, 3, 0), R.id.tv_title));
		Intent next = tap(a, lv, 1);
		assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", ((Course) next.getSerializableExtra("course")).getC_id());
	}

	@Test
	public void signedTryListenIsListedAndOpens() throws Exception {
		logIn("13800000000", "123456");
		ConsultSignBean sign = new ConsultSignBean();
		sign.setT_id("501");
		sign.setReal_name("张明");
		sign.setCellphone("13800000000");
		assertEquals(1, api().submitTryListenSign(sign).getResult());
		MySignedTryListenListActivity a = start(MySignedTryListenListActivity.class, null);
		ListView lv = list(a.getWindow().getDecorView());
		// The school line carries its label prefix as well as the name.
		assertEquals("学校：南京启明英语学校", text(row(lv, 1, 0), R.id.tv_school));
		Intent next = tap(a, lv, 0);
		assertEquals(TryListenInfoDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("501", ((TryListenInfo) next.getSerializableExtra("trylisteninfo")).getT_id());
	}

	@Test
	public void scoreHistoryShowsTodaysCheckInFirst() throws Exception {
		logIn("13900000000", "654321");
		// The check-in is added before the list opens, so it appears as the first of the two rows.
		assertEquals(1, api().punchCard().getResult());
		MyScoreListActivity a = start(MyScoreListActivity.class, null);
		View first = row(list(a.getWindow().getDecorView()), 2, 0);
		assertEquals("每日打卡", text(first, R.id.tv_desc));
		assertEquals("+5", text(first, R.id.tv_score));
	}
	@Test
	public void collectTabsListSchoolsAndCourses() throws Exception {
		logIn("13900000000", "654321");
		assertEquals(1, api().submitCollectSchool("101", "1").getResult());
		assertEquals(1, api().submitCollectCourse("1001", "1").getResult());
		MyCollectActivity a = start(MyCollectActivity.class, null);
		List<Fragment> tabs = a.getSupportFragmentManager().getFragments();
		assertEquals("南京启明英语学校", text(row(list(tabs.get(0).getView()), 1, 0), R.id.tv_name));
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.indicator_re)).getChildAt(0)).getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.pager_re)).getCurrentItem());
		// Fragments are read in tab order: 0 is schools, 1 is courses.
		ListView courses = list(tabs.get(1).getView());
		assertEquals("英语零基础精品班", text(row(courses, 1, 0), R.id.tv_title));
		assertEquals("1001", ((Course) tap(a, courses, 0).getSerializableExtra("course")).getC_id());
	}

	@Test
	public void qrCodeDecodesToInviteLink() throws Exception {
		logIn("13800000000", "123456");
		final ImageView iv = (ImageView) start(MyQrcodeActivity.class, null).findViewById(R.id.imgv_qrcode);
		// The code image is set only after a request, so the test waits for it.
		waitFor(() -> iv.getDrawable() != null);
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		// The pixels are copied into an int array so ZXing can binarise and decode the image as a
		// QR code, whose text must be the invite link carrying the user's code.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		BinaryBitmap bin = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
		assertEquals("http://www.edu-client.example/index.php?m=touch&c=download&invite=NJ8801",
				new QRCodeReader().decode(bin).getText());
	}

	@Test
	public void messageListReturnsTheUsersMessagesPaged() throws Exception {
		logIn("13800000000", "123456");
		// Page 1 of size 2 holds the first two messages, and page 2 holds the third and last one.
		List<Message> first = api().getMessageList(1, 2);
		assertEquals("提现完成", first.get(0).getTitle());
		assertEquals("佣金到账", first.get(1).getTitle());
		assertEquals("欢迎加入", api().getMessageList(2, 2).get(0).getTitle());
		assertEquals(1, api().getMessageList(2, 2).size());
	}
	@Test
	public void guestListIsRefusedWithLoginPrompt() throws Exception {
		MySignedCourseListActivity a = start(MySignedCourseListActivity.class, null);
		waitFor(() -> "请先登录".equals(toast()));
		// Without a login the adapter holds one row, the footer, and no data.
		assertEquals(1, list(a.getWindow().getDecorView()).getAdapter().getCount());
	}

	@Test
	public void qrCodeIsRefusedForAStalePassword() throws Exception {
		logIn("13800000000", "123456");
		// The stored password no longer matches the server, so the QR request is refused.
		app().setUserPass("13800000000", "000000");
		ImageView iv = (ImageView) start(MyQrcodeActivity.class, null).findViewById(R.id.imgv_qrcode);
		// The dialog closing marks the end of the request, after which the image holds no bitmap.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(((BitmapDrawable) iv.getDrawable()).getBitmap());
	}
}
