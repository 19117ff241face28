/*
 * Stand-in for the push client library (cn.taldeno.apn.client), which this project does not rebuild:
 * it holds the settings the app gives and connects nowhere.
 */
package cn.taldeno.apn.client;

import android.content.Context;
import android.util.Log;

/**
 * 推送服务管理: keeps whether the service runs and what it was set to, and logs each call.
 */
public class PullServiceManager {
	private static final String TAG = "PullServiceManager";

	private final Context context;
	private final PullConfiguration configuration;
	private PullAccount account;
	private boolean started;
	private boolean notificationBroadCastenable = true;
	private boolean notificationEnable = true;

	public PullServiceManager(Context context, PullConfiguration configuration) {
		this.context = context;
		this.configuration = configuration;
		Log.i(TAG, "configured: " + configuration);
	}

	public void setAccount(PullAccount account) {
		this.account = account;
		Log.i(TAG, "account: " + account);
	}

	public void startService() {
		started = true;
		Log.i(TAG, "service started for " + context.getPackageName() + " (" + account + ")");
	}

	public void stopService() {
		started = false;
		Log.i(TAG, "service stopped");
	}

	public void setNotificationBroadCastenable(boolean enable) {
		notificationBroadCastenable = enable;
		Log.i(TAG, "notification broadcast: " + enable);
	}

	public void setNotificationEnable(boolean enable) {
		notificationEnable = enable;
		Log.i(TAG, "notification: " + enable);
	}
}
