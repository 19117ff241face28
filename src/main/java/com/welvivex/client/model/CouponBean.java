/*
 * Bean for one coupon: id, type, amount, duration, signer's name and phone, category and school
 * names, and status, all strings with getters only.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class CouponBean extends BaseBean {

	private String c_id;
	private String coupon_type;
	private String amount;
	private String duration;
	private String sign_name;
	private String sign_tel;
	private String category_name;
	private String school_name;
	/**
	 * status and status_str are separate fields; nothing here derives the text from the code, so
	 * each comes as delivered.
	 */
	private String status;
	private String status_str;

	public String getC_id() {
		return c_id;
	}

	public String getCoupon_type() {
		return coupon_type;
	}

	public String getAmount() {
		return amount;
	}

	public String getDuration() {
		return duration;
	}

	public String getSign_name() {
		return sign_name;
	}

	public String getSign_tel() {
		return sign_tel;
	}

	public String getCategory_name() {
		return category_name;
	}

	public String getSchool_name() {
		return school_name;
	}

	public String getStatus() {
		return status;
	}

	public String getStatus_str() {
		return status_str;
	}
}
