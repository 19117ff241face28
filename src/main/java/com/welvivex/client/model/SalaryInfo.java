/*
 * Bean holding one string, waitsalary, read through its getter.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class SalaryInfo extends BaseBean {

	private String waitsalary;

	public String getWaitsalary() {
		return waitsalary;
	}
}
