/*
 * Bean with three int amounts, totalcash, waitcash and getcash, each 0 until set; nothing here
 * keeps any relation between them.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class CashTotalInfo extends BaseBean {

	private int totalcash, waitcash, getcash;

	public int getTotalcash() {
		return totalcash;
	}

	public void setTotalcash(int totalcash) {
		this.totalcash = totalcash;
	}

	public int getWaitcash() {
		return waitcash;
	}

	public void setWaitcash(int waitcash) {
		this.waitcash = waitcash;
	}

	public int getGetcash() {
		return getcash;
	}

	public void setGetcash(int getcash) {
		this.getcash = getcash;
	}

}
