/*
 * Robolectric shadows for the tab classes, letting the real framework code run where Robolectric
 * would otherwise only record calls. RealTabSpec and RealTabActivity declare @Implements but
 * replace no methods, so the real methods run. TabActivityManager replaces LocalActivityManager:
 * startActivity creates each tab's activity once per tab id through an ActivityController, caches
 * it and returns its window, while getCurrentActivity and getActivity read that same state.
 */
package com.welvivex.client;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets the real TabHost, TabSpec and TabActivity run in place of Robolectric's recording shadows, so that
 * MenuActivity's tabs hold their indicator views as on a device; the tab activities, which a device starts
 * through its ActivityThread, are started by Robolectric (the app's host here) and their windows embedded.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * The body is empty, so no method is replaced and the real TabSpec code runs.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * Empty for the same reason; only the ActivityGroup behaviour of the superclass shadow
	 * applies.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivityManager {
		@RealObject
		private LocalActivityManager real;
		/**
		 * Keyed by tab id and never cleared, so returning to a tab gives back the same instance in
		 * its resumed state.
		 */
		private final Map<String, Activity> activities = new HashMap<String, Activity>();
		/**
		 * The activity last returned by startActivity; null before any tab has been shown.
		 */
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			current = activities.get(id);
			if (current == null) {
				// The class is resolved from the intent's component, so tab intents must name an
				// explicit component.
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
				// The parent is read from LocalActivityManager's private mParent field so that the
				// tab activity's getParent() returns the hosting TabActivity.
				Shadows.shadowOf(controller.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
				// The whole lifecycle runs up to resumed before the window is handed back for
				// embedding.
				current = controller.create().start().postCreate(null).resume().get();
				activities.put(id, current);
			}
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return activities.get(id);
		}
	}
}
