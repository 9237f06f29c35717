/*
 * Shows the logged-in user's account balance and links to recharging and to recharge history.
 * onCreate sets up the title bar and then starts one POST request whose JSON reply fills the
 * balance text. A progress dialog covers the request, and either callback closes it. The balance
 * area is made visible only after a response that isSuccess accepts.
 */
package com.community.cpstream.community.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AccountBalance extends BaseActivity {


    @ViewInject(R.id.nowRecharge)
    private Button nowRecharge;

    @ViewInject(R.id.balanceSum)
    private TextView balanceSum;
    @ViewInject(R.id.accountLinear)
    private LinearLayout accountLinear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_balance);
        setTitleText("我的账户");
        setRightText("充值记录");
        // The title bar's right-hand text opens RechargeRecord, while the nowRecharge button opens
        // RechargeActivity.
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(AccountBalance.this,RechargeRecord.class,null);
            }
        });

        // The balance is fetched once per onCreate; returning to this screen without recreating it
        // does not refresh it.
        getBalance();
    }

    @OnClick(R.id.nowRecharge)
    public void onClick(View v){
        startActivity(AccountBalance.this,RechargeActivity.class,null);
    }

    private void getBalance(){
        RequestParams params=new RequestParams();
        // Reads the user id from the application's user info without a check, so a user must
        // already be stored there.
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/Balance", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("账户余额",responseInfo.result);
                // Only a reply that isSuccess accepts updates the screen; otherwise the text and
                // visibility stay as they were.
                if(isSuccess(responseInfo.result)){
                    JSONObject object= JSON.parseObject(responseInfo.result);
                    // The balance is appended as a Java double, so a value of 12.5 shows as "¥
                    // 12.5" and a value of 12 shows as "¥ 12.0".
                    double sum=object.getJSONObject("data").getDouble("balance");
                    balanceSum.setText("¥ "+sum);
                    // accountLinear is made visible only here, so it appears after the first
                    // successful fetch.
                    accountLinear.setVisibility(View.VISIBLE);
                }
                dismissTheProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure only closes the progress dialog; no message is shown.
                dismissTheProgress();
            }
        });

    }
}
