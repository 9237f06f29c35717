/*
 * For databases at version 4 or below, reads every msg_table_name from jpush_conversation and adds
 * from_appkey, server_message_id and origin_meta columns to each named message table. The upgrade
 * method wraps this in one transaction. All names are collected and the cursor closed before any
 * ALTER TABLE runs.
 */
package cn.jpush.im.android.helpers.upgrade;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.android.util.r;

import java.util.ArrayList;
import java.util.List;

public final class MessageTableUpgrade extends UpgradeStep {
	
	public static void upgrade(SQLiteDatabase mDb, int oldVersion) {
		// Every ALTER TABLE issued for every message table falls inside this one transaction.
		mDb.beginTransaction();

		if (oldVersion <= 4) {
		    alterMessageTable(mDb, oldVersion);
		}

		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}
	
	//适配server_message_id, from_appkey, origin_meta三项
	private static void alterMessageTable(SQLiteDatabase mDb, int oldVersion) {
	    // This repeats the check made in upgrade, so a direct call with a newer version changes
	    // nothing.
	    if (oldVersion <= 4) {
	        List<String> tableNames = new ArrayList<String>();
	        Cursor cursor = mDb.query("jpush_conversation", 
                    new String[] { "msg_table_name" }, null, null, null, null, null);
	        // With no conversation rows the list stays empty and the loop below adds no columns.
	        if (null != cursor && cursor.getCount() > 0) {
	            try {
	                while (cursor.moveToNext()) {
	                    tableNames.add(cursor.getString(cursor.getColumnIndex("msg_table_name")));
	                }
	            } finally {
	                cursor.close();
	            }
	        } else if (cursor != null) {
	            cursor.close();
	        }
	        
	        r.b();
            // Each name is concatenated into the SQL as is, and SQLite rejects ADD COLUMN for a
            // column that already exists, so each listed table must still lack all three columns.
            for (String msgTableName : tableNames) {
                String fromAppkey = "ALTER TABLE " + msgTableName + " ADD COLUMN "
                        + "from_appkey TEXT";
                mDb.execSQL(fromAppkey);
                String serverMessageId = "ALTER TABLE " + msgTableName + " ADD COLUMN "
                        + "server_message_id BIGINT";
                mDb.execSQL(serverMessageId);
                String originMeta = "ALTER TABLE " + msgTableName + " ADD COLUMN "
                        + "origin_meta TEXT";
                mDb.execSQL(originMeta);
            }
	    }
	}
}
