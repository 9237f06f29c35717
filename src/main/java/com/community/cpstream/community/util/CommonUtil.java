/*
 * Static helpers that validate a phone number, check that a payment client is installed, and round
 * an amount to two decimals.
 */
package com.community.cpstream.community.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 通用工具：手机号校验、支付客户端检查、金额取整
 */
public class CommonUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * 是否为大陆手机号（11位，1开头，第二位3-9）
     */
    public static boolean isMobileNumber(String phone) {
        // The input is trimmed first, so " 13812345678 " matches, while "12812345678" fails on its
        // second digit.
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    /**
     * 是否安装了支付宝，没有时提示用户
     */
    public static boolean isInstallAlipay(Context context) {
        return isInstalled(context, ALIPAY_PACKAGE, "请先安装支付宝客户端");
    }

    /**
     * 是否安装了微信，没有时提示用户
     */
    public static boolean isInstallWxpay(Context context) {
        return isInstalled(context, WECHAT_PACKAGE, "请先安装微信客户端");
    }

    /**
     * 金额保留两位小数，四舍五入
     */
    public static double bigDecimalRoundHalfUp(double value) {
        // Going through Double.toString rounds the printed value, so 2.675 becomes 2.68. The exact
        // binary value of 2.675 is slightly below it and would round to 2.67.
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private static boolean isInstalled(Context context, String packageName, String notInstalledMsg) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent. The toast
            // shown in that case means callers should be on the main thread.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, notInstalledMsg, Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
