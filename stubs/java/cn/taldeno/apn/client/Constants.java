/*
 * Stand-in for the push client library (cn.taldeno.apn.client), which this project does not rebuild:
 * it holds the settings the app gives and connects nowhere.
 */
package cn.taldeno.apn.client;

import android.content.Context;

public class Constants {

	/**
	 * The broadcast action that tells the push service its account changed.
	 */
	public static String getActionPullaccountChange(Context context) {
		return context.getPackageName() + ".ACTION_PULLACCOUNT_CHANGE";
	}
}
