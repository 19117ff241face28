/*
 * Opens the local SQLite database named fangya at version 1 and supplies its schema through a
 * listener. The schema is one alarm table, which holds a message, time, customer and status per
 * row, plus two ascending indexes on the addtime and customer_id columns.
 */
package com.welvivex.client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.taldeno.core.util.db.DataBaseOpenHelper;
import cn.taldeno.core.util.db.DataBaseService;

public class FangyaDBService extends DataBaseService {

	public FangyaDBService(Context context) {
		super(context, "fangya", 1, new DataBaseOpenHelper.DataBaseOpenListener() {
			
			// This is empty, so raising the version number passed to the base class changes no
			// table.
			public void onVersionUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {								
			}
			
			public String[] getIndexSql() {
		        final String[] indexsqlArray = {
		        		"CREATE INDEX [IDX_ALARM_ADDTIME] ON [alarm]([addtime]  ASC)",
		        		"CREATE INDEX [IDX_ALARM_C_ID] ON [alarm]([customer_id]  ASC)"
		        };
		        return indexsqlArray;
			}
			
			public String[] getCreateSql() {
				// IF NOT EXISTS lets this statement run against a database that already has the
				// alarm table without failing.
				final String[] createSql = {
						"CREATE TABLE IF NOT EXISTS alarm (id integer primary key autoincrement," +
						"addtime long," +
						"message text," +
						"customer_id text," +
						"customer_name text," +
						"status int," + 
						"uid text)"						
				};				
				return createSql;
			}
		});
	}

}
