/*
 * Bean for the logged-in user: id, username, avatar, real and nick names, balance, and nested
 * SalaryInfo and CashTotalInfo beans. Apart from u_id and u_username every field has a setter, so
 * profile edits can be applied to the held bean in place.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class User extends BaseBean {

	private String u_id;
	private String u_username;
	private String u_avatar;
	private String u_realname;
	private String u_nickname;
	private String balance;
	/**
	 * The nested beans are held by reference; setting one replaces the whole object rather than
	 * merging its fields.
	 */
	private SalaryInfo salaryinfo;
	private CashTotalInfo cashinfo;

	public String getU_id() {
		return u_id;
	}

	public String getU_username() {
		return u_username;
	}

	public String getU_avatar() {
		return u_avatar;
	}

	public void setU_avatar(String u_avatar) {
		this.u_avatar = u_avatar;
	}

	public String getU_realname() {
		return u_realname;
	}

	public void setU_realname(String u_realname) {
		this.u_realname = u_realname;
	}

	public String getU_nickname() {
		return u_nickname;
	}

	public void setU_nickname(String u_nickname) {
		this.u_nickname = u_nickname;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public SalaryInfo getSalaryinfo() {
		return salaryinfo;
	}

	public void setSalaryinfo(SalaryInfo salaryinfo) {
		this.salaryinfo = salaryinfo;
	}

	public CashTotalInfo getCashinfo() {
		return cashinfo;
	}

	public void setCashinfo(CashTotalInfo cashinfo) {
		this.cashinfo = cashinfo;
	}
}
