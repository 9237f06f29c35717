/*
 * Shows one business's detail page, starting from the BusinessInfo passed in the launching intent
 * under "businessInfo". Two independent loads use its id. A StorePresenterImpl built with this
 * activity as its StoreView fetches the profile, and getStoreInfo then fills the header, star row,
 * phone, address and description. A direct HTTP post fetches the goods, and at most the first
 * three are kept for the adapter. initData must run before getList, since getList reads
 * businessInfo and its callback updates the adapter. The buttons open GoodsListActivity, dial the
 * phone number from the last profile load, or open EditServiceInfo.
 */
package com.community.cpstream.community.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.BusinessInfo;
import com.community.cpstream.community.bean.ProductInfo;
import com.community.cpstream.community.im.adapter.GoodsListAdapter;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.mvp.presenter.StorePresenter;
import com.community.cpstream.community.mvp.presenter.StorePresenterImpl;
import com.community.cpstream.community.mvp.view.StoreView;
import com.community.cpstream.community.view.NoScrollListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 商家详情
 */

public class StoreDetails extends BaseActivity implements StoreView {
    @ViewInject(R.id.sdBgRelative) private RelativeLayout sdBgRelative;           //背景
    @ViewInject(R.id.storeName) private TextView storeName;                       //商家名字
    @ViewInject(R.id.storeStar) private LinearLayout storeStar;                   //星星父布局
    @ViewInject(R.id.storeScore) private TextView storeScore;                     //总评分
    @ViewInject(R.id.storeLevel) private TextView storeLevel;                     //评级
    @ViewInject(R.id.storeCall) private Button storeCall;                         //呼叫按钮
    @ViewInject(R.id.storePhone) private TextView storePhone;                     //客服电话
    @ViewInject(R.id.reservNow) private Button reservNow;                         //马上预约
    @ViewInject(R.id.storeAddress) private TextView storeAddress;                 //店铺地址
    @ViewInject(R.id.storeDescription) private TextView storeDescription;         //商家介绍
    @ViewInject(R.id.storeListView) private NoScrollListView storeListView;       //服务列表
    @ViewInject(R.id.storeLinear) private LinearLayout storeLinear;               //商家信息布局
    @ViewInject(R.id.serviceMore) private TextView serviceMore;                   //查看更多商品
    @ViewInject(R.id.sdLinear) private LinearLayout sdLinear;                     //该商家没有发布商品
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Read from the launching intent in initData; getBusinessId is called on it directly, and
     * every forwarded bundle carries it.
     */
    private BusinessInfo businessInfo = null;
    /**
     * The same list instance goes to the adapter at construction and later to updateData; each
     * successful getList adds at most three items to it.
     */
    private List<ProductInfo> mList = new ArrayList<>();
    private GoodsListAdapter goodsListAdapter = null;
    /**
     * Stays empty until getStoreInfo fills it, so pressing call before the profile arrives builds
     * the URI "tel:" with no number after it.
     */
    private String telPhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_details);
        setTitleText("商家详情");
        // Order matters: getList reads businessInfo, and its callback uses goodsListAdapter, both
        // of which are set inside initData.
        initData();
        getList();
    }

    @Override
    public void initData() {
        businessInfo = (BusinessInfo) getIntent().getSerializableExtra("businessInfo");
        StorePresenter storePresenter = new StorePresenterImpl(this);
        storePresenter.getStoreInfo(businessInfo.getBusinessId());

        // The adapter is built over mList, which is still empty, and also gets the business so its
        // rows can refer to it.
        goodsListAdapter = new GoodsListAdapter(this, mList, businessInfo);
        storeListView.setAdapter(goodsListAdapter);
    }

    private void getList() {
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("businessId", businessInfo.getBusinessId() );
        showDefaulProgress(this);

        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/queryGoodsList", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("商品列表", responseInfo.result);
                // isSuccess judges the raw body; on a failed status mList, the adapter and both
                // empty-state views are left as they were.
                if (isSuccess(responseInfo.result)) {
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // The "data" array is turned back into a JSON string and parsed into
                    // ProductInfo beans by class.
                    List<ProductInfo> list = JSON.parseArray(jsonArray.toString(), ProductInfo.class);
                    // 只展示前三个商品
                    for (int i = 0; i < list.size(); i++) {
                        if (i < 3) {
                            mList.add(list.get(i));
                        }
                    }

                    // With at least one item the "more" link shows and the no-goods notice hides;
                    // an empty data array flips both.
                    if (mList.size() > 0) {
                        serviceMore.setVisibility(View.VISIBLE);
                        sdLinear.setVisibility(View.GONE);
                    } else {
                        serviceMore.setVisibility(View.GONE);
                        sdLinear.setVisibility(View.VISIBLE);
                    }
                    goodsListAdapter.updateData(mList);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * One handler serves three buttons; the bundle is filled only in the branches that open
     * another screen.
     */
    @OnClick({R.id.serviceMore, R.id.storeCall, R.id.reservNow})
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.serviceMore:              //商品列表
                bundle.putSerializable("businessInfo", businessInfo);
                startActivity(this, GoodsListActivity.class, bundle);
                break;
            case R.id.storeCall:
                // ACTION_CALL dials at once instead of opening the dialer; startActivity can
                // throw, for example a SecurityException without call permission, and that is
                // caught and printed so the page stays open.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telPhone));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.reservNow:            //马上预约
                // A fresh ProductInfo whose id is set to "" is sent rather than none, so
                // EditServiceInfo always receives a productInfo extra next to the business.
                ProductInfo productInfo = new ProductInfo();
                productInfo.setProductId("");
                bundle.putSerializable("businessInfo", businessInfo);
                bundle.putSerializable("productInfo", productInfo);
                startActivity(this, EditServiceInfo.class, bundle);
                break;
        }
    }

    @Override
    public void showProgress() {
        showDefaulProgress(this);
    }

    @Override
    public void dismissProgress() {
        dismissTheProgress();
    }

    @Override
    public void showMsg(String msg) {
        toastMsg(msg);
    }

    @Override
    public void startActivity(Class activity) {

    }

    @Override
    public void getStoreInfo(BusinessInfo businessInfo) {
        storeLinear.setVisibility(View.VISIBLE);
        CommunityApplication.getInstance().getBitmapUtils().display(sdBgRelative, businessInfo.getImg());
        storeName.setText(businessInfo.getMerchant());
        // Builds five stars for i from 1 to 5, red while i is at most the rating and gray above
        // it; a rating of 3 gives red, red, red, gray, gray.
        for (int i = 1; i < 6; i++) {
            ImageView rStar = new ImageView(this);
            if (i > businessInfo.getStar()) {
                rStar.setImageResource(R.mipmap.star_gray);
            } else {
                rStar.setImageResource(R.mipmap.star_red);
            }
            // The child-count check stops a second profile load from adding a second row; once
            // five stars exist, newly built images are dropped, so a changed rating does not
            // repaint them.
            if (storeStar.getChildCount() != 5) {
                storeStar.addView(rStar);
            }
        }
        telPhone = businessInfo.getTell();
        storePhone.setText(telPhone);
        storeScore.setText(businessInfo.getStar() + "分");
        storeAddress.setText("" + businessInfo.getAddress());
        // Both a null and an empty introduction fall back to the placeholder "暂无".
        if (businessInfo.getIntroduction() == null || TextUtils.isEmpty(businessInfo.getIntroduction())) {
            storeDescription.setText("暂无");
        } else {
            storeDescription.setText(businessInfo.getIntroduction());
        }
    }

    /**
     * 开启轮播图线程
     */
    private void startABS() {
        // A new single-thread scheduler is made only when none exists or the old one is shut down,
        // so repeated calls do not start a second timer; the first run comes after 1 second.
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
            scheduledExecutorService = Executors
                    .newSingleThreadScheduledExecutor();
            // 每五秒执行
            scheduledExecutorService.scheduleAtFixedRate(new PictrueThread(), 1,
                    5, TimeUnit.SECONDS);
        }
    }

    
    /**
     * Runs on the scheduler thread and only posts an empty message with what 1 through mHandler,
     * so it touches no views itself.
     */
    class PictrueThread implements Runnable {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(1);
        }
    }


    @Override
    public void handMessage(Message msg) {
        switch (msg.what) {
            case 1:

                break;
        }
    }
}
