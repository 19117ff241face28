/*
 * Stand-in for the analytics service (cn.taldeno.app.analyse), which this project does not rebuild:
 * events are only logged.
 */
package cn.taldeno.app.analyse;

import android.content.Context;
import android.util.Log;

public class HouseAnalyse {
	private static final String TAG = "HouseAnalyse";

	/**
	 * 记录一次点击
	 */
	public static void onViewClick(Context context, String viewName, String pageName, Object extra) {
		Log.i(TAG, "click: " + viewName + " @ " + pageName + (extra == null ? "" : " " + extra));
	}
}
