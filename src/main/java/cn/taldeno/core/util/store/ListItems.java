/*
 * JSON-array codec shared by CacheDBService and SharedPreferencesUtil. read turns stored text into
 * objects of the sample instance's runtime class and write turns objects back into text. contains
 * and remove match entries by isSame.
 */
package cn.taldeno.core.util.store;

import android.text.TextUtils;

import cn.taldeno.core.json.JSONArray;
import cn.taldeno.core.json.JSONException;
import cn.taldeno.core.json.JSONObject;
import cn.taldeno.core.reflect.ReflectException;
import cn.taldeno.core.reflect.ReflectUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 以 JSON 数组文本保存的条目列表, 条目用 SharedPreferencesDTO.isSame 比较
 */
final class ListItems {

	private ListItems() {
	}

	static <T> List<T> read(String text, T instance) throws ReflectException, JSONException {
		if (TextUtils.isEmpty(text)) {
			// Null or empty text gives a new empty list, so callers can add to it.
			return new ArrayList<T>();
		}
		return ReflectUtil.copyList(instance.getClass(), text);
	}

	static String write(List<?> items) {
		JSONArray array = new JSONArray();
		for (Object item : items) {
			array.put(new JSONObject(item));
		}
		return array.toString();
	}

	static <T extends SharedPreferencesDTO<T>> boolean contains(List<T> list, T item) {
		for (T stored : list) {
			if (item.isSame(stored)) {
				return true;
			}
		}
		return false;
	}

	static <T extends SharedPreferencesDTO<T>> void remove(List<T> list, T item) {
		Iterator<T> it = list.iterator();
		while (it.hasNext()) {
			// Removes every matching entry, not just the first; the Iterator allows removal during
			// the loop.
			if (item.isSame(it.next())) {
				it.remove();
			}
		}
	}
}
