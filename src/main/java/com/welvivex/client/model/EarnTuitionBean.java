/*
 * Bean for one entry with name, phones, content, status description, salary, remarks and date
 * time, all strings.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class EarnTuitionBean extends BaseBean {

	private String name;
	private String tel;
	private String content;
	/**
	 * Only name, tel and content have setters; cellphone, status_desc, salary, remarks and
	 * datetime are read through getters only.
	 */
	private String cellphone;
	private String status_desc;
	private String salary;
	private String remarks;
	private String datetime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCellphone() {
		return cellphone;
	}

	public String getStatus_desc() {
		return status_desc;
	}

	public String getSalary() {
		return salary;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getDatetime() {
		return datetime;
	}
}
