// Stand-in for the JMessage SDK group member helper; see README.
package cn.jpush.im.android.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Group members as the store keeps them in jpush_group.group_members: a JSON list of
 * {uid, username, appkey}. Schema version 4 kept a bare list of user ids.
 */
public final class GroupMemberHelper {

    public static final class Member {
        public long uid;
        public String username;
        public String appkey;

        public Member() {
        }

        public Member(long uid, String username, String appkey) {
            this.uid = uid;
            this.username = username;
            this.appkey = appkey;
        }
    }

    private static final TypeToken<List<Member>> MEMBERS_TYPE = new TypeToken<List<Member>>() {
    };

    private GroupMemberHelper() {
    }

    /**
     * The members of the given user ids, each with the user's name and app key read from
     * jpush_user. A user without an app key there gets appKey; an id with no user row keeps its id
     * and a null name. A null list gives an empty one.
     */
    public static List<Member> convertMembers(SQLiteDatabase db, List<Long> ids, String appKey) {
        List<Member> members = new ArrayList<Member>();
        if (ids == null) {
            return members;
        }
        for (Long id : ids) {
            if (id == null) {
                continue;
            }
            String username = null;
            String memberKey = null;
            Cursor cursor = db.query("jpush_user", new String[] { "username", "appkey" },
                    "uid=?", new String[] { String.valueOf(id) }, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    username = cursor.getString(0);
                    memberKey = cursor.getString(1);
                }
            } finally {
                cursor.close();
            }
            members.add(new Member(id, username, TextUtils.isEmpty(memberKey) ? appKey : memberKey));
        }
        return members;
    }

    /** Reads the stored JSON form; null or empty text gives an empty list. */
    public static List<Member> parse(String json) {
        List<Member> members = JsonUtil.fromJson(json, MEMBERS_TYPE);
        return members == null ? new ArrayList<Member>() : members;
    }
}
