/*
 * Base for database-backed stores: owns one DataBaseOpenHelper and gives subclasses the database
 * through getDatabase.
 */
package cn.taldeno.core.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 打开 (或新建) 一个 SQLite 数据库
 */
public class DataBaseService {

	private DataBaseOpenHelper helper;

	public DataBaseService(Context context, String dbName, int version,
			DataBaseOpenHelper.DataBaseOpenListener listener) {
		helper = new DataBaseOpenHelper(context, dbName, version, listener);
	}

	protected SQLiteDatabase getDatabase() {
		// Creates or upgrades the database on first use; later calls reuse the same open database.
		return helper.getWritableDatabase();
	}
}
