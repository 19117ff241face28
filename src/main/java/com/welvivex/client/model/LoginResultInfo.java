/*
 * Reply of a login call: a numeric result, a message, and the logged-in User as data.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class LoginResultInfo extends BaseBean {

	private int result;
	private String msg;
	private User data;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public User getData() {
		return data;
	}
}
