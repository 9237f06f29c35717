/*
 * Pays for an order passed in the intent, using balance, Alipay or WeChat Pay. The radio group
 * sets BUY_TYPE through onCheckedChanged, and the submit click branches on it. Balance asks for
 * confirmation and then posts through payYE. Alipay runs AlipayClass with this activity as its
 * result listener. WeChat Pay sets shared flags on CommunityApplication before starting
 * WxPayClass. A successful balance payment and either Alipay callback close the screen.
 */
package com.community.cpstream.community.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.alipy.AlipayClass;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.OrderInfo;
import com.community.cpstream.community.listener.AlipayListener;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.CommonUtil;
import com.community.cpstream.community.view.RemindDialog;
import com.community.cpstream.community.wxpay.WxPayClass;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class PayActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, AlipayListener{
    @ViewInject(R.id.payAli) private RadioButton payAli;
    @ViewInject(R.id.payWX) private RadioButton payWX;
    @ViewInject(R.id.payYE) private RadioButton payYE;
    @ViewInject(R.id.payTotalCost) private TextView totalCost;
    @ViewInject(R.id.paySubmit) private Button paySubmit;
    @ViewInject(R.id.payGroup) private RadioGroup payGroup;

    private OrderInfo orderInfo=null;
    /**
     * 0 is balance, 1 Alipay and 2 WeChat Pay. It starts at 0, so submitting without touching the
     * radio group pays from balance.
     */
    private int BUY_TYPE=0;
    /**
     * Passed only to AlipayClass; WeChat Pay gets its own notify URL in onClick.
     */
    private final String callBackUrl="http://app.example:8080/community/notify_url.jsp";//后台异步传回地址
    /**
     * Set to this instance in onCreate, so other classes can reach the current pay screen through
     * the class.
     */
    public static PayActivity payActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        setTitleText("支付");
        payActivity=this;
        orderInfo=(OrderInfo)getIntent().getSerializableExtra("orderInfo");
        // The launching intent must carry an OrderInfo under orderInfo, or this line fails.
        totalCost.setText("¥"+orderInfo.getActualAmount());
        payGroup.setOnCheckedChangeListener(this);
    }
    /**
     * Confirm action of the balance dialog. Payment is posted only after the user accepts the
     * amount shown.
     */
    View.OnClickListener ocl=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            payYE();
        }
    };
    @OnClick(R.id.paySubmit) public void onClick(View view){
        // For example, with BUY_TYPE 0 and an actual amount of 25, the dialog shows the amount
        // prompt followed by 25 and the yuan unit.
        if(BUY_TYPE==0){
            RemindDialog.showRemindDialog(PayActivity.this,
                    "需要支付金额："+orderInfo.getActualAmount()+"元",ocl);
        }else if(BUY_TYPE==1){
            // When the Alipay check returns false, this branch starts nothing. The WeChat branch
            // below works the same way.
            if(CommonUtil.isInstallAlipay(this)){

                AlipayClass alipayClass=new AlipayClass(this, "悟空·社区管家账单商品购买",
                        orderInfo.getOrderId(),orderInfo.getActualAmount(),callBackUrl, this);
                alipayClass.pay();
            }
        }else if(BUY_TYPE==2){
            if(CommonUtil.isInstallWxpay(this)){
                // These static fields on CommunityApplication are written before the payment
                // starts, so they are already set for any reader while the WeChat payment runs.
                CommunityApplication.wxPayFlag=4;
                CommunityApplication.isBuyGoods=false;
                WxPayClass wxPayClass=new WxPayClass(this, orderInfo.getOrderId(),
                        "悟空·社区管家账单商品购买", orderInfo.getActualAmount(),
                       "http://app.example:8080/community/app/paySuccess");
                wxPayClass.WxPayClass();
            }
        }
    }

    /**
     * Posts the user id and order id to the balance endpoint. A success body finishes the screen,
     * and the server's message is toasted in either case.
     */
    private void payYE(){
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("orderId",orderInfo.getOrderId());
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.example:8080/community/app/payByBalance", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("余额支付",responseInfo.result);
                if(isSuccess(responseInfo.result)){
                    finish();
                }
                httpToast(responseInfo.result);
                dismissTheProgress();
            }
            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked radio id to BUY_TYPE. Any other id leaves it unchanged.
        switch (checkedId){
            case R.id.payAli:
                BUY_TYPE=1;
                break;
            case R.id.payWX:
                BUY_TYPE=2;
                break;
            case R.id.payYE:
                BUY_TYPE=0;
                break;
        }
    }
    /**
     * Callbacks from the AlipayClass built in onClick. Both success and error toast and then close
     * the screen.
     */
    @Override
    public void alipaySuccess() {
        toastMsg("购买成功");
        finish();
    }

    @Override
    public void alipayError() {
        toastMsg("购买失败");
        finish();
    }
}
