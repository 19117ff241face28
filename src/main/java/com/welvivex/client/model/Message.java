/*
 * Bean for one message with id, title, content, add time and a read flag; the flag is a string,
 * not a boolean.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class Message extends BaseBean {

	private String m_id;
	private String title;
	private String content;
	private String addtime;
	private String isread;

	public String getM_id() {
		return m_id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getIsread() {
		return isread;
	}
}
