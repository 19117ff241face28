/*
 * Ties a receiver to one activity. register subscribes it to the logged-out action, and any
 * matching broadcast finishes that activity. unregister must be called before the activity is
 * destroyed.
 */
package cn.taldeno.core.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.taldeno.core.action.ActionTag;

/**
 * 收到退出登录广播时关闭所在的Activity
 */
class LoggedOutReceiver extends BroadcastReceiver {
	private final Activity activity;

	LoggedOutReceiver(Activity activity) {
		this.activity = activity;
	}

	void register() {
		activity.registerReceiver(this, new IntentFilter(ActionTag.INTENT_ACTION_LOGGED_OUT));
	}

	void unregister() {
		activity.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
