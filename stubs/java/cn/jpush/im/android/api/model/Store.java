// Stand-in for the JMessage SDK's local store (IM service on the device); see README.
package cn.jpush.im.android.api.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import cn.jpush.android.a_2;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.helpers.upgrade.GroupOwnerUpgrade;
import cn.jpush.im.android.helpers.upgrade.MessageTableUpgrade;
import cn.jpush.im.android.utils.GroupMemberHelper;
import cn.jpush.im.android.utils.JsonUtil;
import cn.jpush.im.api.BasicCallback;

/**
 * The IM service of this device: users, groups, conversations and text messages in SQLite
 * (jmessage.db, schema version 5), opened by JMessageClient.init. There is no IM server: every
 * user who logs in on this device is registered here, and a message sent to a user or a group is
 * written into the conversations of both ends (each current group member). A group's members are
 * those the app's backend last listed (setMyGroups), and only a member may send to it. The
 * logged-in user gets a notification for each conversation holding unread messages when logging
 * in; tapping it posts a NotificationClickEvent.
 *
 * Status codes: 0 success; 801004 wrong password; 871300 nobody logged in; 871301 invalid
 * argument; 871302 no such conversation or group; 871303 file missing or unreadable;
 * 871304 JMessageClient.init not called; 871305 the store failed to read or write; 871306 the
 * sender is not a member of the group.
 */
public final class Store {

    public static final int OK = 0;
    public static final int ERR_PASSWORD = 801004;
    public static final int ERR_NOT_LOGGED_IN = 871300;
    public static final int ERR_INVALID = 871301;
    public static final int ERR_NO_TARGET = 871302;
    public static final int ERR_FILE = 871303;
    public static final int ERR_NOT_INIT = 871304;
    public static final int ERR_STORAGE = 871305;
    public static final int ERR_NOT_MEMBER = 871306;

    private static final String TAG = "JMessage";
    private static final String DB_NAME = "jmessage.db";
    private static final int DB_VERSION = 5;
    private static final String T_USER = "jpush_user";
    private static final String T_GROUP = "jpush_group";
    private static final String T_CONV = "jpush_conversation";
    private static final String[] USER_COLS = { "uid", "username", "appkey", "avatar" };
    private static final String[] CONV_COLS = { "id", "owner_uid", "type", "target_id", "target_appkey",
            "msg_table_name" };
    private static final String ACTION_NOTIFICATION_CLICK = "cn.jpush.im.android.NOTIFICATION_CLICK";
    private static final String EXTRA_CONV_ID = "conv_id";
    private static final String NOTIFICATION_TAG = "jmessage";

    private static Store instance;
    /** 0: no notification; 1: with sound (and vibration when permitted); other: silent. */
    private static volatile int notificationMode = 1;
    private static ExecutorService worker;

    private final Context context;
    private final String appKey;
    private final SQLiteOpenHelper helper;
    private final SQLiteDatabase db;
    private final BroadcastReceiver clickReceiver;
    private final AtomicLong serverMessageIds = new AtomicLong(System.currentTimeMillis() * 1000L);
    private final List<Integer> notified = new ArrayList<Integer>();
    private UserInfo me;

    /** Opens the store for this app, closing one opened before. */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance != null) {
            instance.close();
        }
        a_2.f_2 = readAppKey(app);
        instance = new Store(app, a_2.f_2);
    }

    /** Null before init. */
    public static synchronized Store get() {
        return instance;
    }

    public static void setNotificationMode(int mode) {
        notificationMode = mode;
    }

    private Store(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
        helper = new OpenHelper(context);
        db = helper.getWritableDatabase();
        clickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onNotificationClick(intent.getLongExtra(EXTRA_CONV_ID, -1));
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_NOTIFICATION_CLICK);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(clickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(clickReceiver, filter);
        }
    }

    private void close() {
        cancelNotifications();
        try {
            context.unregisterReceiver(clickReceiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "click receiver was not registered");
        }
        helper.close();
    }

    private static String readAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && !TextUtils.isEmpty(meta.getString("JPUSH_APPKEY"))) {
                return meta.getString("JPUSH_APPKEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no application info", e);
        }
        return context.getPackageName();
    }

    // ---------------------------------------------------------------- helpers for the callers

    public static String describe(int status) {
        switch (status) {
            case OK:
                return "成功";
            case ERR_PASSWORD:
                return "密码错误";
            case ERR_NOT_LOGGED_IN:
                return "未登录";
            case ERR_INVALID:
                return "参数不合法";
            case ERR_NO_TARGET:
                return "会话或群组不存在";
            case ERR_FILE:
                return "文件不存在或无法读取";
            case ERR_NOT_INIT:
                return "未初始化";
            case ERR_STORAGE:
                return "本地存储出错";
            case ERR_NOT_MEMBER:
                return "不是该群成员";
            default:
                return "错误 " + status;
        }
    }

    public static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Gives the status to the callback on the main thread. */
    public static void answer(final BasicCallback callback, final int status) {
        if (callback == null) {
            return;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(status, describe(status));
            }
        });
    }

    static synchronized void background(Runnable task) {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "jmessage-worker");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        worker.execute(task);
    }

    /** The stored user, or one with that name and no avatar when the store does not know it. */
    static UserInfo userOrName(String username, String appKey) {
        Store store = get();
        UserInfo user = store == null ? null : store.findUser(username, appKey);
        return user != null ? user : new UserInfo(0, username, appKey, null);
    }

    /** The stored group, or an unnamed one with that id. */
    static GroupInfo groupOrId(long groupId) {
        Store store = get();
        GroupInfo group = store == null ? null : store.group(groupId);
        return group != null ? group : new GroupInfo(groupId, null, null);
    }

    static List<Message> messages(Conversation conv, int offset, int limit) {
        Store store = get();
        List<Message> list = new ArrayList<Message>();
        if (store == null || offset < 0 || limit <= 0) {
            return list;
        }
        Cursor cursor;
        try {
            cursor = store.db.rawQuery("SELECT msg_id, from_name, from_appkey, direct, content, create_time FROM "
                    + conv.msgTableName + " ORDER BY msg_id DESC LIMIT ? OFFSET ?",
                    new String[] { String.valueOf(limit), String.valueOf(offset) });
        } catch (SQLException e) {
            // the conversation was deleted: its table is gone
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String fromAppKey = cursor.getString(2);
                list.add(new Message(conv, cursor.getInt(0), cursor.getString(1),
                        fromAppKey == null ? store.appKey : fromAppKey,
                        MessageDirect.valueOf(cursor.getString(3)), cursor.getString(4), cursor.getLong(5)));
            }
        } finally {
            cursor.close();
        }
        Collections.reverse(list);
        return list;
    }

    // ---------------------------------------------------------------- users and login

    UserInfo me() {
        return me;
    }

    /** The logged-in user as stored now, or null. */
    public synchronized UserInfo myInfo() {
        return me == null ? null : findUser(me.getUserName(), me.getAppKey());
    }

    /**
     * Logs in; a name new to this device is registered with the password, a name known only as a
     * message target takes it. The IM password is the app account's, which the app's backend checks
     * (and resets) before the app logs in here; with no IM server to follow a reset, the store keeps
     * the password of the latest login. Another user logged in at the time loses the session
     * (LoginStateChangeEvent user_logout).
     */
    public synchronized int login(String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return ERR_INVALID;
        }
        String hash = hash(username, password);
        try {
            Cursor cursor = db.query(T_USER, new String[] { "password" }, "username=? AND appkey=?",
                    new String[] { username, appKey }, null, null, null);
            String stored;
            boolean known;
            try {
                known = cursor.moveToFirst();
                stored = known ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
            if (!hash.equals(stored)) {
                ContentValues cv = new ContentValues();
                cv.put("password", hash);
                if (known) {
                    db.update(T_USER, cv, "username=? AND appkey=?", new String[] { username, appKey });
                } else {
                    cv.put("username", username);
                    cv.put("appkey", appKey);
                    db.insertOrThrow(T_USER, null, cv);
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "login", e);
            return ERR_STORAGE;
        }
        final UserInfo previous = me;
        me = findUser(username, appKey);
        if (previous != null && previous.uid != me.uid) {
            cancelNotifications();
            onMain(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new LoginStateChangeEvent(
                            LoginStateChangeEvent.Reason.user_logout, previous));
                }
            });
        }
        notifyUnread();
        return OK;
    }

    public synchronized void logout() {
        cancelNotifications();
        me = null;
    }

    private String hash(String username, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest((appKey + "\n" + username + "\n" + password)
                    .getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private UserInfo findUser(String username, String key) {
        if (username == null) {
            return null;
        }
        return readUser(db.query(T_USER, USER_COLS, "username=? AND appkey=?",
                new String[] { username, key == null ? appKey : key }, null, null, null));
    }

    private UserInfo readUser(Cursor cursor) {
        try {
            return cursor.moveToFirst()
                    ? new UserInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3))
                    : null;
        } finally {
            cursor.close();
        }
    }

    /** The user, registered without a password when new. */
    private UserInfo ensureUser(String username, String key) {
        UserInfo user = findUser(username, key);
        if (user == null) {
            ContentValues cv = new ContentValues();
            cv.put("username", username);
            cv.put("appkey", key);
            db.insertOrThrow(T_USER, null, cv);
            user = findUser(username, key);
        }
        return user;
    }

    /** Keeps a copy of the image as the logged-in user's avatar. */
    public synchronized int updateAvatar(File file) {
        if (me == null) {
            return ERR_NOT_LOGGED_IN;
        }
        if (file == null || !file.isFile() || !file.canRead()) {
            return ERR_FILE;
        }
        File dir = new File(context.getFilesDir(), "jmessage_avatars");
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File copy = new File(dir, me.uid + "_" + System.currentTimeMillis() + (dot >= 0 ? name.substring(dot) : ""));
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return ERR_FILE;
            }
            copyFile(file, copy);
        } catch (IOException e) {
            Log.e(TAG, "updateAvatar", e);
            copy.delete();
            return ERR_FILE;
        }
        UserInfo current = myInfo();
        ContentValues cv = new ContentValues();
        cv.put("avatar", copy.getAbsolutePath());
        try {
            db.update(T_USER, cv, "uid=?", new String[] { String.valueOf(me.uid) });
        } catch (SQLException e) {
            Log.e(TAG, "updateAvatar", e);
            copy.delete();
            return ERR_STORAGE;
        }
        if (current != null && !TextUtils.isEmpty(current.getAvatar())) {
            new File(current.getAvatar()).delete();
        }
        return OK;
    }

    private static void copyFile(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    // ---------------------------------------------------------------- groups

    /** Null when the store does not know the group. */
    public synchronized GroupInfo group(long groupId) {
        Cursor cursor = db.query(T_GROUP, new String[] { "group_name", "group_desc" }, "group_id=?",
                new String[] { String.valueOf(groupId) }, null, null, null);
        try {
            return cursor.moveToFirst() ? new GroupInfo(groupId, cursor.getString(0), cursor.getString(1)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds the group the backend created under that id, owned by the logged-in user, or renames an
     * existing one (null name or description leaves it as it is; an owner it has stays); the user
     * joins it.
     * Null when nobody is logged in.
     */
    public synchronized GroupInfo putGroup(long groupId, String name, String description) {
        if (me == null) {
            return null;
        }
        db.beginTransaction();
        try {
            ensureGroup(groupId, String.valueOf(me.uid));
            ContentValues cv = new ContentValues();
            cv.put("group_owner_id", String.valueOf(me.uid));
            db.update(T_GROUP, cv, "group_id=? AND group_owner_id IS NULL", new String[] { String.valueOf(groupId) });
            cv.clear();
            if (name != null) {
                cv.put("group_name", name);
            }
            if (description != null) {
                cv.put("group_desc", description);
            }
            if (cv.size() > 0) {
                db.update(T_GROUP, cv, "group_id=?", new String[] { String.valueOf(groupId) });
            }
            join(groupId, me);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "putGroup", e);
            return null;
        } finally {
            db.endTransaction();
        }
        return group(groupId);
    }

    private void ensureGroup(long groupId, String ownerId) {
        if (group(groupId) == null) {
            ContentValues cv = new ContentValues();
            cv.put("group_id", groupId);
            cv.put("group_members", JsonUtil.toJson(new ArrayList<GroupMemberHelper.Member>()));
            cv.put("group_owner_id", ownerId);
            db.insertOrThrow(T_GROUP, null, cv);
        }
    }

    private List<GroupMemberHelper.Member> members(long groupId) {
        Cursor cursor = db.query(T_GROUP, new String[] { "group_members" }, "group_id=?",
                new String[] { String.valueOf(groupId) }, null, null, null);
        try {
            return cursor.moveToFirst() ? GroupMemberHelper.parse(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    private static boolean isMember(List<GroupMemberHelper.Member> members, UserInfo user) {
        for (GroupMemberHelper.Member member : members) {
            if (member.uid == user.uid) {
                return true;
            }
        }
        return false;
    }

    private void join(long groupId, UserInfo user) {
        List<GroupMemberHelper.Member> members = members(groupId);
        if (!isMember(members, user)) {
            members.add(new GroupMemberHelper.Member(user.uid, user.getUserName(), user.getAppKey()));
            writeMembers(groupId, members);
        }
    }

    private void writeMembers(long groupId, List<GroupMemberHelper.Member> members) {
        ContentValues cv = new ContentValues();
        cv.put("group_members", JsonUtil.toJson(members));
        db.update(T_GROUP, cv, "group_id=?", new String[] { String.valueOf(groupId) });
    }

    /**
     * Follows the groups the app's backend lists for the logged-in user: each known group of the
     * map gets exactly the members named (user names, registered here when new), and the user leaves
     * every other group (left, or dissolved by its founder).
     */
    public synchronized void setMyGroups(Map<Long, List<String>> membersByGroup) {
        if (me == null) {
            return;
        }
        Map<Long, List<GroupMemberHelper.Member>> groups = new LinkedHashMap<Long, List<GroupMemberHelper.Member>>();
        Cursor cursor = db.query(T_GROUP, new String[] { "group_id", "group_members" }, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                groups.put(cursor.getLong(0), GroupMemberHelper.parse(cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        db.beginTransaction();
        try {
            for (Map.Entry<Long, List<GroupMemberHelper.Member>> group : groups.entrySet()) {
                List<String> names = membersByGroup.get(group.getKey());
                List<GroupMemberHelper.Member> members = new ArrayList<GroupMemberHelper.Member>();
                if (names != null) {
                    for (String name : names) {
                        UserInfo user = ensureUser(name, appKey);
                        members.add(new GroupMemberHelper.Member(user.uid, user.getUserName(), user.getAppKey()));
                    }
                } else {
                    for (GroupMemberHelper.Member member : group.getValue()) {
                        if (member.uid != me.uid) {
                            members.add(member);
                        }
                    }
                }
                writeMembers(group.getKey(), members);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "setMyGroups", e);
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- conversations

    /** The logged-in user's conversations, latest message first; empty when nobody is logged in. */
    public synchronized List<Conversation> conversationList() {
        List<Conversation> list = new ArrayList<Conversation>();
        if (me == null) {
            return list;
        }
        Cursor cursor = db.query(T_CONV, CONV_COLS, "owner_uid=?", new String[] { String.valueOf(me.uid) },
                null, null, "last_msg_date DESC, id DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(readConversation(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private Conversation readConversation(Cursor cursor) {
        return new Conversation(cursor.getLong(0), cursor.getLong(1), ConversationType.valueOf(cursor.getString(2)),
                cursor.getString(3), cursor.getString(4), cursor.getString(5));
    }

    private Conversation conversation(long convId) {
        Cursor cursor = db.query(T_CONV, CONV_COLS, "id=?", new String[] { String.valueOf(convId) },
                null, null, null);
        try {
            return cursor.moveToFirst() ? readConversation(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** Finds, or with create makes, the owner's conversation and its message table. */
    private Conversation conversation(long ownerUid, ConversationType type, String targetId, String targetAppKey,
            boolean create) {
        String[] args = { String.valueOf(ownerUid), type.name(), targetId, targetAppKey };
        Cursor cursor = db.query(T_CONV, CONV_COLS, "owner_uid=? AND type=? AND target_id=? AND target_appkey=?",
                args, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return readConversation(cursor);
            }
        } finally {
            cursor.close();
        }
        if (!create) {
            return null;
        }
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("owner_uid", ownerUid);
            cv.put("type", type.name());
            cv.put("target_id", targetId);
            cv.put("target_appkey", targetAppKey);
            long id = db.insertOrThrow(T_CONV, null, cv);
            // the name is built from the row id only
            String table = "jpush_msg_" + id;
            db.execSQL("CREATE TABLE " + table + " (msg_id INTEGER PRIMARY KEY AUTOINCREMENT, from_name TEXT, "
                    + "from_appkey TEXT, direct TEXT NOT NULL, content TEXT, create_time INTEGER NOT NULL, "
                    + "server_message_id BIGINT, origin_meta TEXT)");
            cv.clear();
            cv.put("msg_table_name", table);
            db.update(T_CONV, cv, "id=?", new String[] { String.valueOf(id) });
            db.setTransactionSuccessful();
            return new Conversation(id, ownerUid, type, targetId, targetAppKey, table);
        } finally {
            db.endTransaction();
        }
    }

    public synchronized Conversation singleConversation(String username, String key, boolean create) {
        if (me == null || TextUtils.isEmpty(username)) {
            return null;
        }
        String targetKey = TextUtils.isEmpty(key) ? appKey : key;
        try {
            if (create) {
                ensureUser(username, targetKey);
            }
            return conversation(me.uid, ConversationType.single, username, targetKey, create);
        } catch (SQLException e) {
            Log.e(TAG, "singleConversation", e);
            return null;
        }
    }

    public synchronized Conversation groupConversation(long groupId, boolean create) {
        if (me == null) {
            return null;
        }
        try {
            if (create) {
                ensureGroup(groupId, null);
            }
            return conversation(me.uid, ConversationType.group, String.valueOf(groupId), appKey, create);
        } catch (SQLException e) {
            Log.e(TAG, "groupConversation", e);
            return null;
        }
    }

    /** Deletes the logged-in user's conversation and its messages; false when there was none. */
    public synchronized boolean deleteConversation(Conversation conv) {
        if (conv == null) {
            return false;
        }
        db.beginTransaction();
        try {
            db.delete(T_CONV, "id=?", new String[] { String.valueOf(conv.id) });
            db.execSQL("DROP TABLE IF EXISTS " + conv.msgTableName);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "deleteConversation", e);
            return false;
        } finally {
            db.endTransaction();
        }
        cancelNotification((int) conv.id);
        return true;
    }

    synchronized int unreadCount(long convId) {
        return (int) longColumn(convId, "unread_cnt");
    }

    synchronized long lastMsgDate(long convId) {
        return longColumn(convId, "last_msg_date");
    }

    private long longColumn(long convId, String column) {
        Cursor cursor = db.query(T_CONV, new String[] { column }, "id=?", new String[] { String.valueOf(convId) },
                null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    synchronized boolean resetUnread(long convId) {
        ContentValues cv = new ContentValues();
        cv.put("unread_cnt", 0);
        boolean done = db.update(T_CONV, cv, "id=?", new String[] { String.valueOf(convId) }) > 0;
        cancelNotification((int) convId);
        return done;
    }

    // ---------------------------------------------------------------- messages

    /**
     * Sends a message made by createSendTextMessage (see send), then, on the main thread, posts a
     * MessageEvent with it when stored and tells its send-complete callback.
     */
    public static void sendMessage(final Message message) {
        Store store = get();
        final int status = store == null ? ERR_NOT_INIT : store.send(message);
        onMain(new Runnable() {
            @Override
            public void run() {
                if (status == OK) {
                    EventBus.getDefault().post(new MessageEvent(message));
                }
                BasicCallback callback = message.getSendCompleteCallback();
                if (callback != null) {
                    callback.gotResult(status, describe(status));
                }
            }
        });
    }

    /**
     * Stores a message made by createSendTextMessage in the sender's conversation and, as received
     * and unread, in the other end's: the user's conversation with the sender, or each other group
     * member's group conversation (made where missing); only a group's member may send to it.
     */
    private synchronized int send(Message message) {
        if (me == null) {
            return ERR_NOT_LOGGED_IN;
        }
        Conversation conv = message.conversation;
        if (conv.ownerUid != me.uid || message.getId() != 0 || message.getDirect() != MessageDirect.send) {
            return ERR_INVALID;
        }
        if (conversation(conv.id) == null) {
            return ERR_NO_TARGET;
        }
        String text = message.getContent().getText();
        long now = System.currentTimeMillis();
        long serverId = serverMessageIds.incrementAndGet();
        Map<String, Object> meta = new LinkedHashMap<String, Object>();
        meta.put("msg_type", "text");
        meta.put("from_id", me.getUserName());
        meta.put("from_appkey", me.getAppKey());
        meta.put("target_type", conv.getType().name());
        meta.put("target_id", conv.targetId);
        meta.put("target_appkey", conv.getTargetAppKey());
        meta.put("text", text);
        meta.put("create_time", now);
        String originMeta = JsonUtil.toJson(meta);
        db.beginTransaction();
        try {
            int id = (int) insertMessage(conv, MessageDirect.send, text, now, serverId, originMeta);
            if (conv.getType() == ConversationType.single) {
                UserInfo target = ensureUser(conv.targetId, conv.getTargetAppKey());
                if (target.uid != me.uid) {
                    Conversation theirs = conversation(target.uid, ConversationType.single, me.getUserName(),
                            me.getAppKey(), true);
                    insertMessage(theirs, MessageDirect.receive, text, now, serverId, originMeta);
                }
            } else {
                List<GroupMemberHelper.Member> members = members(Long.parseLong(conv.targetId));
                if (members == null) {
                    return ERR_NO_TARGET;
                }
                if (!isMember(members, me)) {
                    return ERR_NOT_MEMBER;
                }
                for (GroupMemberHelper.Member member : members) {
                    if (member.uid != me.uid) {
                        Conversation theirs = conversation(member.uid, ConversationType.group, conv.targetId,
                                appKey, true);
                        insertMessage(theirs, MessageDirect.receive, text, now, serverId, originMeta);
                    }
                }
            }
            db.setTransactionSuccessful();
            message.stored(id, now);
            return OK;
        } catch (SQLException e) {
            Log.e(TAG, "send", e);
            return ERR_STORAGE;
        } finally {
            db.endTransaction();
        }
    }

    private long insertMessage(Conversation conv, MessageDirect direct, String text, long time, long serverId,
            String originMeta) {
        ContentValues cv = new ContentValues();
        cv.put("from_name", me.getUserName());
        cv.put("from_appkey", me.getAppKey());
        cv.put("direct", direct.name());
        cv.put("content", text);
        cv.put("create_time", time);
        cv.put("server_message_id", serverId);
        cv.put("origin_meta", originMeta);
        long id = db.insertOrThrow(conv.msgTableName, null, cv);
        db.execSQL("UPDATE " + T_CONV + " SET unread_cnt = unread_cnt + ?, last_msg_date = ? WHERE id = ?",
                new Object[] { direct == MessageDirect.receive ? 1 : 0, time, conv.id });
        return id;
    }

    // ---------------------------------------------------------------- notifications

    /** One notification per conversation of the logged-in user holding unread messages. */
    private void notifyUnread() {
        if (notificationMode == 0) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = context.getApplicationInfo().icon != 0
                ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        int defaults = 0;
        if (notificationMode == 1) {
            defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
            if (context.checkCallingOrSelfPermission(android.Manifest.permission.VIBRATE)
                    == PackageManager.PERMISSION_GRANTED) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
        }
        for (Conversation conv : conversationList()) {
            int unread = unreadCount(conv.id);
            Message latest = conv.getLatestMessage();
            if (unread == 0 || latest == null) {
                continue;
            }
            String text = latest.getContent().getText();
            if (conv.getType() == ConversationType.group) {
                text = latest.getFromUser().getUserName() + ": " + text;
            }
            if (unread > 1) {
                text = "[" + unread + "条] " + text;
            }
            Intent click = new Intent(ACTION_NOTIFICATION_CLICK).setPackage(context.getPackageName())
                    .putExtra(EXTRA_CONV_ID, conv.id);
            PendingIntent pending = PendingIntent.getBroadcast(context, (int) conv.id, click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(icon)
                    .setContentTitle(conv.getTitle())
                    .setContentText(text)
                    .setWhen(latest.getCreateTime())
                    .setDefaults(defaults)
                    .setAutoCancel(true)
                    .setContentIntent(pending)
                    .build();
            manager.notify(NOTIFICATION_TAG, (int) conv.id, notification);
            notified.add((int) conv.id);
        }
    }

    private void cancelNotification(int convId) {
        if (notified.remove(Integer.valueOf(convId))) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(NOTIFICATION_TAG, convId);
        }
    }

    private void cancelNotifications() {
        for (Integer id : new ArrayList<Integer>(notified)) {
            cancelNotification(id);
        }
    }

    private synchronized void onNotificationClick(long convId) {
        notified.remove(Integer.valueOf((int) convId));
        Conversation conv = conversation(convId);
        if (me == null || conv == null || conv.ownerUid != me.uid) {
            return;
        }
        Message latest = conv.getLatestMessage();
        if (latest != null) {
            EventBus.getDefault().post(new NotificationClickEvent(latest));
        }
    }

    // ---------------------------------------------------------------- schema

    private static final class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + T_USER + " (uid INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT NOT NULL, "
                    + "appkey TEXT NOT NULL, password TEXT, avatar TEXT, UNIQUE (username, appkey))");
            db.execSQL("CREATE TABLE " + T_GROUP + " (group_id INTEGER PRIMARY KEY, group_name TEXT, "
                    + "group_desc TEXT, group_members TEXT, group_owner_id TEXT)");
            db.execSQL("CREATE TABLE " + T_CONV + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "owner_uid INTEGER NOT NULL, type TEXT NOT NULL, target_id TEXT NOT NULL, "
                    + "target_appkey TEXT NOT NULL, msg_table_name TEXT, unread_cnt INTEGER NOT NULL DEFAULT 0, "
                    + "last_msg_date INTEGER NOT NULL DEFAULT 0, UNIQUE (owner_uid, type, target_id, target_appkey))");
        }

        /**
         * Version 4 lacked jpush_group.group_owner_id, kept group members as a list of user ids and
         * had no from_appkey, server_message_id or origin_meta in the message tables.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion <= 4) {
                GroupOwnerUpgrade.upgrade(db, oldVersion);
                MessageTableUpgrade.upgrade(db, oldVersion);
            }
        }
    }
}
