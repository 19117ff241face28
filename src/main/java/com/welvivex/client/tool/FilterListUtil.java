/*
 * Holds at most one selected value per key: adding under an existing key replaces the old value,
 * and getSelectMap returns the live map rather than a copy.
 */
package com.welvivex.client.tool;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前选中的筛选条件, one value per filter key
 */
public class FilterListUtil<K, V> {

	private Map<K, V> selectMap = new HashMap<K, V>();

	public FilterListUtil() {
	}

	public void addItem(K key, V value) {
		selectMap.put(key, value);
	}

	public void removeItem(K key) {
		selectMap.remove(key);
	}

	public Map<K, V> getSelectMap() {
		return selectMap;
	}
}
