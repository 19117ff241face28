package com.welvivex.client.model;

import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.json.JSONArray;
import cn.taldeno.core.reflect.ReflectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply whose data is a list; T names that list type, getListData copies its items.
 */
public class ReflectCommonResultInfo<T> extends CommonResultInfo {

	/**
	 * data as a list of the instance's class
	 */
	@SuppressWarnings("unchecked")
	public <E> List<E> getListData(E instance) throws HttpParseException {
		List<E> list = new ArrayList<E>();
		try {
			JSONArray array = new JSONArray(getData());
			for (int i = 0; i < array.length(); i++) {
				list.add((E) ReflectUtil.copy(instance.getClass(), array.getJSONObject(i)));
			}
		} catch (Exception e) {
			throw new HttpParseException("data parse occurs exception:" + getData(), e);
		}
		return list;
	}
}
