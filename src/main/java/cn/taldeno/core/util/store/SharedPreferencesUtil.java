/*
 * Wraps one private SharedPreferences file named after the package plus _preferences, and every
 * write uses commit. Each list method reads the whole array stored under a key through ListItems,
 * changes it in memory and writes the whole array back.
 */
package cn.taldeno.core.util.store;

import android.content.Context;
import android.content.SharedPreferences;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.json.JSONException;
import cn.taldeno.core.reflect.ReflectException;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的 SharedPreferences; 列表条目以 JSON 数组文本保存在同一个键下
 */
public class SharedPreferencesUtil {

	private SharedPreferences prefs;

	public SharedPreferencesUtil(Context context) {
		prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	public SharedPreferences getSharedPreferences() {
		return prefs;
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void clean(String key) {
		prefs.edit().remove(key).commit();
	}

	/**
	 * 删除所有包含 part 的键
	 */
	public void cleanContain(String part) {
		SharedPreferences.Editor editor = prefs.edit();
		// Matching is a substring test; e.g. part user_ removes both user_1 and old_user_2.
		for (String key : prefs.getAll().keySet()) {
			if (key.contains(part)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}

	/**
	 * key 下保存的列表, 每个元素复制为 instance 所属的类
	 */
	public <T> List<T> getListWithCast(T instance, String key) throws ReflectException, JSONException {
		return ListItems.read(prefs.getString(key, null), instance);
	}

	public <T extends SharedPreferencesDTO<T>> boolean hasListItem(String key, T item) {
		try {
			// Stored data that cannot be parsed is logged and treated as not containing the item.
			return ListItems.contains(getListWithCast(item, key), item);
		} catch (Exception e) {
			CorePreferences.ERROR(e);
			return false;
		}
	}

	public <T extends SharedPreferencesDTO<T>> void addListItem(String key, T item) {
		List<T> list;
		try {
			list = getListWithCast(item, key);
		} catch (Exception e) {
			CorePreferences.ERROR(e);
			// If the stored text cannot be read, the list starts again with only this item,
			// overwriting what was stored.
			list = new ArrayList<T>();
		}
		list.add(item);
		putString(key, ListItems.write(list));
	}

	public <T extends SharedPreferencesDTO<T>> void removeListItem(String key, T item) {
		try {
			List<T> list = getListWithCast(item, key);
			ListItems.remove(list, item);
			putString(key, ListItems.write(list));
		} catch (Exception e) {
			// On a read failure nothing is written, so the stored text stays as it was.
			CorePreferences.ERROR(e);
		}
	}
}
