/*
 * Gets a device location from the platform LocationManager and can reverse-geocode it. locate
 * prefers the newest last-known fix from any enabled provider when it is under two minutes old.
 * Otherwise it asks the best enabled provider for the requested accuracy for one update, waits up
 * to the timeout, and falls back to the older fix. The result is copied, and the copy gets an
 * extras Bundle, which fillAddress fills with city and addr on request. A SecurityException from
 * missing permission is logged and treated as no fix.
 */
package cn.taldeno.core.util.lbs;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;

import cn.taldeno.core.constant.CorePreferences;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 定位 (阻塞调用, 在后台线程中使用).<br />
 * 得到位置时, 其 extras 中 "city" 为城市名, "addr" 为地址 (由 Geocoder 解析); 定位失败返回 null.
 */
public class MyLocation {

	private static final long DEFAULT_TIMEOUT = 10 * 1000L;
	/**
	 * 不超过此时长的最近位置直接使用
	 */
	private static final long LAST_KNOWN_MAX_AGE = 2 * 60 * 1000L;

	private Context context;
	private Geocoder geocoder;

	public MyLocation(Context context) {
		this.context = context;
		this.geocoder = new Geocoder(context);
	}

	/**
	 * @param accuracy Criteria.ACCURACY_FINE 或 Criteria.ACCURACY_COARSE
	 * @param needAddress 是否解析城市和地址
	 */
	public Location getLocation(int accuracy, boolean needAddress) {
		return locate(accuracy, DEFAULT_TIMEOUT, needAddress);
	}

	/**
	 * @param needAddress 是否解析城市和地址
	 * @param timeout 等待定位的毫秒数
	 * @param openGps 是否使用 GPS (否则只用网络定位)
	 */
	public Location getLocationByBaiduLocApi(boolean needAddress, long timeout, boolean openGps) {
		// openGps selects fine accuracy and otherwise coarse; the rest follows the same path as
		// getLocation.
		return locate(openGps ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE, timeout, needAddress);
	}

	private Location locate(int accuracy, long timeout, boolean needAddress) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			Location last = lastKnown(lm);
			// E.g. a fix taken 90 seconds ago is returned at once, while one from 3 minutes ago
			// triggers a fresh request.
			if (last != null && System.currentTimeMillis() - last.getTime() < LAST_KNOWN_MAX_AGE) {
				location = last;
			} else {
				Criteria criteria = new Criteria();
				criteria.setAccuracy(accuracy);
				// With enabledOnly set to true, a provider switched off in settings is never
				// chosen; null means none fits, and the request is skipped.
				String provider = lm.getBestProvider(criteria, true);
				if (provider != null) {
					location = requestSingle(lm, provider, timeout);
				}
				if (location == null) {
					location = last;
				}
			}
		} catch (SecurityException e) {
			CorePreferences.ERROR(e);
		}
		if (location == null) {
			return null;
		}
		location = new Location(location);
		Bundle extras = location.getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		if (needAddress) {
			fillAddress(location, extras);
		}
		location.setExtras(extras);
		return location;
	}

	/**
	 * Returns the newest fix by timestamp across all enabled providers, or null when none has one.
	 */
	private Location lastKnown(LocationManager lm) {
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		return best;
	}

	@SuppressWarnings("deprecation")
	private Location requestSingle(LocationManager lm, String provider, long timeout) {
		// The one-element array and the latch let the listener on the HandlerThread pass its fix
		// to this waiting thread; countDown makes the write visible once await returns.
		final Location[] result = new Location[1];
		final CountDownLatch latch = new CountDownLatch(1);
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				result[0] = location;
				latch.countDown();
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		// A dedicated looper thread delivers the callback, so the method works from a background
		// thread that has no looper.
		HandlerThread thread = new HandlerThread("MyLocation");
		thread.start();
		try {
			lm.requestSingleUpdate(provider, listener, thread.getLooper());
			// Waits at most timeout milliseconds; on timeout the method returns whatever result[0]
			// holds, normally null.
			latch.await(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see the interruption.
			Thread.currentThread().interrupt();
		} finally {
			// Runs on every path, including timeout and interruption, so the listener is removed
			// and the thread ends.
			lm.removeUpdates(listener);
			thread.quit();
		}
		return result[0];
	}

	private void fillAddress(Location location, Bundle extras) {
		if (!Geocoder.isPresent()) {
			return;
		}
		try {
			@SuppressWarnings("deprecation")
			List<Address> list = geocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				Address address = list.get(0);
				// Locality falls back to the admin area when the geocoder gives no city.
				extras.putString("city", address.getLocality() != null ? address.getLocality()
						: address.getAdminArea());
				// addr is the first address line, or null when the Address has none.
				extras.putString("addr", address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0)
						: null);
			}
		} catch (IOException e) {
			CorePreferences.ERROR(e);
		}
	}
}
