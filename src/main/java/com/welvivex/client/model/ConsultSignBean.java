/*
 * Plain mutable holder for form values, with a getter and a setter for every field. Unlike most
 * beans here it does not extend BaseBean. All values are strings and none is checked, so callers
 * fill the fields they need and the rest stay null.
 */
package com.welvivex.client.model;

public class ConsultSignBean {

	private String s_id;
	private String name;
	private String tel;
	private String content;
	private String c_id;
	private String cate_id;
	private String t_id;
	/**
	 * real_name and cellphone sit beside name and tel; nothing here keeps the two pairs in step.
	 */
	private String real_name;
	private String cellphone;

	public String getS_id() {
		return s_id;
	}

	public void setS_id(String s_id) {
		this.s_id = s_id;
	}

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

	public String getC_id() {
		return c_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getT_id() {
		return t_id;
	}

	public void setT_id(String t_id) {
		this.t_id = t_id;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}
}
