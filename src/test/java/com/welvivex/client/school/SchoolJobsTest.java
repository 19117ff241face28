/*
 * Exercises the school screens against the test server: list loading after a location fix, paging
 * and pull-to-refresh, the filter popups, relocating, the detail screen's tabs, praise, collect,
 * consult and dialling, the teacher grid and the brand gallery. Rows are compared as a
 * space-joined string of school ids, so one assertion checks both which schools came back and
 * their order. A location is set with locateAt before a list starts. Private fields are read by
 * reflection to reach the geocoder that turns a fix into an address.
 */
package com.welvivex.client.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.sun.net.httpserver.HttpServer;
import com.welvivex.client.LoginActivity;
import com.welvivex.client.R;
import com.welvivex.client.ServerTestCase;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.fragment.SchoolDetailClassCoursesFragment;
import com.welvivex.client.model.Course;
import com.welvivex.client.model.School;
import com.welvivex.client.ui.course.CourseDetailActivity;
import com.welvivex.client.ui.course.CourseListActivity;
import com.welvivex.client.ui.school.BrandSchoolActivity;
import com.welvivex.client.ui.school.SchoolDetailActivity;
import com.welvivex.client.ui.school.SchoolListActivity;
import com.welvivex.client.ui.school.TeacherDetailActivity;

import eduapi.EduApiServer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SchoolJobsTest extends ServerTestCase {
	/**
	 * The ids of the first ten schools, in the default order, after locating at the coordinates
	 * openList uses.
	 */
	static final String PAGE1 = "108 101 124 112 123 111 110 122 109 121";

	static LocationManager lm() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getActureListView();
	}

	static String ids(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// Items that are not School objects add nothing, so the string holds school ids only.
			sb.append(o instanceof School ? ((School) o).getS_id() + " " : "");
		}
		// trim drops the space left after the last id; an empty list gives "".
		return sb.toString().trim();
	}

	static void rows(ListView lv, String want) throws Exception {
		try {
			waitFor(() -> ids(lv).equals(want));
		} catch (AssertionError e) {
			// When waitFor gives up with an AssertionError, the comparison is repeated with
			// assertEquals so the failure reports the expected and the actual ids.
			assertEquals(want, ids(lv));
		}
	}

	static SchoolListActivity openList() throws Exception {
		// The fix is set before the activity starts, and these coordinates are the ones that yield
		// PAGE1.
		locateAt(32.03, 118.78);
		SchoolListActivity a = start(SchoolListActivity.class, null);
		rows(list(a), PAGE1);
		return a;
	}

	static void pick(Activity a, int header, int... rows) {
		a.findViewById(header).performClick();
		// Each filter header opens a popup window, and the latest one is the popup just opened.
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		((ListView) popup.findViewById(R.id.lv_first)).performItemClick(null, rows[0], 0);
		// The first index picks a row in the first column; a second index, when given, picks a row
		// in the second column.
		if (rows.length > 1) {
			((ListView) popup.findViewById(R.id.lv_second)).performItemClick(null, rows[1], 0);
		}
	}

	static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 1 },
				{ MotionEvent.ACTION_MOVE, 2 }, { MotionEvent.ACTION_UP, 2 } }) {
			// Sends a down, two moves and an up at x 100, all with one timestamp, with y going
			// halfway and then the whole way: for a drag from 10 to 400, y is 10, 205, 400, 400.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, fromY + (toY - fromY) * e[1] / 2, 0));
		}
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own class, so the field must be declared
		// there and not in a superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static SchoolDetailActivity detail(String sid) throws Exception {
		School s = new School();
		s.setS_id(sid);
		// Only the id is set; detail waits until the name view is filled before returning.
		SchoolDetailActivity a = start(SchoolDetailActivity.class, new Intent().putExtra("school", s));
		waitFor(() -> !text(a.getWindow().getDecorView(), R.id.tv_name).isEmpty());
		return a;
	}

	static HttpApi api() {
		return app().getApi();
	}

	static void tap(Activity a, int id) throws Exception {
		// Counts toasts before the click, so the wait ends only on a new toast and not on one
		// shown earlier.
		int before = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > before);
	}

	static void type(Activity a, String name, String tel, String content) {
		((EditText) a.findViewById(R.id.et_name)).setText(name);
		((EditText) a.findViewById(R.id.et_cellphone)).setText(tel);
		((EditText) a.findViewById(R.id.et_content)).setText(content);
	}

	@Test
	public void listLoadsAfterLocatingAndPages() throws Exception {
		SchoolListActivity a = openList();
		ListView lv = list(a);
		// Selects the tenth row and then reports the idle scroll state 0 to the list's listener,
		// which makes the second page load.
		lv.setSelection(9);
		idleFor(50);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, 0);
		// The second page of ten is appended after the first.
		rows(lv, PAGE1 + " 120 119 107 118 106 117 105 116 104 115");
		lv.setSelection(0);
		idleFor(50);
		// A pull down from the top refreshes the list back to the first page only.
		drag(a.findViewById(R.id.list), 10, 400);
		rows(lv, PAGE1);
	}

	@Test
	public void gpsOffDialogCancelStillLoadsList() throws Exception {
		// With GPS off the screen shows a dialog, and cancelling it must still load the list.
		shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		SchoolListActivity a = start(SchoolListActivity.class, null);
		idleFor(50);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		rows(list(a), PAGE1);
	}

	@Test
	@Config(shadows = LocationRefused.class)
	public void listLoadsWhenLocatingFails() throws Exception {
		SchoolListActivity a = start(SchoolListActivity.class, null);
		rows(list(a), PAGE1);
		// The rows load while the location line shows the failure text.
		assertEquals("当前位置：定位失败请检查设置稍后重试!", text(a.getWindow().getDecorView(), R.id.current_location_text));
	}

	@Test
	public void filtersReloadTheList() throws Exception {
		SchoolListActivity a = openList();
		// Each pick narrows or reorders the list: category first, then sort row 2, which reverses
		// the three rows, then two region rows that each leave fewer schools.
		pick(a, R.id.category_layout, 1, 1);
		rows(list(a), "101 121 119");
		pick(a, R.id.sort_layout, 2);
		rows(list(a), "119 121 101");
		pick(a, R.id.region_layout, 0);
		rows(list(a), "119 101");
		pick(a, R.id.region_layout, 2);
		rows(list(a), "101");
		View d = a.getWindow().getDecorView();
		// The three header labels show the last choices, joined with no separator.
		assertEquals("玄武区英语人气最高", text(d, R.id.text_region) + text(d, R.id.text_category) + text(d, R.id.text_sort));
	}

	@Test
	public void relocateShowsAddressAndReloads() throws Exception {
		SchoolListActivity a = openList();
		pick(a, R.id.sort_layout, 1);
		// Sort row 1 gives an order that starts with 105 and 101 at the first fix.
		waitFor(() -> ids(list(a)).startsWith("105 101 "));
		Address addr = new Address(Locale.CHINA);
		addr.setAddressLine(0, "南京市江宁区双龙大道");
		// Reaches the geocoder inside the activity's myLocation field and sets the address it
		// returns on the next lookup.
		shadowOf((Geocoder) field(field(a, "myLocation"), "geocoder")).setFromLocation(Arrays.asList(addr));
		// The new coordinates change the nearest-first order, so the reloaded list starts with
		// 107.
		locateAt(31.9355, 118.8525);
		a.findViewById(R.id.relocation).performClick();
		waitFor(() -> ids(list(a)).startsWith("107 "));
		assertEquals("当前位置：南京市江宁区双龙大道", text(a.getWindow().getDecorView(), R.id.current_location_text));
	}

	@Test
	public void detailShowsPicturesHomeAndIntroduction() throws Exception {
		SchoolListActivity list = openList();
		list(list).performItemClick(null, 0, 0);
		// Starts the detail screen from the intent the row click produced, so it gets exactly the
		// school extra the list passed.
		SchoolDetailActivity a = start(SchoolDetailActivity.class, nextStarted(list));
		View d = a.getWindow().getDecorView();
		waitFor(() -> ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount() == 2
				&& !text(d, R.id.tv_name).isEmpty());
		assertEquals("玄武博学辅导中心|43|南京市玄武区北京东路59号|地铁玄武门站4号口|玄武门公交站|点赞", text(d, R.id.tv_name) + "|"
				+ text(d, R.id.tv_praises) + "|" + text(d, R.id.tv_address) + "|" + text(d, R.id.tv_metro) + "|"
				+ text(d, R.id.tv_bus) + "|" + text(d, R.id.tvbtn_praise));
		((ViewPager) a.findViewById(R.id.pager_re)).setCurrentItem(1);
		assertTrue(text(d, R.id.tv_introduction).startsWith("玄武博学辅导中心专注小学、初中教学"));
	}

	@Test
	public void coursesTabGroupsFiltersAndOpensCourse() throws Exception {
		SchoolDetailActivity a = detail("108");
		ExpandableListView el = (ExpandableListView) a.findViewById(R.id.list);
		waitFor(() -> el.getExpandableListAdapter().getGroupCount() == 2);
		a.findViewById(R.id.bt_filter).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// The filter dialog offers three entries, and the third leaves one group.
		assertEquals(3, dlg.getListView().getCount());
		shadowOf(dlg).clickOnItem(2);
		assertEquals(1, el.getExpandableListAdapter().getGroupCount());
		// Flat position 1 is expected to be course 1016, which the started intent carries.
		el.performItemClick(null, 1, 0);
		Intent next = nextStarted(a);
		assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1016", ((Course) next.getSerializableExtra("course")).getC_id());
	}

	@Test
	public void detailFillsItsTabsAndCoursesAgainAfterRecreation() throws Exception {
		School s = new School();
		s.setS_id("108");
		ActivityController<SchoolDetailActivity> c = Robolectric.buildActivity(SchoolDetailActivity.class,
				new Intent().putExtra("school", s)).setup();
		waitFor(() -> !text(c.get().getWindow().getDecorView(), R.id.tv_name).isEmpty());
		// recreate destroys the activity and builds a new one; the new instance must fill its
		// header, introduction and course groups again.
		c.recreate();
		View d = c.get().getWindow().getDecorView();
		waitFor(() -> !text(d, R.id.tv_name).isEmpty() && !text(d, R.id.tv_introduction).isEmpty());
		ExpandableListView el = (ExpandableListView) c.get().findViewById(R.id.list);
		waitFor(() -> el.getExpandableListAdapter().getGroupCount() == 2);
	}

	@Test
	public void courseCategoriesAreListedOnceWhenTheTabViewIsMadeAgain() throws Exception {
		// A bare host activity holds the fragment alone, apart from SchoolDetailActivity.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SchoolDetailClassCoursesFragment f = SchoolDetailClassCoursesFragment.newInstance("108");
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		waitFor(() -> f.getView().findViewById(R.id.bt_filter).hasOnClickListeners());
		// Detaching and attaching destroys the fragment's view and makes it again on the same
		// fragment instance, so the view setup runs a second time.
		host.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
		host.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
		waitFor(() -> f.getView().findViewById(R.id.bt_filter).hasOnClickListeners());
		f.getView().findViewById(R.id.bt_filter).performClick();
		// Still three entries after the second view setup, not a doubled list.
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}

	@Test
	public void teacherGridOpensTeacherDetail() throws Exception {
		SchoolDetailActivity a = detail("101");
		GridView grid = (GridView) a.findViewById(R.id.grid);
		// School 101 is expected to show two teachers; position 1 is the second one.
		waitFor(() -> grid.getCount() == 2);
		grid.performItemClick(null, 1, 0);
		TeacherDetailActivity t = start(TeacherDetailActivity.class, nextStarted(a));
		View d = t.getWindow().getDecorView();
		waitFor(() -> !text(d, R.id.tv_name).isEmpty());
		assertEquals("陈老师|英语教师，名校硕士毕业|陈老师教学认真负责，深受学员喜爱。", text(d, R.id.tv_name) + "|"
				+ text(d, R.id.tv_qualification) + "|" + text(d, R.id.tv_introduction).trim());
	}

	@Test
	public void consultIsSubmittedAndFormClears() throws Exception {
		logIn("13800000000", "123456");
		SchoolDetailActivity a = detail("102");
		type(a, "李雷", "13912345678", "周末有课吗");
		tap(a, R.id.tvbtn_submit);
		assertEquals("咨询已提交，学校将尽快联系您", toast());
		// The content field is emptied after a successful submit.
		assertEquals("", text(a.getWindow().getDecorView(), R.id.et_content));
	}

	@Test
	public void consultFormRefusesEmptyFieldsAndNeedsLogin() throws Exception {
		SchoolDetailActivity a = detail("102");
		type(a, "", "13912345678", "周末有课吗");
		a.findViewById(R.id.tvbtn_submit).performClick();
		// The checks run in order: empty name, then empty content, and only when both pass is a
		// logged-out user sent to login.
		assertEquals("请输入您的姓名", toast());
		type(a, "李雷", "13912345678", "");
		a.findViewById(R.id.tvbtn_submit).performClick();
		assertEquals("请输入您要咨询的内容", toast());
		type(a, "李雷", "13912345678", "周末有课吗");
		a.findViewById(R.id.tvbtn_submit).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void praiseCountsOncePerUser() throws Exception {
		logIn("13800000000", "123456");
		SchoolDetailActivity a = detail("104");
		tap(a, R.id.tvbtn_praise);
		// The toast and the button label are joined so one assertion checks both.
		assertEquals("点赞成功|已赞", toast() + "|" + text(a.getWindow().getDecorView(), R.id.tvbtn_praise));
		tap(a, R.id.tvbtn_praise);
		assertEquals("您已经赞过了", toast());
		// Reopening the school shows the count from the server, which counts this user's single
		// praise once.
		assertEquals("108", text(detail("104").getWindow().getDecorView(), R.id.tv_praises));
	}

	@Test
	public void collectTogglesStarAndCollection() throws Exception {
		logIn("13800000000", "123456");
		SchoolDetailActivity a = detail("105");
		ImageView star = (ImageView) a.findViewById(R.id.imgv_collect);
		tap(a, R.id.imgv_collect);
		assertEquals(R.drawable.icon_collected, shadowOf(star.getDrawable()).getCreatedFromResId());
		// Checks the raw JSON text of the collected list for this school's id entry.
		assertTrue(api().getMyCollectedList(new RefreshInfo(), "school").getData().contains("\"s_id\":\"105\""));
		tap(a, R.id.imgv_collect);
		assertEquals(R.drawable.icon_collect, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertTrue(!api().getMyCollectedList(new RefreshInfo(), "school").getData().contains("\"s_id\":\"105\""));
	}

	@Test
	public void praiseAndCollectNeedLogin() throws Exception {
		SchoolDetailActivity a = detail("104");
		a.findViewById(R.id.tvbtn_praise).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		a.findViewById(R.id.imgv_collect).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void consultButtonDialsSchoolTel() throws Exception {
		SchoolDetailActivity a = detail("108");
		a.findViewById(R.id.tvbtn_consult).performClick();
		Intent dial = nextStarted(a);
		// Joins action and data so one assertion checks both the dial action and the number.
		assertEquals(Intent.ACTION_DIAL + " tel:025-81000917", dial.getAction() + " " + dial.getDataString());
	}

	@Test
	public void shareIconOpensCourseList() throws Exception {
		SchoolDetailActivity a = detail("108");
		a.findViewById(R.id.imgv_share).performClick();
		assertEquals(CourseListActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void brandGalleryShowsSelectedSchoolAndEnters() throws Exception {
		BrandSchoolActivity a = start(BrandSchoolActivity.class, null);
		View d = a.getWindow().getDecorView();
		waitFor(() -> !text(d, R.id.tv_name).isEmpty());
		((Gallery) a.findViewById(R.id.Gallery01)).setSelection(3);
		// Gives the gallery's selection handling time to update the text fields for item 3.
		idleFor(50);
		assertEquals("秦淮少儿钢琴中心|人气值：136|秦淮少儿钢琴中心：钢琴品牌课程。", text(d, R.id.tv_name) + "|"
				+ text(d, R.id.tv_popularity) + "|" + text(d, R.id.tv_introduction).trim());
		a.findViewById(R.id.enter_school).performClick();
		// The enter button passes the selected school, whose id must be 105.
		assertEquals("105", ((School) nextStarted(a).getSerializableExtra("school")).getS_id());
	}

	@Test
	public void brandPageStaysEmptyWhenTheServerRefuses() throws Exception {
		// Starts a temporary server that answers every request with a refusing result.
		HttpServer refusing = answerAll("{\"result\":0,\"msg\":\"系统繁忙\"}");
		try {
			BrandSchoolActivity a = start(BrandSchoolActivity.class, null);
			final boolean[] after = { false };
			// An empty marker task queued after the screen starts; AsyncTask runs its default
			// tasks one at a time, so when its onPostExecute runs, tasks queued before it have
			// finished.
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... v) {
					return null;
				}

				protected void onPostExecute(Void v) {
					after[0] = true;
				}
			}.execute();
			waitFor(() -> after[0]);
			assertEquals("", text(a.getWindow().getDecorView(), R.id.tv_name));
		} finally {
			refusing.stop(0);
			// Stops the refusing server, then starts a fresh EduApiServer and stores it in server,
			// so later tests use the normal one.
			server = EduApiServer.start(80);
		}
	}
}
