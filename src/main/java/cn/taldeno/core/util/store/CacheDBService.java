/*
 * Key-value cache in a SQLite table with one row per key. Every method is synchronized on the
 * instance, so the read-modify-write in addListItem cannot interleave with another call on the
 * same object. The list helpers read the stored JSON text through ListItems, check or append, and
 * write the whole array back under the key.
 */
package cn.taldeno.core.util.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.db.DataBaseOpenHelper;
import cn.taldeno.core.util.db.DataBaseService;

import java.util.ArrayList;
import java.util.List;

/**
 * 键值缓存 (SQLite); 列表条目与 SharedPreferencesUtil 相同, 以 JSON 数组文本保存在一个键下
 */
public class CacheDBService extends DataBaseService {

	public CacheDBService(Context context) {
		super(context, "core_cache", 1, new DataBaseOpenHelper.DataBaseOpenListener() {

			public void onVersionUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}

			public String[] getIndexSql() {
				return new String[0];
			}

			public String[] getCreateSql() {
				// The primary key on cache_key keeps one row per key, which replace relies on.
				return new String[] { "CREATE TABLE IF NOT EXISTS cache (cache_key text primary key, cache_value text)" };
			}
		});
	}

	/**
	 * 没有缓存时返回 null
	 */
	public synchronized String getCache(String key) {
		Cursor cursor = getDatabase().rawQuery("SELECT cache_value FROM cache WHERE cache_key = ?",
				new String[] { key });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public synchronized void addCache(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("cache_key", key);
		values.put("cache_value", value);
		// replace deletes any row with the same key and inserts the new one, so this both creates
		// and overwrites.
		getDatabase().replace("cache", null, values);
	}

	public synchronized void clearCache() {
		getDatabase().delete("cache", null, null);
	}

	public synchronized <T extends SharedPreferencesDTO<T>> boolean hasListItem(String key, T item) {
		try {
			return ListItems.contains(ListItems.read(getCache(key), item), item);
		} catch (Exception e) {
			CorePreferences.ERROR(e);
			return false;
		}
	}

	public synchronized <T extends SharedPreferencesDTO<T>> void addListItem(String key, T item) {
		List<T> list;
		try {
			list = ListItems.read(getCache(key), item);
		} catch (Exception e) {
			CorePreferences.ERROR(e);
			// Stored text that cannot be read is replaced by a one-item list, dropping the earlier
			// entries.
			list = new ArrayList<T>();
		}
		// Appends without checking for a match, so the same item can be stored twice.
		list.add(item);
		addCache(key, ListItems.write(list));
	}
}
