/*
 * Bean for one advertisement: image, type, link address and target object id, all held as strings
 * with getters only.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class Advertise extends BaseBean {

	private String ad_img;
	private String ad_type;
	private String ad_url;
	private String ad_obj_id;

	public String getAd_img() {
		return ad_img;
	}

	public String getAd_type() {
		return ad_type;
	}

	public String getAd_url() {
		return ad_url;
	}

	public String getAd_obj_id() {
		return ad_obj_id;
	}
}
