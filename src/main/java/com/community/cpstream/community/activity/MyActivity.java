/*
 * Shows the signed-in user's profile summary (nickname, balance, points, coupon count and avatar)
 * and sends taps on to the personal-centre screens. getUserInfo fetches the profile. It runs on
 * creation, on every resume, on pull-to-refresh and after PersonalCenter returns RESULT_OK. Its
 * callback fills the views and caches the parsed UserInfo in a field. onClick passes that cached
 * object to the screens that need it, and onKeyDown turns Back into a press-twice-to-exit gesture.
 */
package com.community.cpstream.community.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.UserInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.personal.AccountBalance;
import com.community.cpstream.community.personal.AddressManager;
import com.community.cpstream.community.personal.ApplyBusiness;
import com.community.cpstream.community.personal.CollectActivity;
import com.community.cpstream.community.personal.CouponActivity;
import com.community.cpstream.community.personal.IntegralActivity;
import com.community.cpstream.community.personal.MyCommunity;
import com.community.cpstream.community.personal.MyEvents;
import com.community.cpstream.community.personal.OpinionActivity;
import com.community.cpstream.community.personal.OrderActivity;
import com.community.cpstream.community.personal.PersonalCenter;
import com.community.cpstream.community.view.CircleImageView;
import com.community.cpstream.community.view.RefreshLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的Activity
 */
public class MyActivity extends BaseActivity {

    @ViewInject(R.id.myRefreshLayout)
    private RefreshLayout myRefreshLayout;
    @ViewInject(R.id.myNick)
    private TextView nick;
    @ViewInject(R.id.mySum)
    private TextView sum;
    @ViewInject(R.id.myIntegral)
    private TextView integral;
    @ViewInject(R.id.myCoupon)
    private TextView coupon;
    @ViewInject(R.id.mySet)
    private ImageButton mySet;
    @ViewInject(R.id.myHead)
    private CircleImageView head;
    @ViewInject(R.id.personalLinear)
    private LinearLayout personalLinear;
    @ViewInject(R.id.linear_balance)
    private LinearLayout linear_balance;
    @ViewInject(R.id.linear_integral)
    private LinearLayout linear_integral;
    @ViewInject(R.id.linear_coupon)
    private LinearLayout linear_coupon;
    @ViewInject(R.id.myOrder)
    private TextView myOrder;
    @ViewInject(R.id.myCollect)
    private TextView myCollect;
    @ViewInject(R.id.myActivity)
    private TextView myActivity;
    @ViewInject(R.id.myShop)
    private TextView myShop;
    @ViewInject(R.id.myCommunity)
    private TextView myCommunity;
    @ViewInject(R.id.myAddress)
    private TextView myAddress;
    @ViewInject(R.id.myOpinion)
    private TextView myOpinion;

    /**
     * Time in milliseconds of the last Back press that showed the exit hint. It starts at 0, so
     * the first press always shows the hint, because the current time minus 0 is far above 3000.
     */
    private long exitTime = 0;

    /**
     * Holds the last profile parsed from the server and stays null until a request succeeds, so
     * taps before then pass a null userInfo in the bundle.
     */
    private UserInfo userInfo = null;
    private Bitmap bmpHead = null;

    /**
     * Matched in onActivityResult to tell that a result came back from PersonalCenter.
     */
    private int PERSONAL_REQUEST_CODE = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        hideTitleBar();
        initData();
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches again each time the screen returns to the foreground, so changes made on other
        // screens show up here. On first launch this runs right after the call in onCreate.
        getUserInfo();
    }

    @Override
    public void initData() {
        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserInfo();
            }
        });
        // Shows the spinner up front. Both callbacks in getUserInfo clear it, so it stops whether
        // the request succeeds or fails.
        myRefreshLayout.setRefreshing(true);
    }

    private void getUserInfo(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId",CommunityApplication.getInstance().getUserInfo().getUserId());
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/getUserInfo", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("用户信息",responseInfo.result);
                if (isSuccess(responseInfo.result)){
                    // The body is parsed twice: once to pull out the data object, then that object
                    // is turned back into a string and mapped onto UserInfo.
                    userInfo = JSON.parseObject(JSON.parseObject(responseInfo.result).getJSONObject("data").toString(),UserInfo.class);
                    nick.setText(userInfo.getNick());
                    sum.setText(userInfo.getSum()+"元");
                    integral.setText(userInfo.getIntegral());
                    coupon.setText(userInfo.getCoupon() + "");
                    CommunityApplication.getInstance().getBitmapUtils().display(head,userInfo.getHead());
                }
                // 数据请求完毕，无论成功与失败，都隐藏刷新图标
                myRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure leaves the previous values on screen and only stops the
                // spinner.
                myRefreshLayout.setRefreshing(false);
            }
        });
    }

    @OnClick({R.id.mySet,R.id.personalLinear,R.id.linear_balance,R.id.linear_integral,R.id.linear_coupon,
            R.id.myOrder,R.id.myCollect,R.id.myActivity,R.id.myShop,R.id.myCommunity,R.id.myAddress,R.id.myOpinion})
    public void onClick(View view){
        // A bundle holding the cached userInfo is built on every tap, but only PersonalCenter and
        // IntegralActivity receive it; the other targets get no extras.
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo",userInfo);
        switch (view.getId()){
            case R.id.mySet:
                startActivity(this,SetActivity.class,null);
                break;
            case R.id.personalLinear:
                Intent intent=new Intent(this,PersonalCenter.class);
                intent.putExtras(bundle);
                // Started for a result, so a RESULT_OK return triggers a new fetch in
                // onActivityResult.
                startActivityForResult(intent, PERSONAL_REQUEST_CODE,null);
                break;
            case R.id.linear_balance:
                startActivity(this,AccountBalance.class,null);
                break;
            case R.id.linear_integral:
                startActivity(this,IntegralActivity.class,bundle);
                break;
            case R.id.linear_coupon:
                startActivity(this,CouponActivity.class,null);
                break;
            case R.id.myOrder:
                startActivity(this,OrderActivity.class,null);
                break;
            case R.id.myCollect:
                startActivity(this,CollectActivity.class,null);
                break;
            case R.id.myActivity:
                startActivity(this,MyEvents.class,null);
                break;
            case R.id.myShop:
                startActivity(this,ApplyBusiness.class,null);
                break;
            case R.id.myCommunity:
                startActivity(this,MyCommunity.class,null);
                break;
            case R.id.myAddress:
                startActivity(this,AddressManager.class,null);
                break;
            case R.id.myOpinion:
                startActivity(this,OpinionActivity.class,null);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only PersonalCenter is started for a result here. Any other request code, or a cancelled
        // result, leaves the shown data as it is.
        if(resultCode==RESULT_OK && requestCode==PERSONAL_REQUEST_CODE){
            getUserInfo();
        }
    }

    // 两次退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a first Back at t=10000 ms gives 10000 - 0 > 3000, so the hint shows and
        // exitTime becomes 10000. A second press at 11500 gives 1500, which is not above 3000, so
        // the screen finishes and the process exits. A press at 14000 or later would show the hint
        // again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 3000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // The Back press is consumed in both branches, so the default handler never closes the
            // screen by itself.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
