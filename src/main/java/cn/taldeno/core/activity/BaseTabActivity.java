/*
 * Base tab container. onCreate caches the application and registers the logged-out receiver before
 * calling the single preparedCreate hook, where subclasses add tabs through addTab. Unlike the
 * common base screen, it has no animations and no initView/initData steps.
 */
package cn.taldeno.core.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import cn.taldeno.core.application.BaseApplicationWithMapService;

@SuppressWarnings("deprecation")
public abstract class BaseTabActivity extends TabActivity {
	protected BaseApplicationWithMapService<?> mApplication;
	private LoggedOutReceiver loggedOutReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BaseApplicationWithMapService<?>) getApplication();
		loggedOutReceiver = new LoggedOutReceiver(this);
		loggedOutReceiver.register();
		preparedCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		loggedOutReceiver.unregister();
		super.onDestroy();
	}

	protected abstract void preparedCreate(Bundle savedInstanceState);

	public void addTab(String tag, View indicator, Intent content) {
		TabHost tabHost = getTabHost();
		// Each tab's content is an Intent, so every tab hosts its own activity; this is why
		// BaseMenuActivity hands back presses to its parent.
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(content));
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
}
