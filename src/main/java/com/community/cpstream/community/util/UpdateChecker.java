/*
 * Checks for connectivity and for a newer app build. checkForDialog posts an empty request through
 * HttpUtil. The callback parses the JSON reply and compares data.versionCode with the installed
 * versionCode. When the server's is higher, it shows a dialog whose confirm button opens the
 * download url in another app. The flag decides whether the other outcomes (no update, a bad reply
 * or a network failure) are reported with a toast.
 */
package com.community.cpstream.community.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.config.Config;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 网络状态和版本更新检查
 *
 * app/updateVer 的回复：{"status":1,"msg":"…","data":{"versionCode":2,"versionName":"1.1",
 * "url":"安装包地址","content":"更新说明"}}，versionCode 大于本应用的 versionCode 时提示更新。
 */
public class UpdateChecker {

    private static final String UPDATE_URL = "http://app.community.example:8080/community/app/updateVer";

    /** 首页自动检查：只在有新版本时提示 */
    public static final int FLAG_AUTO = 1;
    /** 设置页手动检查：没有新版本或检查失败也告诉用户 */
    public static final int FLAG_MANUAL = 2;

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // getActiveNetworkInfo is null when there is no default network.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 向服务器询问最新版本，有新版本时弹框提示下载
     *
     * @param flag FLAG_AUTO 或 FLAG_MANUAL
     */
    public static void checkForDialog(final Context context, final int flag) {
        HttpUtil.getInstance(context).post(UPDATE_URL, new RequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A dialog cannot be added to the window of a finishing activity, so the reply is
                // dropped in that case.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                JSONObject data = null;
                try {
                    JSONObject result = JSON.parseObject(responseInfo.result);
                    // Comparing as Integer objects makes a missing status, read as null, count as
                    // a failure instead of throwing on unboxing.
                    if (result != null && Integer.valueOf(Config.HTTP_REQUEST_STATUS).equals(result.getInteger("status"))) {
                        data = result.getJSONObject("data");
                    }
                } catch (RuntimeException e) {
                    // Malformed JSON or a non-numeric status lands here and is handled like a
                    // reply without data.
                    data = null;
                }
                if (data == null) {
                    if (flag == FLAG_MANUAL) {
                        toast(context, "检查更新失败");
                    }
                    return;
                }
                // A missing versionCode reads as 0. For example, server 2 against installed 1
                // shows the dialog, while server 1 against installed 1 shows the latest-version
                // toast, and only for manual checks.
                int newCode = data.getIntValue("versionCode");
                if (newCode > getVersionCode(context)) {
                    showUpdateDialog(context, data.getString("versionName"), data.getString("content"), data.getString("url"));
                } else if (flag == FLAG_MANUAL) {
                    toast(context, "当前已是最新版本");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (flag == FLAG_MANUAL) {
                    toast(context, "检查更新失败，请检查网络连接");
                }
            }
        });
    }

    private static void showUpdateDialog(final Context context, String versionName, String content, final String url) {
        // Empty content or an empty version name falls back to generic text.
        String message = TextUtils.isEmpty(content) ? "有新版本可以更新" : content;
        new AlertDialog.Builder(context)
                .setTitle(TextUtils.isEmpty(versionName) ? "发现新版本" : "发现新版本 " + versionName)
                .setMessage(message)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (TextUtils.isEmpty(url)) {
                            toast(context, "下载地址无效");
                            return;
                        }
                        // The url is handed to whichever app views it rather than downloaded here.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        if (!(context instanceof Activity)) {
                            // Starting an activity from a non-Activity context requires a new
                            // task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        // Checking resolveActivity first turns a missing handler into a toast
                        // instead of an ActivityNotFoundException.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        } else {
                            toast(context, "没有可以下载更新的应用");
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unreadable own version counts as 0, so any positive server versionCode is treated
            // as newer.
            return 0;
        }
    }

    private static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
