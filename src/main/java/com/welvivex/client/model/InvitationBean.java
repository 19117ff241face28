/*
 * Bean for an invitation: the invite code, a description text and an address, all strings with
 * getters only.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class InvitationBean extends BaseBean {

	private String invite_code;
	private String description;
	private String url;

	public String getInvite_code() {
		return invite_code;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}
}
