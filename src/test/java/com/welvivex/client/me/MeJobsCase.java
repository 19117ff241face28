/*
 * Base for the account-screen tests. Before each test it logs in with a fixed phone and password.
 * It then offers static helpers that read rows of pull-to-refresh lists, read and type into
 * fields, click a view and return the toast that follows, and follow a started intent into the
 * next activity. The hub helpers start the earnings home screen and click one of its entries, so a
 * test lands on the screen that entry opens.
 */
package com.welvivex.client.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.welvivex.client.ServerTestCase;
import com.welvivex.client.ui.me.MyEarnTuitionHomeActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Logged in as user 1; helpers to read list rows, fill fields and follow screens. */
public abstract class MeJobsCase extends ServerTestCase {

	@Before
	public void login() throws Exception {
		// Runs before every test, so subclasses begin with a logged-in user; a test that needs no
		// user clears it itself.
		logIn("13800000000", "123456");
	}

	static ListView list(Activity a, int id) {
		// The pull-to-refresh widget wraps the real ListView, and rows, adapters and item clicks
		// all go through that inner list.
		return ((PullToRefreshListView) a.findViewById(id)).getActureListView();
	}

	/** Rows without the list's footer. */
	static int rows(Activity a, int id) {
		// The count is taken from the adapter and one is subtracted, so an adapter count of 4
		// gives 3 rows.
		return list(a, id).getAdapter().getCount() - 1;
	}

	static View row(Activity a, int id, int i) {
		ListView lv = list(a, id);
		// Builds a fresh row view from the adapter instead of reading a laid-out child, so rows
		// that are not on screen can be read too.
		return lv.getAdapter().getView(i, null, lv);
	}

	static String cell(Activity a, int listId, int i, int textId) {
		return text(row(a, listId, i), textId);
	}

	static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Returns the toast right after the click, which suits checks that show their message at
		// once.
		return toast();
	}

	static void waitToast(final String t) throws Exception {
		waitFor(() -> t.equals(toast()));
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent i = nextStarted(from);
		// Fails at once if the click started a different screen, before an activity is started
		// from that intent.
		assertEquals(type.getName(), i.getComponent().getClassName());
		return start(type, i);
	}

	static Activity hub(int id) {
		Activity hub = start(MyEarnTuitionHomeActivity.class, null);
		// Clicking the entry leaves the started intent on the hub, where open or next reads it.
		hub.findViewById(id).performClick();
		return hub;
	}

	static <T extends Activity> T fromHub(int id, Class<T> type) {
		return open(hub(id), type);
	}

	static String next(Activity from) {
		return nextStarted(from).getComponent().getClassName();
	}

	static String balance() throws Exception {
		// Asks the server through the API each time, giving the value that the screens are
		// compared against.
		return app().getApi().getUserInfo("balance").getData().getBalance();
	}
}
