/*
 * Bean for one bill entry with description, add time, status and amount, all kept as strings with
 * getters only.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class Bill extends BaseBean {

	private String descs;
	private String addtime;
	private String status;
	private String num;

	public String getDescs() {
		return descs;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getStatus() {
		return status;
	}

	public String getNum() {
		return num;
	}
}
