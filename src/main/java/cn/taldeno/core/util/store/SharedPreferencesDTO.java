/*
 * Base class for items kept in local lists; each subclass defines identity through isSame.
 */
package cn.taldeno.core.util.store;

import java.io.Serializable;

/**
 * 本地列表存储的条目, isSame 判断两条是否为同一条
 */
public abstract class SharedPreferencesDTO<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	public SharedPreferencesDTO() {
	}

	public abstract boolean isSame(T other);
}
