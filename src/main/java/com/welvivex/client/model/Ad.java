/*
 * Bean for an advertisement entry holding a title, a picture, a link, a related value and an int
 * type, each with a getter and a setter.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class Ad extends BaseBean {
	public static final int TYPE_URL = 1;
	public static final int TYPE_HOUSE_DETAIL = 2;
	private String ad_title, pic, ad_url, related;
	/**
	 * ad_type is 0 until set, which is neither TYPE_URL (1) nor TYPE_HOUSE_DETAIL (2).
	 */
	private int ad_type;

	public String getAd_title() {
		return ad_title;
	}

	public void setAd_title(String ad_title) {
		this.ad_title = ad_title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getAd_url() {
		return ad_url;
	}

	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}

	public String getRelated() {
		return related;
	}

	public void setRelated(String related) {
		this.related = related;
	}

	public int getAd_type() {
		return ad_type;
	}

	public void setAd_type(int ad_type) {
		this.ad_type = ad_type;
	}

}
