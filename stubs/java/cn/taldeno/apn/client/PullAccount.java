/*
 * Stand-in for the push client library (cn.taldeno.apn.client), which this project does not rebuild:
 * it holds the settings the app gives and connects nowhere.
 */
package cn.taldeno.apn.client;

import java.io.Serializable;

/**
 * 推送账号; type 1 = IMEI, 2 = phone number, 3 = user id
 */
public class PullAccount implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String account;
	private final String password;
	private final int type;
	private final String appTag;

	public PullAccount(String account, String password, int type, String appTag) {
		this.account = account;
		this.password = password;
		this.type = type;
		this.appTag = appTag;
	}

	@Override
	public String toString() {
		return "account=" + account + ", type=" + type + ", appTag=" + appTag;
	}
}
