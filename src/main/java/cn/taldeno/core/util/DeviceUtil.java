/*
 * Reports whether location is available by checking that the GPS provider or the network provider
 * is enabled; either one is enough.
 */
package cn.taldeno.core.util;

import android.content.Context;
import android.location.LocationManager;

public class DeviceUtil {

	/**
	 * GPS 或网络定位已打开
	 */
	public static boolean isOpenLoaction(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
