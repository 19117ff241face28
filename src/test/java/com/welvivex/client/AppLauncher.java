/*
 * follow starts the activity an intent names and lets it run, then prints its class name and
 * visible texts. It then takes the next intent that screen started, and stops when a screen starts
 * none. The guide screen is paged through, each page is printed, and the begin button on its last
 * page is pressed to move on. launch fixes the location the app sees, then runs this twice with
 * the same launcher intent so both launch paths are printed.
 */
package com.welvivex.client;


import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Starts the app as its host does, from the launcher activity of the manifest, on a first launch and on the
 * next one, and prints each screen it reaches with the texts on it. The README's start command runs it; the
 * test run leaves it out (its name does not end in Test).
 */
public class AppLauncher extends ServerTestCase {

	@Test
	public void launch() throws Exception {
		locateAt(32.06, 118.79);
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		System.out.println("======== 首次启动");
		follow(launcher);
		System.out.println("======== 再次启动");
		follow(launcher);
	}

	private static void follow(Intent intent) throws Exception {
		while (intent != null) {
			Activity screen = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent);
			// Waits three seconds of real time for background work, then idleFor(2000) lets the
			// screen's timed steps fire before its texts are read.
			final long until = System.currentTimeMillis() + 3000;
			waitFor(() -> System.currentTimeMillis() > until);
			idleFor(2000);
			System.out.println("-------- " + screen.getClass().getSimpleName());
			if (screen instanceof UserGuideActivity) {
				ViewPager pages = (ViewPager) screen.findViewById(R.id.vp_home);
				for (int i = 0; i < pages.getAdapter().getCount(); i++) {
					pages.setCurrentItem(i);
					idleFor(500);
					System.out.println("page " + (i + 1) + ": " + texts(page(pages, i)));
				}
				// Pressing begin on the last page is what starts the next screen.
				page(pages, pages.getAdapter().getCount() - 1).findViewById(R.id.btn_begin).performClick();
			} else {
				System.out.println(texts(screen.getWindow().getDecorView()));
			}
			// null when the screen started nothing, which ends the loop.
			intent = nextStarted(screen);
		}
	}

	private static View page(ViewPager pages, int index) {
		return ((FragmentPagerAdapter) pages.getAdapter()).getItem(index).getView();
	}

	/**
	 * Depth-first list of non-empty texts, where an invisible view hides its whole subtree; for
	 * example, a GONE layout holding two labels adds nothing.
	 */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
