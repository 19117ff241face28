/*
 * Bean for one record holding a username, a nickname and an add time, all strings read through
 * getters.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class InvitationRecordModel extends BaseBean {

	private String u_username;
	private String u_nickname;
	private String addtime;

	public String getU_username() {
		return u_username;
	}

	public String getU_nickname() {
		return u_nickname;
	}

	public String getAddtime() {
		return addtime;
	}
}
