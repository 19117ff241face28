/*
 * Stored-preference record identified by its pid and citykey pair.
 */
package com.welvivex.client.model;

import cn.taldeno.core.util.store.SharedPreferencesDTO;

public class CacheHouseXieyi extends SharedPreferencesDTO<CacheHouseXieyi> {

	private String pid, citykey;

	public CacheHouseXieyi() {
		super();
	}

	public CacheHouseXieyi(String pid, String citykey) {
		super();
		this.pid = pid;
		this.citykey = citykey;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getCitykey() {
		return citykey;
	}

	public void setCitykey(String citykey) {
		this.citykey = citykey;
	}

	/**
	 * Both values are read from o and compared with equals, so a null pid or citykey in o, as the
	 * no-arg constructor leaves them, throws NullPointerException; both values must match.
	 */
	@Override
	public boolean isSame(CacheHouseXieyi o) {
		return o.getCitykey().equals(citykey) && o.getPid().equals(pid);
	}
}
