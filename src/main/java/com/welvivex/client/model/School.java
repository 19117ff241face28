/*
 * Bean describing one school with name, title, thumbnail, praise count, address, metro and bus
 * stations, introduction, description, phone, coupon description, and collected and praised flags,
 * all strings. Only s_id and the two flags can be set afterwards.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class School extends BaseBean {

	private String s_id;
	private String name;
	private String title;
	private String thumb;
	private String praises;
	private String address;
	private String metro_station;
	private String bus_station;
	private String introduction;
	private String des;
	private String tel;
	private String iscollected;
	private String ispraised;
	private String coupon_description;

	public String getS_id() {
		return s_id;
	}

	public void setS_id(String s_id) {
		this.s_id = s_id;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}

	public String getPraises() {
		return praises;
	}

	public String getAddress() {
		return address;
	}

	public String getMetro_station() {
		return metro_station;
	}

	public String getBus_station() {
		return bus_station;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getDes() {
		return des;
	}

	public String getTel() {
		return tel;
	}

	public String getIscollected() {
		return iscollected;
	}

	/**
	 * The two flag setters change only this bean; nothing here sends the new value anywhere.
	 */
	public void setIscollected(String iscollected) {
		this.iscollected = iscollected;
	}

	public String getIspraised() {
		return ispraised;
	}

	public void setIspraised(String ispraised) {
		this.ispraised = ispraised;
	}

	public String getCoupon_description() {
		return coupon_description;
	}
}
