/*
 * Fixed web addresses for pages the app shows. SHARE and REPORT_XIEYI end with an empty pid
 * parameter, so a project id is appended directly to them.
 */
package com.welvivex.client.constant;

public class Links {

	public static final String ABOUT = "http://www.edu-client.example/touch.php?c=about&c=about";
	/**
	 * 亲友帮推
	 */
	public static final String BRING = "http://www.edu-client.example/index.php?m=touch&c=rank&a=bring";
	/**
	 * 积分规则
	 */
	public static final String POINT = "http://www.edu-client.example/index.php?m=touch&c=rule&a=point";
	/**
	 * 贡献规则
	 */
	public static final String CREDIT = "http://www.edu-client.example/index.php?m=touch&c=rule&a=credit";
	
	/**
	 * 注册服务协议
	 */
	public static final String REG_XIEYI = "http://www.edu-client.example/touch.php?c=about&m=xieyi";
	
	/**
	 * 军团之约协议
	 */
	public static final String TEAM_INVITE = "http://www.edu-client.example/api.php?method=invite.inviteRule";
	
	/**
	 * The query string is already open with c=exam, so any further parameters appended to this
	 * prefix must start with an ampersand.
	 */
	public static final String EXAM_CALENDAR_PRE_URL = "http://m.edu-client.example/touch.php?c=exam";
	
	/**
	 * 分享
	 */
	public static final String SHARE = "http://www.edu-client.example/index.php?m=touch&c=share&a=project&pid=";
	
	/**
	 * 推荐协议
	 */
	public static final String REPORT_XIEYI = "http://www.edu-client.example/index.php?m=touch&c=xieyi&a=project&pid=";
	
	public static final String DONWLOAD = "http://www.edu-client.example/index.php?m=touch&c=download";
	
	private static final String COMMON_SERVER_IP_BASE_URL = "http://www.edu-client.example/";
	
	/**
	 * Holds only a scheme and a numeric host with no trailing slash, so any path appended to it
	 * must begin with a slash.
	 */
	public static final String TOUCH_BASE_URL = "http://203.0.113.37";	
	
}
