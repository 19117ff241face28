/*
 * Bean grouping a list of Course beans under one category id and name. The category fields can be
 * set, while the course list is exposed through a getter only.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

import java.util.List;

public class ClassCourse extends BaseBean {

	private String category_id;
	private String category_name;
	private List<Course> courses;

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public List<Course> getCourses() {
		return courses;
	}
}
