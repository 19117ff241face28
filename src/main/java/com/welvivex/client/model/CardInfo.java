/*
 * Bank card bean whose two helpers turn the card number into a shortened form and a masked form.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class CardInfo extends BaseBean {

	private String name, depositname, banknumber, b_id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDepositname() {
		return depositname;
	}

	public void setDepositname(String depositname) {
		this.depositname = depositname;
	}

	public String getBanknumber() {
		return banknumber;
	}

	public void setBanknumber(String banknumber) {
		this.banknumber = banknumber;
	}

	/**
	 * Numbers under 6 characters come back whole, and longer ones give their last 4, e.g.
	 * "6222021234" gives "1234"; a null banknumber throws.
	 */
	public String getEndFourNum() {
		return banknumber.length() < 6 ? banknumber : banknumber.substring(banknumber.length() - 4,
				banknumber.length());
	}

	/**
	 * Keeps the first 4 and last 4 characters around seven fixed stars, whatever the length:
	 * "6222020000001234" gives "6222*******1234".
	 */
	public String getEncryNum() {
		int length = banknumber.length();
		return length < 6 ? banknumber : banknumber.substring(0, 4) + "*******"
				+ banknumber.substring(length - 4);
	}

	public String getB_id() {
		return b_id;
	}

	public void setB_id(String b_id) {
		this.b_id = b_id;
	}

}
