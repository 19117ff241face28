/*
 * Bean for one news item with id, title, type, add time, thumbnail, views, ad flag, source and
 * content, all strings.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class News extends BaseBean {

	private String n_id;
	private String title;
	private String type;
	private String addtime;
	private String thumb;
	private String views;
	private String is_ad;
	private String from;
	private String content;

	public String getN_id() {
		return n_id;
	}

	/**
	 * n_id and title are the only fields with setters, so a bean can be built holding just these
	 * two and handed on.
	 */
	public void setN_id(String n_id) {
		this.n_id = n_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getThumb() {
		return thumb;
	}

	public String getViews() {
		return views;
	}

	public String getIs_ad() {
		return is_ad;
	}

	public String getFrom() {
		return from;
	}

	public String getContent() {
		return content;
	}
}
