/*
 * Accepts only exactly 11 digits beginning with 1, so spaces or a leading plus sign fail.
 */
package cn.taldeno.core.util;

import java.util.regex.Pattern;

public class RegexUtil {

	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	/**
	 * 11 位, 以 1 开头的手机号码
	 */
	public static boolean isMobileNumber(String text) {
		return text != null && MOBILE.matcher(text).matches();
	}
}
