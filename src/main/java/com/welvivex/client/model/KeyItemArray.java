/*
 * One stored keyword search record that can be saved through SharedPreferencesDTO. Two records
 * count as the same when their array strings match.
 */
package com.welvivex.client.model;

import cn.taldeno.core.util.store.SharedPreferencesDTO;

/**
 * 一条关键字搜索记录
 */
public class KeyItemArray extends SharedPreferencesDTO<KeyItemArray> {

	private String array;

	public KeyItemArray() {
		super();
	}

	public KeyItemArray(String array) {
		super();
		this.array = array;
	}

	public String getArray() {
		return array;
	}

	@Override
	public boolean isSame(KeyItemArray o) {
		// array must be non-null on this side, since equals is called on it.
		return array.equals(o.getArray());
	}
}
