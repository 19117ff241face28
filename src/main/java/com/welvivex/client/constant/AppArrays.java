/*
 * Shared static values: a default phone number, three dictionary keys, the label array for an edit
 * menu and a Context that any code can reach.
 */
package com.welvivex.client.constant;

import android.content.Context;

public class AppArrays {

	public static String default_tel = "400-000-0000";
	
	public final static String DICT_HOME_TYPE = "home_type";
	
	public final static String DICT_REGION = "house_region";
	
	public static final String DICT_BANK = "bank_list";
	
	public static Context context;
	
	public static String[] editMenu = new String[] {"删除"};
	
}
