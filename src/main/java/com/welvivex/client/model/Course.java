/*
 * Bean describing one course with title, thumbnail, hours, price, distance, views, address, start
 * date, level, school, description and phone, all held as strings. Only c_id and iscollected can
 * be changed after the bean is filled.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class Course extends BaseBean {

	private String c_id;
	private String title;
	private String thumb;
	private String class_hours;
	private String price;
	private String distance;
	private String views;
	private String address;
	/**
	 * is_ad and iscollected are flags held as strings, so any check on them compares text rather
	 * than a boolean.
	 */
	private String is_ad;
	private String iscollected;
	private String startdate;
	private String suit_level;
	private String school;
	private String desc;
	private String tel;

	public String getC_id() {
		return c_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}

	public String getClass_hours() {
		return class_hours;
	}

	public String getPrice() {
		return price;
	}

	public String getDistance() {
		return distance;
	}

	public String getViews() {
		return views;
	}

	public String getAddress() {
		return address;
	}

	public String getIs_ad() {
		return is_ad;
	}

	public String getIscollected() {
		return iscollected;
	}

	/**
	 * Setting this changes only the local bean; nothing here sends the change anywhere.
	 */
	public void setIscollected(String iscollected) {
		this.iscollected = iscollected;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getSuit_level() {
		return suit_level;
	}

	public String getSchool() {
		return school;
	}

	public String getDesc() {
		return desc;
	}

	public String getTel() {
		return tel;
	}
}
