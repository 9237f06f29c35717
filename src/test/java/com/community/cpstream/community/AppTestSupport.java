package com.community.cpstream.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.activity.CreateOrder;
import com.community.cpstream.community.activity.PaymentActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.UserInfo;
import com.community.cpstream.community.callback.AppCallBack;
import com.community.cpstream.community.fragment.CouponFragment;
import com.community.cpstream.community.fragment.CouponFragment2;
import com.community.cpstream.community.fragment.CouponFragment3;
import com.community.cpstream.community.fragment.NotCommentOrder;
import com.community.cpstream.community.fragment.NotPayOrder;
import com.community.cpstream.community.fragment.NotReceiveOrder;
import com.community.cpstream.community.fragment.ShopOrderFragment;
import com.community.cpstream.community.im.fragment.ActvitiyFragment;
import com.community.cpstream.community.im.fragment.FriendFragment;
import com.community.cpstream.community.im.fragment.GroupFragment;
import com.community.cpstream.community.im.fragment.MessageFragment;
import com.community.cpstream.community.im.fragment.SearchGroupFragment;
import com.community.cpstream.community.im.fragment.SearchUserFragment;
import com.community.cpstream.community.im.fragment.StatusFragment;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.SharepreferenceUtil;

import community.server.AccountApi;
import community.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the backend replacement on a free port, reached through the JVM's HTTP
 * proxy setting as the app's literal hosts are, and the steps a person takes on a screen.
 */
public abstract class AppTestSupport {

    protected static BackendServer backend;

    /** A fresh backend for each test, from its seed, and the app's statics as a fresh start leaves them. */
    @Before
    public void startBackend() throws Exception {
        RealTabs.allowLocalActivities();
        // screens keep their fragments and flags in statics, which outlive a test's application
        ShopOrderFragment.shopOrderFragment = null;
        NotPayOrder.notPayOrder = null;
        NotReceiveOrder.notReceiveOrder = null;
        NotCommentOrder.notCommentOrder = null;
        CouponFragment.couponFragment = null;
        CouponFragment2.couponFragment = null;
        CouponFragment3.couponFragment = null;
        MessageFragment.messageFragment = null;
        FriendFragment.friendFragment = null;
        GroupFragment.groupFragment = null;
        SearchUserFragment.searchUserFragment = null;
        SearchGroupFragment.searchGroupFragment = null;
        StatusFragment.statusFragment = null;
        StatusFragment.isRefresh = true;
        ActvitiyFragment.actvitiyFragment = null;
        ActvitiyFragment.isRefresh = true;
        PaymentActivity.ISREFRESH = true;
        CreateOrder.CUR_TOTAL_COST = 0;
        CommunityApplication.wxPayFlag = 0;
        CommunityApplication.isBuyGoods = false;
        AppCallBack.appCallBack = null;
        ReflectionHelpers.setStaticField(SharepreferenceUtil.class, "instance", null);
        backend = BackendServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        online();
    }

    /** Stops the backend once no request of the test is on its way, so that none reaches the next test. */
    @After
    public void stopBackend() throws Exception {
        do {
            waitUntil(AppTestSupport::requestsDone);
        } while (!requestsDone());
        backend.stop();
    }

    /** True when no request the app sent through HttpUtil is queued or running. */
    private static boolean requestsDone() {
        ThreadPoolExecutor requests = ReflectionHelpers.getField(HttpUtil.getInstance(null), "executor");
        return requests.getActiveCount() == 0 && requests.getQueue().isEmpty();
    }

    /** The network goes down: from now on the app's requests find no server. */
    public static void offline() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        ShadowToast.reset();
    }

    /** The network is back: the app's requests reach the backend again. */
    public static void online() {
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
    }

    /** A request failed: the screen says so and its progress dialog (which may be null) no longer shows. */
    public static void assertFailureShown(Dialog progress) throws Exception {
        waitForToast("请检查网络连接");
        assertTrue("progress still showing", progress == null || !progress.isShowing());
        ShadowToast.reset(); // so that the next failure is waited for anew
    }

    /** Lets the main looper run, and replies arrive, until the condition holds (10 s at most). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run for a while and until no request is still on its way, so that every reply has arrived. */
    public static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end && requestsDone());
    }

    /** Waits until a toast shows this text. */
    public static void waitForToast(final String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the activity starts another one, and returns its intent. */
    public static Intent waitForStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return launch(type, intent);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The latest toast's text, once the main looper has run. */
    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String title(Activity activity) {
        return ((TextView) ((BaseActivity) activity).titleBarView.getChildAt(1)).getText().toString();
    }

    public static String rightText(Activity activity) {
        return ((TextView) ((BaseActivity) activity).titleBarView.getChildAt(2)).getText().toString();
    }

    /** Taps the title bar's right text or image, whichever shows. */
    public static void clickRight(Activity activity) {
        ViewGroup bar = ((BaseActivity) activity).titleBarView;
        (bar.getChildAt(2).getVisibility() == View.VISIBLE ? bar.getChildAt(2) : bar.getChildAt(3)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the latest dialog to show the view, then taps it. */
    public static void dialogClick(final int id) throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The latest dialog asks this question, and its OK is tapped. */
    public static void confirm(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, text(dialog.findViewById(android.R.id.content), R.id.remindMsg));
        dialog.findViewById(R.id.remindOk).performClick();
    }

    /** The activity the screen started last, which must be of this class. */
    public static Intent next(Activity from, Class<?> to) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The list's own rows, without the header and footer of an XListView. */
    public static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The item added last to the collection among those whose key holds the value. */
    public static JSONObject newest(String collection, String key, String value) {
        List<JSONObject> found = backend.store().findAll(collection, key, value);
        return found.get(found.size() - 1);
    }

    public static JSONObject user(String userId) {
        return backend.store().find("users", "userId", userId);
    }

    /** The verification code the backend last texted to the phone (type "0" sign-up, "1" reset and bookings). */
    public static String codeSentTo(String phone, String type) {
        return ReflectionHelpers.<Map<String, String>>getField(backend.store(), "codes").get(phone + "|" + type);
    }

    /** Whether a line the app logged holds the text. */
    public static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(line -> line.msg.contains(text));
    }

    /** Signs the seeded user in as the login reply would; returns the user as the app now holds it. */
    public static UserInfo signIn(String userId) {
        UserInfo info = JSON.parseObject(AccountApi.userInfo(backend.store(), user(userId)).toJSONString(), UserInfo.class);
        CommunityApplication.getInstance().setUserInfo(info);
        return info;
    }

    /** Logs the seeded user in to the IM service, as the login screen does. */
    public static void imLogin(String userId) throws Exception {
        final int[] status = {-1};
        JMessageClient.login(userId, user(userId).getString("password"), new BasicCallback() {
            @Override
            public void gotResult(int code, String desc) {
                status[0] = code;
            }
        });
        waitUntil(() -> status[0] == 0);
    }

    /** Puts an app (the Alipay one, com.eg.android.AlipayGphone, or WeChat, com.tencent.mm) on the device. */
    public static void installApp(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** A camera and a gallery app on the device, a mounted card, and the media scanner the camera's intent asks. */
    public static void cameraAndGallery() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        String[][] apps = {{"camera", MediaStore.ACTION_IMAGE_CAPTURE, null}, {"gallery", Intent.ACTION_PICK, "image/*"}};
        for (String[] app : apps) {
            ComponentName component = new ComponentName("com.example." + app[0], "com.example." + app[0] + ".Main");
            IntentFilter filter = new IntentFilter(app[1]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (app[2] != null) {
                filter.addDataType(app[2]);
            }
            packages.addActivityIfNotPresent(component);
            packages.addIntentFilterForActivity(component, filter);
        }
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** The device's media scanner, which the platform asks about a camera's output file: it keeps the file's Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The camera takes a picture into the file its intent names. */
    public static void takePhoto(Intent camera) throws Exception {
        write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
    }

    /** A small picture file of this name in the app's cache, as a gallery would hand it over. */
    public static File picture(String name) throws Exception {
        return write(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
    }

    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The texts a screen shows, one line each, in view order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A laid-out view of no height (e.g. a list's folded refresh header) shows nothing.
        if (view.getVisibility() != View.VISIBLE || (view.isLaidOut() && view.getHeight() == 0)) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint() == null ? "" : "[" + ((EditText) view).getHint() + "]";
            }
            if (text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
    /** Pulls the view down by touch and draws frames until its refresh has run. */
    public static void pull(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 810; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 810, 0));
        // A refresh spinner's animation ends when a frame draws it (then SwipeRefreshLayout tells its
        // listener); here the frames are drawn by hand, each with its time as the system's frames have.
        View root = view.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 20; frame++) {
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

}
