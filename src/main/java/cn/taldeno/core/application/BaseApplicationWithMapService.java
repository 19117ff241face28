/*
 * Application base shared by all screens. onCreate sets up the config singleton, preference access
 * and the cache service before the subclass hook runs, and onTerminate runs the cancel and destroy
 * hooks. It lazily creates one API object and holds the last location that callers set. It also
 * reads display metrics, stores three on/off settings in shared preferences, and can wipe the
 * app's external file directory.
 */
package cn.taldeno.core.application;

import android.app.Application;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.http.HttpAPIAdapter;
import cn.taldeno.core.util.ImageLoader;
import cn.taldeno.core.util.PackageUtil;
import cn.taldeno.core.util.store.CacheDBService;
import cn.taldeno.core.util.store.SharedPreferencesUtil;

import java.io.File;

/**
 * 应用基类: 偏好存储, 缓存, 接口对象, 位置, 屏幕尺寸和应用设置
 */
public abstract class BaseApplicationWithMapService<T extends HttpAPIAdapter> extends Application {

	private static final String PREFERENCE_FIRST = "core_is_first";
	private static final String PREFERENCE_PUSH = "core_enable_push";
	private static final String PREFERENCE_IMG = "core_enable_img";

	protected SharedPreferencesUtil sharedPrefsUtil;
	private CacheDBService cacheService;
	private T api;
	private Location location;

	public BaseApplicationWithMapService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come first: CorePreferences.getAppSDPath, which cleanAllFile uses, reads the
		// instance created here.
		CorePreferences.getInstance(this);
		sharedPrefsUtil = new SharedPreferencesUtil(this);
		cacheService = new CacheDBService(this);
		// The subclass hook runs last, so it can already use getCacheService and the preference
		// helpers.
		onAppCreate();
	}

	@Override
	public void onTerminate() {
		onAppCancel();
		onAppDestory();
		super.onTerminate();
	}

	protected abstract void onAppCreate();

	protected abstract void onAppDestory();

	public abstract void onAppCancel();

	/**
	 * 创建接口对象, 只调用一次
	 */
	protected abstract T instanceApi();

	/**
	 * Synchronized so that two threads calling at once still share the single instance from
	 * instanceApi.
	 */
	public synchronized T getApi() {
		if (api == null) {
			api = instanceApi();
		}
		return api;
	}

	public CacheDBService getCacheService() {
		return cacheService;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	/**
	 * 当前位置所在的城市, 没有位置时为 null
	 */
	public String getCityName() {
		if (location == null) {
			return null;
		}
		// The city is read from the location's extras under the key "city"; a location without
		// extras gives null.
		Bundle extras = location.getExtras();
		return extras == null ? null : extras.getString("city");
	}

	/**
	 * 版本名 (versionName)
	 */
	public String getVersion() {
		return PackageUtil.getVersion(this);
	}

	/**
	 * 设备号 (ANDROID_ID), 没有时为空串: 调用方把它直接放进请求参数
	 */
	public String getDeviceId_2() {
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public float getDensity() {
		return getResources().getDisplayMetrics().density;
	}

	/**
	 * 是否首次启动
	 */
	public boolean isFirst() {
		// All three settings default to true when never written, so a fresh install counts as a
		// first launch with push and images on.
		return sharedPrefsUtil.getSharedPreferences().getBoolean(PREFERENCE_FIRST, true);
	}

	public void setIsFirst(boolean first) {
		// commit writes synchronously and returns only after the preference file is saved.
		sharedPrefsUtil.getSharedPreferences().edit().putBoolean(PREFERENCE_FIRST, first).commit();
	}

	public boolean isEnablePushNotification() {
		return sharedPrefsUtil.getSharedPreferences().getBoolean(PREFERENCE_PUSH, true);
	}

	public void enablePushNotification(boolean enable) {
		sharedPrefsUtil.getSharedPreferences().edit().putBoolean(PREFERENCE_PUSH, enable).commit();
	}

	/**
	 * 是否加载网络图片
	 */
	public boolean isEnableImg() {
		return sharedPrefsUtil.getSharedPreferences().getBoolean(PREFERENCE_IMG, true);
	}

	public void enableImg(boolean enable) {
		sharedPrefsUtil.getSharedPreferences().edit().putBoolean(PREFERENCE_IMG, enable).commit();
	}

	/**
	 * 删除应用在外部存储目录下的所有文件
	 */
	public void cleanAllFile() {
		File[] files = new File(CorePreferences.getAppSDPath()).listFiles();
		if (files != null) {
			for (File file : files) {
				delete(file);
			}
		}
	}

	/**
	 * Depth first: children are deleted before their directory, because File.delete fails on a
	 * non-empty directory. For a plain file listFiles returns null, so only the file itself is
	 * removed.
	 */
	private void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * 图片缓存
	 */
	public ImageLoader getDiskCache() {
		return ImageLoader.getInstance(this);
	}
}
