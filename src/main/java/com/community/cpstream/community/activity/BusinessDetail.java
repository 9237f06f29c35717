/*
 * Business detail screen that loads one business's full record and fills name, phone, score,
 * address, description and a five-star row. It also links to the business's reviews and to a
 * reservation screen. initData reads the BusinessInfo passed in the intent, which getDetail needs
 * for its businessId. The reply then replaces businessInfo with the server's copy, and that copy
 * is what the click handler forwards. A non-success reply shows the server's msg, and a failed
 * request shows a network toast.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.AdInfo;
import com.community.cpstream.community.bean.BusinessInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.NoScrollListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class BusinessDetail extends BaseActivity{
    @ViewInject(R.id.businessMore)
    private TextView more ;
    @ViewInject(R.id.businessName)
    private TextView name ;
    @ViewInject(R.id.businessPhone)
    private TextView phone ;
    @ViewInject(R.id.businessScore)
    private TextView score ;
    @ViewInject(R.id.businessAddress)
    private TextView address ;
    @ViewInject(R.id.businessDescription)
    private TextView description;
    @ViewInject(R.id.businessStar)
    private LinearLayout starLinear ;
    @ViewInject(R.id.businessCommentList)
    private NoScrollListView listView ;
    @ViewInject(R.id.businessReservation)
    private Button reservation ;

    @ViewInject(R.id.businessLinear)
    private LinearLayout businessLinear ;

    private BusinessInfo businessInfo = null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_detail);
        setTitleText("商家详情");
        // initData has to come first because getDetail reads businessInfo for the request.
        initData();
        getDetail();
    }

    @Override
    public void initData() {
        businessInfo = (BusinessInfo)getIntent().getSerializableExtra("businessInfo");
    }

    private void getUrl(){
        RequestParams params = new RequestParams() ;
        params.addQueryStringParameter("userId",CommunityApplication.getInstance().getUserInfo().getUserId()) ;
        params.addQueryStringParameter("shopId",businessInfo.getBusinessId()) ;
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://server.example:8080/community/app/queryURL", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("获取商家url", responseInfo.result);
                if (isSuccess(responseInfo.result)) {
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    AdInfo adInfo = JSON.parseObject(jsonObject.getJSONArray("data").get(0).toString(),AdInfo.class) ;
                }
                dismissTheProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }

    public void getDetail(){
        RequestParams params = new RequestParams() ;
        params.addQueryStringParameter("businessId",businessInfo.getBusinessId());
        // The request carries both the business id from the intent object and the current user's
        // id.
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://server.example:8080/community/app/BusinessDetail", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("商家详情",responseInfo.result);
                if (isSuccess(responseInfo.result)) {
                    // From here on businessInfo holds the server's record instead of the intent's,
                    // and both later screens receive this copy.
                    businessInfo = JSON.parseObject(JSON.parseObject(responseInfo.result).getJSONObject("data").toString(),BusinessInfo.class) ;
                    name.setText( businessInfo.getMerchant());
                    phone.setText("联系电话："+businessInfo.getTell());
                    score.setText(businessInfo.getStar()+"分");

                    address.setText("地址："+businessInfo.getAddress());
                    description.setText(businessInfo.getIntroduction());

                    // Draws stars 1 to 5, each gray when its number exceeds the score. For
                    // example, a star value of 3 gives stars 1–3 red and 4–5 gray.
                    for (int i = 1 ; i < 6 ; i ++){
                        ImageView imageView = new ImageView(BusinessDetail.this) ;
                        if (i > businessInfo.getStar()) imageView.setImageResource(R.mipmap.star_gray);
                        else imageView.setImageResource(R.mipmap.star_red);
                        // Once the row holds five views nothing more is added. A repeated reply
                        // therefore does not append a second row, and the first reply's star
                        // colours stay.
                        if (starLinear.getChildCount() == 5)break ;
                        starLinear.addView(imageView);
                    }
                    // The business panel is made visible only here, after a successful reply has
                    // filled its fields.
                    businessLinear.setVisibility(View.VISIBLE);
                }else httpToast(responseInfo.result);
                dismissTheProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }

    @OnClick({R.id.businessMore,R.id.businessReservation})
    public void onClick(View view){
        Bundle bundle = new Bundle() ;
        bundle.putSerializable("businessInfo",businessInfo);
        switch (view.getId()){
            case R.id.businessMore:
                startActivity(this,BusinessComment.class,bundle);
                break;

            case R.id.businessReservation:
                startActivity(this, ReservationActivity.class,bundle);
                break;
        }
    }
}
