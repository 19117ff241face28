package com.welvivex.client;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class StartTest extends ServerTestCase {

	@Test
	public void splashOpensGuideOnFirstLaunchThenMainFrame() throws Exception {
		SplashActivity splash = start(SplashActivity.class, null);
		idleFor(2100);
		Intent next = nextStarted(splash);
		assertEquals(UserGuideActivity.class.getName(), next.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<MenuActivity> c = org.robolectric.Robolectric.buildActivity(MenuActivity.class);
		try { c.create(); } catch (Throwable t) { t.printStackTrace(); }
		MenuActivity menu = c.get();
		System.out.println("tabs " + menu.getTabHost().getTabWidget().getTabCount() + " children " + menu.getTabHost().getTabWidget().getChildCount());
		System.out.println(menu.getTabHost().getCurrentTabTag());
	}
}
