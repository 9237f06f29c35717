/*
 * Application subclass that, when the app starts, stores itself in a static field, creates the
 * activity list and starts the JMessageClient chat SDK with a notification click receiver. Screens
 * register themselves with addActivity and unregister with removeActivity, so exit can finish
 * every tracked screen and then end the process, while exit2 only finishes them. The BitmapUtils,
 * UserInfo and sort list are created on first request, so their getters never return null. The
 * class also holds constant keys and request, result and message codes.
 */
package com.community.cpstream.community.application;

import android.app.Activity;
import android.app.Application;

import cn.jpush.im.android.api.JMessageClient;

import com.community.cpstream.community.bean.SortInfo;
import com.community.cpstream.community.bean.UserInfo;
import com.community.cpstream.community.im.receiver.NotificationClickEventReceiver;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CommunityApplication extends Application {

	/**
	 * Stays null until onCreate runs, so getInstance returns null before the Application has been
	 * created.
	 */
	public static CommunityApplication mInstance = null;

	public static int wxPayFlag = 0;
	public static boolean isBuyGoods=false;

	/**
	 * Holds strong references to each added Activity until removeActivity is called for it.
	 */
	private List<Activity> activityList = null;
	public BitmapUtils bitmapUtils = null;
	public UserInfo userInfo = null;

	public List<SortInfo> sortList = null;


	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, before the SDK setup below, so the static instance is available for the rest
		// of startup.
		mInstance = CommunityApplication.this;
		// addActivity, removeActivity, exit and exit2 all use this list, so none of them may run
		// before onCreate.
		activityList = new LinkedList<Activity>();

		JMessageClient.init(getApplicationContext());//初始化全局

		//设置通知栏样式
		JMessageClient.setNotificationMode(1);

		//注册notification点击事件接收器
		new NotificationClickEventReceiver(getApplicationContext());
	}

	public static CommunityApplication getInstance() {
		return mInstance;
	}

	/**
	 * The framework creates the Application through this public no-argument constructor; state is
	 * set up in onCreate, not here.
	 */
	public CommunityApplication() {

	}

	//加入Activity
	public void addActivity(Activity activity) {
		// Adding the same one twice keeps both entries.
		activityList.add(activity);
	}

	//移除已销毁的Activity
	public void removeActivity(Activity activity) {
		// List.remove drops only the first entry that equals the argument, so an activity added
		// twice stays listed once after one removal.
		activityList.remove(activity);
	}

	//结束所有Activity并退出进程
	public void exit() {
		// Finishes activities in the order they were added; the list itself is not cleared.
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Ends the JVM with status 0 right after the finish calls are issued.
		System.exit(0);
	}

	/**
	 * Same finishing loop as exit, but the process keeps running and the list keeps its entries.
	 */
	public void exit2() {
		for (Activity activity : activityList) {
			activity.finish();
		}
	}

	//获取bitmapUtils
	public synchronized BitmapUtils getBitmapUtils() {
		// The method is synchronized, so concurrent first calls build only one instance; reading
		// the public field directly can still give null before the first call.
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(CommunityApplication.this.getApplicationContext());
		}
		return bitmapUtils;
	}

	/**
	 * A null argument is replaced by an empty UserInfo, so after this call the stored user is
	 * never null.
	 */
	public void setUserInfo(UserInfo user) {
		if (user == null) {
			this.userInfo = new UserInfo();
		} else {
			this.userInfo = user;
		}
	}

	public UserInfo getUserInfo() {
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		return userInfo;
	}

	/**
	 * Null is stored as given; getSortList then replaces it with a new empty ArrayList on its next
	 * call.
	 */
	public void setSortList(List<SortInfo> list) {
		this.sortList = list;
	}

	public List<SortInfo> getSortList() {
		if (sortList == null) {
			sortList = new ArrayList<SortInfo>();
		}
		return sortList;
	}

	public final static String GROUP_NAME = "groupName";
	public final static String TARGET_ID = "targetId";
	public final static String GROUP_ID = "groupId";
	public final static String MEMBERS_COUNT = "membersCount";
	/**
	 * These message codes (3000, 3001, and 3004 below) lie far outside the 4–22 request and result
	 * code range.
	 */
	public final static int REFRESH_GROUP_NAME = 3000;
	public final static int REFRESH_GROUP_NUM = 3001;

	public final static String NAME = "name";
	public final static String TARGET_APP_KEY = "targetAppKey";
	public final static String IS_GROUP = "isGroup";

	public final static String NICKNAME = "nickname";
	public final static String MsgIDs = "msgIDs";

	public final static String DRAFT = "draft";

	public final static String STATUS = "status";
	public final static String POSITION = "position";
	public final static String DELETE_MODE = "deleteMode";

	/**
	 * Request and result codes are all different. Most RESULT codes are the matching REQUEST code
	 * plus one (ALBUM 10/11). SELECT_PICTURE pairs 6 with 8, and TAKE_PHOTO and CROP_PICTURE have
	 * no result partner.
	 */
	public static final int REQUEST_CODE_TAKE_PHOTO = 4;
	public static final String PICTURE_DIR = "sdcard/JChatDemo/pictures/";
	public final static int REQUEST_CODE_SELECT_PICTURE = 6;
	public final static int RESULT_CODE_SELECT_PICTURE = 8;
	public final static int REQUEST_CODE_SELECT_ALBUM = 10;
	public final static int RESULT_CODE_SELECT_ALBUM = 11;
	public final static int REQUEST_CODE_BROWSER_PICTURE = 12;
	public final static int RESULT_CODE_BROWSER_PICTURE = 13;
	public final static int REQUEST_CODE_CHAT_DETAIL = 14;
	public final static int RESULT_CODE_CHAT_DETAIL = 15;
	public final static int REQUEST_CODE_FRIEND_INFO = 16;
	public final static int RESULT_CODE_FRIEND_INFO = 17;
	public final static int REQUEST_CODE_CROP_PICTURE = 18;
	public final static int REQUEST_CODE_ME_INFO = 19;
	public final static int RESULT_CODE_ME_INFO = 20;
	public final static int REQUEST_CODE_ALL_MEMBER = 21;
	public final static int RESULT_CODE_ALL_MEMBER = 22;

	public final static int ON_GROUP_EVENT = 3004;

	public final static int PAGE_MESSAGE_COUNT = 18;

	private static final String JCHAT_CONFIGS = "JChat_configs";
}
