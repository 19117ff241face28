/*
 * Bean carrying three lists at once (schools, courses and news), each read through its own getter
 * with no setters.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

import java.util.List;

public class FeaturedDataListBean extends BaseBean {

	private List<School> school;
	private List<Course> course;
	private List<News> news;

	public List<School> getSchool() {
		return school;
	}

	public List<Course> getCourse() {
		return course;
	}

	public List<News> getNews() {
		return news;
	}
}
