/*
 * For databases at version 4 or below, adds a group_owner_id text column to jpush_group and then
 * rewrites every row's group_members value. Each stored value is parsed as a JSON list of longs,
 * passed with the open database to GroupMemberHelper.convertMembers, serialized back to JSON and
 * written to the same row by group_id. Both steps run inside one transaction.
 */
package cn.jpush.im.android.helpers.upgrade;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.reflect.TypeToken;

import cn.jpush.im.android.utils.GroupMemberHelper;
import cn.jpush.im.android.utils.JsonUtil;

import java.util.List;

/**
 * 为Group表添加group_owner_id列，并将已有的群成员数据转换为新格式后写回
 */
public final class GroupOwnerUpgrade extends UpgradeStep {

	public static void upgrade(SQLiteDatabase mDb, int oldVersion) {
		// The column add and the member rewrite share this transaction, which is committed only
		// after both have run; for versions above 4 an empty transaction is opened and committed.
		mDb.beginTransaction();

		if (oldVersion <= 4) {
			String SQL_DDL_COLUMN_GROUP_OWNER = "ALTER TABLE " + "jpush_group"
					+ " ADD COLUMN group_owner_id TEXT";	
			mDb.execSQL(SQL_DDL_COLUMN_GROUP_OWNER);
		}

		if (oldVersion <= 4) {
		    Cursor cursor = mDb.query("jpush_group", new String[] { 
		            "group_id", "group_members" },
            null, null, null, null, null);
		    // A null cursor or an empty table skips the rewrite, and the else branch still closes
		    // a non-null cursor.
		    if (null != cursor && cursor.getCount() > 0) {
		        try {
                    // One ContentValues is reused for every row; each put replaces the previous
                    // group_members value, so an update writes only that column.
                    ContentValues cv = new ContentValues();
                    TypeToken<List<Long>> memberIdsType = new TypeToken<List<Long>>() {
                    };
                    while (cursor.moveToNext()) {
                        long gId = cursor.getLong(cursor.getColumnIndex("group_id"));
                        String oldGroupMembers = cursor.getString(cursor
                                .getColumnIndex("group_members"));
                        List<Long> memberIds = JsonUtil.fromJson(oldGroupMembers, memberIdsType);
                        cv.put("group_members", JsonUtil.toJson(
                                GroupMemberHelper.convertMembers(mDb, memberIds, cn.jpush.android.a_2.f_2)));
                        // The row is matched by its group_id passed as a string argument.
                        mDb.update("jpush_group", cv, "group_id=?", 
                                new String[] { String.valueOf(gId) });
                    }
                } finally {
                    cursor.close();
                }
		    } else if (cursor != null) {
		        cursor.close();
		    }
		}

		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}
}
