/*
 * Bean for one trial entry with id, category, school, address, views, detail and phone. All are
 * strings, so the list adapter tests school, address and views for emptiness rather than for zero.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class TryListenInfo extends BaseBean {

	private String t_id;
	private String category;
	private String school;
	private String address;
	private String views;
	private String detail;
	private String tel;

	public String getT_id() {
		return t_id;
	}

	public String getCategory() {
		return category;
	}

	public String getSchool() {
		return school;
	}

	public String getAddress() {
		return address;
	}

	public String getViews() {
		return views;
	}

	public String getDetail() {
		return detail;
	}

	public String getTel() {
		return tel;
	}
}
