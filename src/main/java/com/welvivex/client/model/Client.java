/*
 * Stored-preference customer record holding a name, two phone numbers, a description, a project
 * name, the strings zongjia, quyu and huxing, a house list, a LogData entry and int flags. isSame
 * identifies records by c_id alone. Strings and objects start null and ints start 0 until set.
 */
package com.welvivex.client.model;

import cn.taldeno.core.util.store.SharedPreferencesDTO;

import java.util.List;

public class Client extends SharedPreferencesDTO<Client> {

	private String zongjia,c_prjname, c_id, c_name, c_phone,c_phone2, c_desc, quyu, huxing;

	/**
	 * setC_houses keeps the given list reference and getC_houses returns that same list, so
	 * changes made through either are seen by the record.
	 */
	private List<House> c_houses;
	// c_isfocus:是否有意向
	private int c_isfocus;
	// c_isread:是否查看
	private int c_isread,c_status,sex;

	private LogData c_log;

	public String getC_id() {
		return c_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	public String getC_name() {
		return c_name;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}

	public String getC_phone() {
		return c_phone;
	}

	public void setC_phone(String c_phone) {
		this.c_phone = c_phone;
	}

	public List<House> getC_houses() {
		return c_houses;
	}

	public void setC_houses(List<House> c_houses) {
		this.c_houses = c_houses;
	}

	public int getC_isfocus() {
		return c_isfocus;
	}

	public void setC_isfocus(int c_isfocus) {
		this.c_isfocus = c_isfocus;
	}

	public String getC_desc() {
		return c_desc;
	}

	public void setC_desc(String c_desc) {
		this.c_desc = c_desc;
	}

	public int getC_isread() {
		return c_isread;
	}

	public void setC_isread(int c_isread) {
		this.c_isread = c_isread;
	}

	public String getC_prjname() {
		return c_prjname;
	}

	public void setC_prjname(String c_prjname) {
		this.c_prjname = c_prjname;
	}

	/**
	 * aId is o's id and bId is this record's; equals is called on o's id, so o must have a
	 * non-null c_id, while a null id here simply gives false.
	 */
	@Override
	public boolean isSame(Client o) {
		String aId = o.getC_id(), bId = getC_id();
		return aId.equals(bId);
	}

	public String getC_phone2() {
		return c_phone2;
	}

	public void setC_phone2(String c_phone2) {
		this.c_phone2 = c_phone2;
	}

	public String getZongjia() {
		return zongjia;
	}

	public void setZongjia(String zongjia) {
		this.zongjia = zongjia;
	}

	public String getQuyu() {
		return quyu;
	}

	public void setQuyu(String quyu) {
		this.quyu = quyu;
	}

	public String getHuxing() {
		return huxing;
	}

	public void setHuxing(String huxing) {
		this.huxing = huxing;
	}

	public LogData getC_log() {
		return c_log;
	}

	public void setC_log(LogData c_log) {
		this.c_log = c_log;
	}

	/**
	 * c_status and sex are plain ints with no range check, and they stay 0 until set.
	 */
	public int getC_status() {
		return c_status;
	}

	public void setC_status(int c_status) {
		this.c_status = c_status;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

}
