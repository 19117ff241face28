/*
 * Tests the course and trial-lesson screens against the test server: list loading and paging, the
 * discount list, combined filters and relocation, the detail fields, collecting, signing up
 * through the dialog, and dialling. Lists are compared as comma-joined ids of Course or
 * TryListenInfo rows, leaving out the adapter's last footer row. Detail screens start from a bean
 * holding only an id and count as loaded once the school name shows. sign and confirm fill in the
 * sign dialog and press its positive button, and they return the dialog so a test can retry.
 */
package com.welvivex.client.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.taldeno.core.json.JSONObject;
import cn.taldeno.core.reflect.ReflectUtil;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.welvivex.client.LoginActivity;
import com.welvivex.client.R;
import com.welvivex.client.ServerTestCase;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.model.Course;
import com.welvivex.client.model.TryListenInfo;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class CourseJobsTest extends ServerTestCase {

	private static HttpApi api() {
		return app().getApi();
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getActureListView();
	}

	private static String ids(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Stops one short of the count to skip the footer; any item that is not a Course is cast
		// to TryListenInfo, so only these two types may come before it.
		for (int i = 0; i < lv.getAdapter().getCount() - 1; i++) {
			Object o = lv.getAdapter().getItem(i);
			sb.append(i > 0 ? "," : "").append(o instanceof Course ? ((Course) o).getC_id() : ((TryListenInfo) o).getT_id());
		}
		return sb.toString();
	}

	/** Waits for the list to show these rows (ids, comma-joined). */
	private static void assertRows(ListView lv, String expected) throws Exception {
		try {
			waitFor(() -> expected.equals(ids(lv)));
		} catch (AssertionError e) {
			// When the wait times out, assertEquals reports the expected and the actual ids
			// instead of a bare timeout.
			assertEquals(expected, ids(lv));
		}
	}

	private static String texts(Activity a, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// Reads each view under the content root and joins the texts with single spaces, as in
			// "附近 英语 离我最近".
			sb.append(sb.length() > 0 ? " " : "").append(text(a.findViewById(android.R.id.content), id));
		}
		return sb.toString();
	}

	private static void lay(View v) {
		// Measures and lays the view out at a fixed 480 by 800, so the list has a size and child
		// views for getChildAt and for scrolling.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	/** Scrolls to the last row and stops there, as a user's fling does. */
	private static void scrollToEnd(ListView lv) throws Exception {
		lay(lv);
		// Index count minus 2 is the last data row, because the final index is the footer.
		lv.setSelection(lv.getAdapter().getCount() - 2);
		lay(lv);
		// The scroll listener is read from the private AbsListView field, and the idle state is
		// reported to it directly.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(lv)).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Opens a filter and taps a row of its popup, and a row of its second column when second >= 0. */
	private static void pick(Activity a, int filter, int first, int second) {
		a.findViewById(filter).performClick();
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		((ListView) popup.findViewById(R.id.lv_first)).performItemClick(null, first, 0);
		if (second >= 0) {
			((ListView) popup.findViewById(R.id.lv_second)).performItemClick(null, second, 0);
		}
	}

	private static CourseListActivity courseList(Intent intent) throws Exception {
		locateAt(32.03, 118.78);
		CourseListActivity a = start(CourseListActivity.class, intent);
		// A count above 1 means at least one row besides the footer.
		waitFor(() -> list(a).getAdapter().getCount() > 1);
		return a;
	}

	private static <T extends Activity> T detail(Class<T> type, String key, Object bean) throws Exception {
		// The cast picks the Serializable overload of putExtra, so the whole bean goes into the
		// intent.
		T a = start(type, new Intent().putExtra(key, (java.io.Serializable) bean));
		waitFor(() -> texts(a, R.id.tv_school).length() > 0);
		return a;
	}

	private static CourseDetailActivity course(String id) throws Exception {
		Course c = new Course();
		c.setC_id(id);
		return detail(CourseDetailActivity.class, "course", c);
	}

	private static TryListenInfoDetailActivity lesson(String id) throws Exception {
		// Builds the TryListenInfo from a JSON object that holds only t_id.
		Object t = ReflectUtil.copy(TryListenInfo.class, new JSONObject("{\"t_id\":\"" + id + "\"}"));
		return detail(TryListenInfoDetailActivity.class, "trylisteninfo", t);
	}

	/** Taps 报名, types into the sign dialog and confirms; returns the dialog. */
	private static AlertDialog sign(Activity a, String name, String phone) throws Exception {
		a.findViewById(R.id.tvbtn_sign).performClick();
		// The latest dialog is the sign dialog the tap just opened.
		return confirm((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), name, phone);
	}

	private static AlertDialog confirm(AlertDialog d, String name, String phone) {
		((EditText) d.findViewById(R.id.et_sign_name)).setText(name);
		((EditText) d.findViewById(R.id.et_sign_cellphone)).setText(phone);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return d;
	}

	private static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(toast()));
	}

	private static String dialed(Activity a, int sim) {
		TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(sim);
		a.findViewById(R.id.tvbtn_consult).performClick();
		Intent i = nextStarted(a);
		// A null intent means nothing was started, so the toast is returned instead; otherwise the
		// result is action and number, for example the dial action with a tel URI.
		return i == null ? toast() : i.getAction() + " " + i.getData();
	}

	@Test
	public void allCoursesLoadAndPageOnScroll() throws Exception {
		CourseListActivity a = courseList(new Intent());
		ListView lv = list(a);
		assertRows(lv, "1010,1001,1020,1032,1019,1031,1018,1030,1016,1017");
		lay(lv);
		assertEquals("钢琴初级周末班", text(lv.getChildAt(0), R.id.tv_title));
		scrollToEnd(lv);
		// 21 is two pages of ten plus the footer.
		waitFor(() -> lv.getAdapter().getCount() == 21);
		// Index 10 is the first course of the second page.
		assertEquals("1029", ((Course) lv.getAdapter().getItem(10)).getC_id());
	}

	@Test
	public void specialOffersListOnlyDiscountedCourses() throws Exception {
		ListView lv = list(courseList(new Intent().putExtra("course_type", "concessional")));
		assertRows(lv, "1001,1018,1030,1013,1027,1012,1007,1024,1006,1021");
		for (int i = 0; i < 10; i++) {
			// Every discounted course shows its original price in the price text.
			assertTrue(((Course) lv.getAdapter().getItem(i)).getPrice().contains("原价"));
		}
	}

	@Test
	@Config(shadows = LocationRefused.class)
	public void courseAndTrialListsLoadWhenLocatingFails() throws Exception {
		ListView courses = list(start(CourseListActivity.class, new Intent()));
		assertRows(courses, "1010,1001,1020,1032,1019,1031,1018,1030,1016,1017");
		ListView trials = list(start(TryListenInfoListActivity.class, new Intent()));
		assertRows(trials, "508,507,506,505,504,503,502,501");
	}

	@Test
	public void filtersCombineAndRelocatingReloads() throws Exception {
		CourseListActivity a = courseList(new Intent());
		ListView lv = list(a);
		// Applies sort, region and category one after another, and the list must reflect all three
		// together.
		pick(a, R.id.sort_layout, 1, -1);
		pick(a, R.id.region_layout, 0, -1);
		pick(a, R.id.category_layout, 1, 1);
		assertEquals("附近 英语 离我最近", texts(a, R.id.text_region, R.id.text_category, R.id.text_sort));
		assertRows(lv, "1002,1001,1027");
		locateAt(31.9555, 118.855);
		a.findViewById(R.id.relocation).performClick();
		// At the new fix only 1029 stays under the same filters, and the location line then reads
		// unknown.
		assertRows(lv, "1029");
		assertEquals("当前位置：未知", texts(a, R.id.current_location_text));
		// Region row 5 changes the result to 1027.
		pick(a, R.id.region_layout, 5, -1);
		assertRows(lv, "1027");
	}

	@Test
	public void courseDetailShowsTheServersCourse() throws Exception {
		assertEquals("钢琴初级周末班 ￥1900 秦淮少儿钢琴中心 228",
				texts(course("1010"), R.id.tv_title, R.id.tv_price, R.id.tv_school, R.id.tv_praises));
	}

	@Test
	public void starCollectsAndUncollectsCourse() throws Exception {
		logIn("13800000000", "123456");
		CourseDetailActivity a = course("1004");
		ImageView star = (ImageView) a.findViewById(R.id.imgv_collect);
		star.performClick();
		waitToast("收藏成功");
		assertEquals(R.drawable.icon_collected, shadowOf(star.getDrawable()).getCreatedFromResId());
		// The quoted id is looked for in the raw JSON of the collected list.
		assertTrue(api().getMyCollectedList(new RefreshInfo(), "course").getData().contains("\"1004\""));
		star.performClick();
		waitToast("已取消收藏");
		assertEquals(R.drawable.icon_collect, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertTrue(!api().getMyCollectedList(new RefreshInfo(), "course").getData().contains("\"1004\""));
	}

	@Test
	public void signUpIsStoredAndListedInMySignUps() throws Exception {
		logIn("13800000000", "123456");
		sign(course("1005"), "李四", "13900000001");
		waitToast("报名成功，学校将尽快联系您");
		assertTrue(api().getMySignedCourseList(new RefreshInfo()).getData().contains("\"1005\""));
	}

	@Test
	public void signUpNeedsLoginValidFieldsAndOnce() throws Exception {
		CourseDetailActivity a = course("1002");
		a.findViewById(R.id.tvbtn_sign).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		logIn("13800000000", "123456");
		// The first try fails on the empty name; confirm then reuses the same dialog.
		AlertDialog d = sign(a, "", "13900000001");
		assertEquals("请输入您的姓名", toast());
		confirm(d, "李四", "1390000");
		assertEquals("请输入11位手机号码", toast());
		// The dialog stays open after a failed check.
		assertTrue(d.isShowing());
		// The logged-in user's own name and phone, for a course this user is expected to have
		// signed up for already, so the server refuses.
		confirm(d, "张明", "13800000000");
		waitToast("您已报名该课程");
	}

	@Test
	public void consultDialsCourseTel() throws Exception {
		CourseDetailActivity a = course("1001");
		// With no SIM a toast is shown instead of dialling; with a ready SIM the course number is
		// dialled.
		assertEquals("抱歉，sim卡不可用！", dialed(a, TelephonyManager.SIM_STATE_ABSENT));
		assertEquals(Intent.ACTION_DIAL + " tel:025-81000000", dialed(a, TelephonyManager.SIM_STATE_READY));
	}

	@Test
	public void shareIconOpensCourseList() throws Exception {
		CourseDetailActivity a = course("1001");
		a.findViewById(R.id.imgv_share).performClick();
		assertEquals(CourseListActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void trialListLoadsAfterGpsDialogAndFilters() throws Exception {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Both providers are off, so the screen shows a dialog, and cancelling it must still load
		// the list.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		TryListenInfoListActivity a = start(TryListenInfoListActivity.class, new Intent());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ListView lv = list(a);
		waitFor(() -> lv.getAdapter().getCount() > 1);
		assertRows(lv, "508,507,506,505,504,503,502,501");
		pick(a, R.id.category_layout, 1, 1);
		assertRows(lv, "508,501");
		pick(a, R.id.region_layout, 1, -1);
		assertRows(lv, "501");
		lv.performItemClick(null, 0, 0);
		// Clicking the row passes the selected lesson bean to the detail screen.
		assertEquals("501", ((TryListenInfo) nextStarted(a).getSerializableExtra("trylisteninfo")).getT_id());
	}

	@Test
	public void trialDetailShowsTheServersLesson() throws Exception {
		assertEquals("钢琴 秦淮少儿钢琴中心 南京市秦淮区江东中路38号 75",
				texts(lesson("503"), R.id.tv_category, R.id.tv_school, R.id.tv_address, R.id.tv_views));
	}

	@Test
	public void trialBookingNeedsLoginAndIsListedInMyTrials() throws Exception {
		TryListenInfoDetailActivity a = lesson("502");
		a.findViewById(R.id.tvbtn_sign).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		logIn("13800000000", "123456");
		sign(a, "李四", "13900000001");
		waitToast("报名成功，请按时参加试听");
		// The lesson id must appear in the user's trial list on the server.
		assertTrue(api().getMySignedTryListenList(new RefreshInfo()).getData().contains("\"502\""));
	}

	@Test
	public void consultDialsLessonTel() throws Exception {
		assertEquals(Intent.ACTION_DIAL + " tel:025-81000131", dialed(lesson("502"), TelephonyManager.SIM_STATE_READY));
	}
}
