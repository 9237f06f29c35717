/*
 * Top-up screen: it reads an amount, then starts a WeChat or Alipay payment depending on the
 * selected radio button. Alipay outcomes come back through the AlipayListener callbacks and are
 * shown as toasts.
 */
package com.community.cpstream.community.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.alipy.AlipayClass;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.listener.AlipayListener;
import com.community.cpstream.community.wxpay.WxPayClass;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class RechargeActivity extends BaseActivity implements AlipayListener{

    /**
     * Set in onCreate to the most recently created instance, so other code can reach the live
     * screen.
     */
    public static RechargeActivity rechargeActivity;
    @ViewInject(R.id.id_money)
    private EditText id_money;
    @ViewInject(R.id.id_rg)
    private RadioGroup id_rg;
    /**
     * 1 selects WeChat and is the default; 2 selects Alipay. The radio listener in initEvent sets
     * it.
     */
    private int FLAG = 1;

    /**
     * Notify address handed to the Alipay helper.
     */
    private String callBackUrl = "http://app.community.example:8080/community/recharge_url.jsp";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        setTitleText("充值");

        rechargeActivity = this;
        initEvent();
    }

    private void initEvent() {

        id_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.createOrderWX) {
                    FLAG = 1;
                } else if (checkedId == R.id.createOrderAli) {
                    FLAG=2;
                }
            }
        });
    }

    @OnClick(R.id.id_confirm)
    public void onClick(View view) {
        // Only emptiness is checked here; both payment paths parse the text with
        // Double.parseDouble.
        String price = id_money.getText().toString().trim();
        if (TextUtils.isEmpty(price)) {
            toastMsg("请输入充值金额");
            return;
        }

        //微信支付
        if (FLAG == 1) {
            // Sets the application-wide wxPayFlag to 1 before the WeChat payment starts.
            CommunityApplication.wxPayFlag = 1;
            WxPayClass wxPayClass = new WxPayClass(RechargeActivity.this, CommunityApplication.getInstance().getUserInfo().getUserId(), "悟空·社区管家账单缴费", Double.parseDouble(price), "http://app.community.example:8080/community/app/wechatRecharge");
            wxPayClass.WxPayClass();
        } else if (FLAG == 2) {
            AlipayClass alipayClass = new AlipayClass(RechargeActivity.this, "悟空·社区管家充值", CommunityApplication.getInstance().getUserInfo().getUserId(), Double.parseDouble(price), callBackUrl, this);
            alipayClass.pay();
        }
    }

    /**
     * Only the Alipay helper is given this listener, so only Alipay results arrive here.
     */
    @Override
    public void alipaySuccess() {
        toastMsg("充值成功");
    }

    @Override
    public void alipayError() {
        toastMsg("充值失败");
    }
}
