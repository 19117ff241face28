/*
 * Stand-in for the push client library (cn.taldeno.apn.client), which this project does not rebuild:
 * it logs the settings the app gives and connects nowhere.
 */
package cn.taldeno.apn.client;

import android.content.Context;
import android.util.Log;

/**
 * 推送服务管理: logs each call.
 */
public class PullServiceManager {
	private static final String TAG = "PullServiceManager";

	private final Context context;
	private PullAccount account;

	public PullServiceManager(Context context, PullConfiguration configuration) {
		this.context = context;
		Log.i(TAG, "configured: " + configuration);
	}

	public void setAccount(PullAccount account) {
		this.account = account;
		Log.i(TAG, "account: " + account);
	}

	public void startService() {
		Log.i(TAG, "service started for " + context.getPackageName() + " (" + account + ")");
	}

	public void stopService() {
		Log.i(TAG, "service stopped");
	}

	public void setNotificationBroadCastenable(boolean enable) {
		Log.i(TAG, "notification broadcast: " + enable);
	}

	public void setNotificationEnable(boolean enable) {
		Log.i(TAG, "notification: " + enable);
	}
}
