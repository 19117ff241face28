/*
 * Process-wide helper that holds the application context and a config carrying the package name.
 * It also provides static log helpers that share one tag, and static paths for app files.
 */
package cn.taldeno.core.constant;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * 框架的日志, 分页大小和应用配置
 */
public class CorePreferences {

	private static final String TAG = "taldeno";

	/**
	 * 每页条数
	 */
	public static int avgpage = 10;

	private static CorePreferences instance;

	private Context context;
	private CoreConfig coreConfig;

	private CorePreferences(Context context) {
		this.context = context.getApplicationContext();
		this.coreConfig = new CoreConfig(this.context.getPackageName());
	}

	public static synchronized CorePreferences getInstance(Context context) {
		// A new instance replaces the old one when called with a different application context, so
		// the cached context always matches the latest caller's application.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new CorePreferences(context);
		}
		return instance;
	}

	public CoreConfig getCoreConfig() {
		return coreConfig;
	}

	/**
	 * 应用在外部存储上的目录 (应用启动后可用)
	 */
	public static String getAppSDPath() {
		// Static and read from the singleton, so getInstance must have run first; the
		// application's onCreate does that.
		File dir = instance.context.getExternalFilesDir(null);
		if (dir == null) {
			// getExternalFilesDir returns null when external storage is unavailable, so files fall
			// back to internal storage.
			dir = instance.context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 临时文件目录, 不带结尾的 "/"
	 */
	public static String getAppTmpSDPath() {
		File dir = new File(getAppSDPath(), "tmp");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static void ERROR(String msg) {
		// Concatenating with "" turns a null message into the text "null" instead of passing null
		// to Log.
		Log.e(TAG, "" + msg);
	}

	public static void ERROR(Throwable e) {
		Log.e(TAG, "" + e, e);
	}

	public static void ERROR(String msg, Throwable e) {
		Log.e(TAG, "" + msg, e);
	}

	public static void DEBUG(String msg) {
		Log.d(TAG, "" + msg);
	}

	public static class CoreConfig {
		private String appTag;

		CoreConfig(String appTag) {
			this.appTag = appTag;
		}

		/**
		 * 应用标识 (包名)
		 */
		public String getAppTag() {
			return appTag;
		}
	}
}
