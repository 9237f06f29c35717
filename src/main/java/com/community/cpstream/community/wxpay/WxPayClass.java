/*
 * Starts a WeChat payment in two steps: the WxPayClass method posts the order to the backend's
 * prepay endpoint, and its callback turns the returned data into a PayReq for the WeChat app. The
 * constructor records the calling screen as the static wxPayListener when it implements
 * WxPayListener, and a successful reply stores the static appId. WXPayEntryActivity reads both
 * when WeChat returns the result.
 */
package com.community.cpstream.community.wxpay;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.config.Config;
import com.community.cpstream.community.listener.WxPayListener;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.CommonUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：后台统一下单得到预支付单（商户密钥只在后台），再调起微信。
 * 支付结果由微信回到 wxapi.WXPayEntryActivity，按 CommunityApplication.wxPayFlag 分发。
 */
public class WxPayClass {

    private static final String PREPAY_URL = "http://server.example:8080/community/app/wxPrepay";

    /** 最近一次下单所用的微信 AppID，WXPayEntryActivity 用它处理微信的回调 */
    public static String appId;
    /** 发起支付的界面（实现了 WxPayListener 时），WXPayEntryActivity 把结果交给它 */
    public static WxPayListener wxPayListener;

    private final Context context;
    private final String orderId;
    private final String body;
    private final double amount;
    private final String notifyUrl;

    /**
     * @param orderId   商户订单号（多个订单以逗号分隔；充值时为用户ID）
     * @param body      商品描述
     * @param amount    金额（元）
     * @param notifyUrl 微信异步通知后台的地址
     */
    public WxPayClass(Context context, String orderId, String body, double amount, String notifyUrl) {
        this.context = context;
        this.orderId = orderId;
        this.body = body;
        this.amount = amount;
        this.notifyUrl = notifyUrl;
        // This is set on every construction, so a new payment from a screen without the interface
        // clears a listener left by an earlier one.
        wxPayListener = context instanceof WxPayListener ? (WxPayListener) context : null;
    }

    /**
     * 下单并调起微信支付；没有安装微信时提示用户，不支付
     */
    public void WxPayClass() {
        if (!CommonUtil.isInstallWxpay(context)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        params.addQueryStringParameter("body", body);
        // The amount is sent in fen and rounded: 19.99 yuan times 100 gives 1998.9999999999998 in
        // double, and rounding makes it 1999.
        params.addQueryStringParameter("totalFee", String.valueOf(Math.round(amount * 100))); // 分
        params.addQueryStringParameter("notifyUrl", notifyUrl);
        HttpUtil.getInstance(context).post(PREPAY_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject result = JSON.parseObject(responseInfo.result);
                JSONObject data = result.getJSONObject("data");
                // If the status differs from Config.HTTP_REQUEST_STATUS or data is absent, the
                // server's msg is shown and WeChat is never called.
                if (result.getIntValue("status") != Config.HTTP_REQUEST_STATUS || data == null) {
                    Toast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each field is copied straight from the backend's data object; a missing key
                // leaves that field null.
                PayReq req = new PayReq();
                req.appId = data.getString("appId");
                req.partnerId = data.getString("partnerId");
                req.prepayId = data.getString("prepayId");
                req.nonceStr = data.getString("nonceStr");
                req.timeStamp = data.getString("timeStamp");
                req.packageValue = data.getString("packageValue");
                req.sign = data.getString("sign");

                // Stored before sending, so WXPayEntryActivity can create its API with the same ID
                // when WeChat calls back.
                appId = req.appId;
                IWXAPI api = WXAPIFactory.createWXAPI(context, req.appId);
                // The app is registered under this ID before the request is sent.
                api.registerApp(req.appId);
                // false only means the request could not be handed to WeChat; the payment outcome
                // arrives later through WXPayEntryActivity.
                if (!api.sendReq(req)) {
                    Toast.makeText(context, "无法调起微信支付", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Network or HTTP failures of the prepay call end here, and no pay request is
                // made.
                Toast.makeText(context, "下单失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
