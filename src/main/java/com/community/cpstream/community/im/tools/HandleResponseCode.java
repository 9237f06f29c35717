/*
 * Turns a JMessage status code into a short Toast. A null context or status 0 shows nothing. The
 * listed codes map to fixed messages, and any other code shows a generic text with the number, so
 * 123 shows "操作失败，错误码：123". When isCenter is true, the toast is moved to the middle of the screen.
 */
package com.community.cpstream.community.im.tools;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 把即时通讯（JMessage）返回的状态码转换成提示语，以Toast告诉用户
 */
public class HandleResponseCode {

    public static void onHandle(Context context, int status, boolean isCenter) {
        // Status 0 is treated as no error, so nothing is shown for it.
        if (context == null || status == 0) {
            return;
        }
        String text;
        switch (status) {
            case 801004:
                text = "密码错误，聊天登录失败";
                break;
            case 871300:
                text = "尚未登录聊天，请重新登录";
                break;
            case 871301:
                text = "用户名或内容不合法";
                break;
            case 871302:
                text = "会话或群组不存在";
                break;
            case 871303:
                text = "文件不存在或无法读取";
                break;
            case 871304:
                text = "聊天服务未初始化，请重启应用";
                break;
            case 871305:
                text = "聊天记录读写失败";
                break;
            case 871306:
                text = "你已不在该群，无法发送";
                break;
            default:
                text = "操作失败，错误码：" + status;
                break;
        }
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        if (isCenter) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
