/*
 * Receives the WeChat SDK's callback after a payment and routes the result by the static wxPayFlag
 * that the paying screen set. Top-ups get a toast, bill payments go to the WxPayListener
 * registered by WxPayClass, and purchases get a toast and close the order screen. After any pay
 * response the flag and listener are reset, so nothing carries over to the next payment.
 */
package com.community.cpstream.community.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.community.cpstream.community.activity.CreateOrder;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.listener.WxPayListener;
import com.community.cpstream.community.personal.PayActivity;
import com.community.cpstream.community.wxpay.WxPayClass;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：微信支付完成后打开它，按 CommunityApplication.wxPayFlag
 * （1 充值，2 账单缴费，3 创建订单，4 订单支付）把结果交给发起支付的界面，然后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the app ID that WxPayClass saved when it sent the pay request; it is null if no
        // order was placed in this process.
        api = WXAPIFactory.createWXAPI(this, WxPayClass.appId);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest callback when the activity is reused.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // When the SDK cannot handle the intent, no callback will come, so the screen closes at
        // once.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Any code other than ERR_OK counts as failure for the toast cases, a user cancel
            // included.
            boolean success = resp.errCode == BaseResp.ErrCode.ERR_OK;
            switch (CommunityApplication.wxPayFlag) {
                case 1: // 充值
                    toast(success ? "充值成功" : "充值失败");
                    break;
                case 2: // 账单缴费
                    WxPayListener listener = WxPayClass.wxPayListener;
                    if (listener != null) {
                        if (success) {
                            listener.wxpaySuccess();
                        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                            listener.wxpayCancle();
                        } else {
                            listener.wxpayError();
                        }
                    }
                    break;
                case 3: // 创建订单
                    toast(success ? "购买成功" : "购买失败");
                    if (success && CreateOrder.createOrder != null) {
                        CreateOrder.createOrder.finish();
                    }
                    break;
                case 4: // 订单支付
                    toast(success ? "购买成功" : "购买失败");
                    if (success && PayActivity.payActivity != null) {
                        PayActivity.payActivity.finish();
                    }
                    break;
            }
            // The reset happens only for pay responses, while finish() below runs for every
            // response type.
            CommunityApplication.wxPayFlag = 0;
            WxPayClass.wxPayListener = null;
        }
        finish();
    }

    private void toast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
