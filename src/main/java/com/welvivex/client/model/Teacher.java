/*
 * Bean for one teacher with id, name, photo address, qualification and introduction, all strings
 * read through getters. The list adapters show the photo, name and qualification.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class Teacher extends BaseBean {

	private String t_id;
	private String name;
	private String pic;
	private String qualification;
	private String introduction;

	public String getT_id() {
		return t_id;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getQualification() {
		return qualification;
	}

	public String getIntroduction() {
		return introduction;
	}
}
