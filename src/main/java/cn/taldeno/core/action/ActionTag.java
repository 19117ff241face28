/*
 * Holds the broadcast action that every base screen listens for and closes itself on.
 */
package cn.taldeno.core.action;

public class ActionTag {
	/**
	 * 退出登录/退出应用的广播, 基础界面收到后关闭
	 */
	public static final String INTENT_ACTION_LOGGED_OUT = "cn.taldeno.core.action.LOGGED_OUT";
}
