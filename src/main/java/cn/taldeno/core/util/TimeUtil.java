/*
 * Uses the device's default time zone and locale.
 */
package cn.taldeno.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/**
	 * 今天的日期, yyyy-MM-dd
	 */
	public static String toDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
