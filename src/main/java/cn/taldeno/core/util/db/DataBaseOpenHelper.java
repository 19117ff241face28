/*
 * Hands SQLiteOpenHelper's lifecycle to a listener. When the database file is first created,
 * onCreate runs every create statement and then every index statement in array order. A version
 * increase passes the database and both version numbers to onVersionUpgrade.
 */
package cn.taldeno.core.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 建库时执行监听器给出的建表和索引语句, 升级交给监听器
 */
public class DataBaseOpenHelper extends SQLiteOpenHelper {

	public interface DataBaseOpenListener {
		void onVersionUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

		String[] getIndexSql();

		String[] getCreateSql();
	}

	private DataBaseOpenListener listener;

	public DataBaseOpenHelper(Context context, String dbName, int version, DataBaseOpenListener listener) {
		super(context, dbName, null, version);
		this.listener = listener;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String[] createSql = listener.getCreateSql();
		if (createSql != null) {
			for (String sql : createSql) {
				db.execSQL(sql);
			}
		}
		// Index statements run after the tables they refer to exist; a null array is skipped.
		String[] indexSql = listener.getIndexSql();
		if (indexSql != null) {
			for (String sql : indexSql) {
				db.execSQL(sql);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		listener.onVersionUpgrade(db, oldVersion, newVersion);
	}
}
