/*
 * Integer request codes for the photo and GPS flows, and the string actions used to send and match
 * broadcasts between parts of the app. An action string has to be identical on the sending side
 * and the receiving side to match, so these values must not be changed in one place only.
 */
package com.welvivex.client.constant;

/**
 * Request codes and broadcast action strings.
 */
public class ActionCode {

	/**
	 * PHOTO_NONE is 0, which is distinct from the other request codes here (1, 12, 13 and 14).
	 */
	public static final int PHOTO_NONE = 0;
	
	public static final int PHOTO_CAMERA = 12;
	
	public static final int PHOTO_ALBUM = 13;
	
	public static final int PHOTO_RESULT  = 14;
	public static final int OPEN_GPS = 1;

	/**
	 * This is the platform's own boot-completed action, kept here with the app's actions so a
	 * receiver can match it in the same way.
	 */
	public static final String ACTION_SYS_BOOT = "android.intent.action.BOOT_COMPLETED";
	/**定位完成 */
	public static final String ACTION_LOCATION_FINISHED = "com.welvivex.action.LOCATION_FINISHED";
	public static final String ACTION_USER_REFRESH = "com.welvivex.action.refresh_user";
	public static final String ACTION_REFRESH_TAB = "com.welvivex.action.refresh_tab";

	public static final String ACTION_CHANGE_CITY = "com.welvivex.action.CHANGE_CITY";
	public static final String ACTION_HOUSE_DETAIL_REFRESH = "com.welvivex.action.refresh_house_detail";

	public static final String ACTION_TREND_REFRESH = "com.welvivex.action.refresh_trend";
	
	public static final String ACTION_CARD_LIST_REFRESH = "com.welvivex.action.refresh_card_list";
	public static final String ACTION_DAILY_LIST_REFRESH = "com.welvivex.action.refresh_daily_list";
	
	public static final String ACTION_REG_SUCCESS = "com.welvivex.action.reg_success";
	/**切换学校详情课程栏目弹出层 */
	public static final String ACTION_SCHOOL_DETAIL_CLASS_CATEGORY_CHANGED = "com.welvivex.action.SCHOOL_DETAIL_CLASS_CATEGORY_CHANGED";
	/**切换Tab */
	public static final String ACTION_CHANGE_TAB = "com.welvivex.action.CHANGE_TAB";
	
	/**
	 * Unlike the other app actions, this one has no .action segment, so receivers must use this
	 * exact string.
	 */
	public static final String ACTION_ALARM_BORADCAST = "com.welvivex.alarm";
	/**通知提醒界面刷新 */
	public static final String ACTION_ALARM_LIST_REFRESH = "com.welvivex.action.refresh_alarm_detail";
	public static final String ACTION_CUSTOMER_REFRESH = "com.welvivex.action.refresh_customer";
	/**
	 * This differs from ACTION_CUSTOMER_REFRESH only by the upper-case _DETAIL suffix, and
	 * matching is case-sensitive.
	 */
	public static final String ACTION_CUSTOMER_DETAIL_REFRESH = "com.welvivex.action.refresh_customer_DETAIL";
	}
