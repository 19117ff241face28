/*
 * Bean for one money record: status as an int with its display text beside it, a description, an
 * amount, an add time, and bank time, number and deposit name. Only status is numeric; the amount
 * stays a string.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class Money extends BaseBean {

	private int status;
	private String status_str;
	private String desc;
	private String num;
	private String addtime;
	private String banktime;
	private String banknumber;
	private String depositname;

	public int getStatus() {
		return status;
	}

	public String getStatus_str() {
		return status_str;
	}

	public String getDesc() {
		return desc;
	}

	public String getNum() {
		return num;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getBanktime() {
		return banktime;
	}

	public String getBanknumber() {
		return banknumber;
	}

	public String getDepositname() {
		return depositname;
	}
}
