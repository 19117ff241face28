/*
 * Common reply that can turn its data into a list of any bean class on request.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.reflect.ReflectUtil;

import java.util.List;

/**
 * A reply whose data is a list; T names that list type, getListData copies its items.
 */
public class ReflectCommonResultInfo<T> extends CommonResultInfo {

	/**
	 * data as a list of the instance's class
	 */
	public <E> List<E> getListData(E instance) throws HttpParseException {
		try {
			// Only the instance's runtime class is used, so any object of the wanted type serves.
			// A null instance throws here and is wrapped like a parse failure.
			return ReflectUtil.copyList(instance.getClass(), getData());
		} catch (Exception e) {
			throw new HttpParseException("data parse occurs exception:" + getData(), e);
		}
	}
}
