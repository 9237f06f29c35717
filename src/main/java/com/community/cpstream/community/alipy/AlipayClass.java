/*
 * Builds an Alipay order string from the constructor values, runs the blocking PayTask call on a
 * new thread, and reports the outcome back on the main thread. The result text is scanned for its
 * resultStatus field. A status of 9000 calls alipaySuccess; any other status, a missing field or a
 * null result calls alipayError. Each pay() call starts its own thread, so two calls start two
 * payment flows.
 */
package com.community.cpstream.community.alipy;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.community.cpstream.community.listener.AlipayListener;

import java.math.BigDecimal;

/**
 * 支付宝支付：拼出订单信息，在工作线程上调起 PayTask，支付结果在主线程交给 AlipayListener。
 */
public class AlipayClass {

    /** 支付成功的 resultStatus */
    private static final String STATUS_SUCCESS = "9000";

    private final Activity activity;
    private final String subject;
    private final String orderId;
    private final double price;
    private final String notifyUrl;
    private final AlipayListener listener;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread even though PayTask
     * returns on the worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param subject   商品名称
     * @param orderId   商户订单号（多个订单以逗号分隔）
     * @param price     金额（元）
     * @param notifyUrl 支付宝异步通知后台的地址
     */
    public AlipayClass(Activity activity, String subject, String orderId, double price, String notifyUrl, AlipayListener listener) {
        this.activity = activity;
        this.subject = subject;
        this.orderId = orderId;
        this.price = price;
        this.notifyUrl = notifyUrl;
        this.listener = listener;
    }

    public void pay() {
        payInBackground(getOrderInfo());
    }

    /**
     * 订单信息
     */
    private String getOrderInfo() {
        // Going through Double.toString before BigDecimal keeps the decimal form that was written
        // rather than the binary expansion. Rounding half up to two places turns 12.345 into 12.35
        // and 10 into 10.00.
        String totalFee = new BigDecimal(Double.toString(price)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        // Each value is wrapped in double quotes and the pairs are joined with &. subject is sent
        // both as subject and as body.
        return "out_trade_no=\"" + orderId + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + subject + "\""
                + "&total_fee=\"" + totalFee + "\""
                + "&notify_url=\"" + notifyUrl + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\""
                + "&return_url=\"m.alipay.com\"";
    }

    // PayTask 会阻塞，不能在主线程调用
    private void payInBackground(final String orderString) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The true argument asks PayTask to show its loading view. The call returns only
                // when the payment flow ends.
                final String result = new PayTask(activity).pay(orderString, true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The constant comes first, so a null status from getResultStatus falls to
                        // alipayError instead of throwing.
                        if (STATUS_SUCCESS.equals(getResultStatus(result))) {
                            listener.alipaySuccess();
                        } else {
                            listener.alipayError();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 从 resultStatus={9000};memo={...};result={...} 中取出 resultStatus
     */
    private static String getResultStatus(String result) {
        if (result == null) {
            return null;
        }
        // Example: resultStatus={9000};memo={};result={} splits into three parts, and the first
        // part yields 9000. The first part in that form wins.
        for (String part : result.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                return part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
        // A result with no part in the resultStatus={...} form gives null, which the caller treats
        // as failure.
        return null;
    }
}
