/*
 * Shows the user's point balance, an auto-rotating ad pager and a grid of products that can be
 * exchanged for points plus cash. One POST request in getData fills integral, adList and
 * productList. Its success callback starts the ad pager and refreshes the grid adapter, which
 * reads productList directly. A single-thread scheduler fires PictrueThread every five seconds,
 * and handMessage moves the pager on by one page. Tapping a grid cell opens the product details; a
 * cell's exchange button checks the balance, asks for confirmation and opens CreateOrder with that
 * one product.
 */
package com.community.cpstream.community.activity;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.MyPagerAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.AdInfo;
import com.community.cpstream.community.bean.ProductInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.MyGridView;
import com.community.cpstream.community.view.RemindDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 积分兑换
 */
public class CreditsExcActivity extends BaseActivity implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {

    @ViewInject(R.id.homePager)
    private ViewPager homePager;

    @ViewInject(R.id.integralNum)
    private TextView integralNum;

    @ViewInject(R.id.integralGrid)
    private MyGridView gridView;

    @ViewInject(R.id.creditsLinear)
    private LinearLayout creditsLinear;

    /**
     * Created lazily by startABS and shut down in onDestroy; while it runs, it fires PictrueThread
     * on its own thread, not on the UI thread.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Point balance as the server sent it; it stays null until a successful load, and the exchange
     * buttons do nothing while it is null or empty.
     */
    private String integral = null;

    private ShopAdapter shopAdapter = null;

    /**
     * Replaced as a whole by getData and null until then, which ShopAdapter treats as an empty
     * list.
     */
    private List<ProductInfo> productList = null;

    /**
     * Holds the confirmation dialog most recently shown, so its confirm listener can dismiss it.
     */
    private Dialog dialog = null;

    private MyPagerAdapter adapter = null;

    private List<AdInfo> adList = new ArrayList<>();

    /**
     * Index of the ad page the timer last moved to; swipes do not update it, since onPageSelected
     * is empty.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits_exc);
        setTitleText("积分兑换");
        // getData only starts the request; its callback calls shopAdapter.notifyDataSetChanged, so
        // initData must have created the adapter by then.
        getData();
        initData();
    }

    @Override
    public void initData() {
        shopAdapter = new ShopAdapter();
        gridView.setAdapter(shopAdapter);
        gridView.setOnItemClickListener(this);
    }

    private void initAd() {
        adapter = new MyPagerAdapter(this, adList, true);
        homePager.setAdapter(adapter);
        homePager.setOnPageChangeListener(this);
        startABS();
    }

    /**
     * Starts a rotation timer only when none is running, so repeated calls never stack timers; the
     * first tick comes after 1 second, then one every 5 seconds.
     */
    private void startABS() {
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(new PictrueThread(), 1, 5, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onDestroy() {
        if (scheduledExecutorService != null) {
            // Stops the timer so PictrueThread no longer posts messages once the activity is
            // destroyed.
            scheduledExecutorService.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void handMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (adList.size() > 0) {
                    // Advances with wrap-around: with 3 ads and position 2, (2 + 1) % 3 gives 0,
                    // and the pager returns to the first page.
                    position = (position + 1) % adList.size();
                    if (position >= adList.size()) {
                        position = 0;
                    }
                    homePager.setCurrentItem(position);
                    if (homePager != null) {
                        homePager.setCurrentItem(position);
                    }
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    private void getData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("pageNo", "1");
        showDefaulProgress(this);
        // The response body carries data.integral, data.ad and data.exList; onSuccess reads each
        // of them only after isSuccess accepts the response.
        HttpUtil.getInstance(this).post("http://app.service.example:8080/community/app/ExIntegral", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("积分商城", responseInfo.result);
                if (isSuccess(responseInfo.result)) {
                    integral = JSON.parseObject(responseInfo.result).getJSONObject("data").getString("integral");
                    // Appends rather than replaces. The pager and timer are set up only when at
                    // least one ad arrived.
                    adList.addAll(JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONObject("data").getJSONArray("ad").toString(), AdInfo.class));
                    if (adList.size() > 0) {
                        initAd();
                    }
                    // An empty balance is displayed as 0, but integral itself stays empty, so the
                    // exchange buttons still ignore clicks.
                    if (TextUtils.isEmpty(integral)) {
                        integralNum.setText("0");
                    } else {
                        integralNum.setText(integral);
                    }
                    productList = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONObject("data").getJSONArray("exList").toString(), ProductInfo.class);
                    shopAdapter.notifyDataSetChanged();
                    // The content area is revealed only here, so a rejected or failed request
                    // leaves it as the layout defined it.
                    creditsLinear.setVisibility(View.VISIBLE);
                } else {
                    httpToast(responseInfo.result);
                }
                // Runs after both branches, so the progress indicator is dismissed after any
                // response.
                dismissTheProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Goes through the adapter's getItem, which returns the ProductInfo at that index of
        // productList.
        ProductInfo productInfo = (ProductInfo) parent.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("productInfo", productInfo);
        startActivity(CreditsExcActivity.this, ProductDetails.class, bundle);
    }


    /**
     * Reads the activity's productList on every call, so a refresh needs only a replaced list and
     * a call to notifyDataSetChanged.
     */
    private class ShopAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return productList != null ? productList.size() : 0;
        }

        @Override
        public ProductInfo getItem(int position) {
            return productList != null ? productList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Info info;
            // New cells are inflated and their child views cached in an Info holder; recycled
            // cells reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_integral_product, null);
                info = new Info();
                info.photo = (ImageView) convertView.findViewById(R.id.productPhoto);
                info.name = (TextView) convertView.findViewById(R.id.productName);
                info.price = (TextView) convertView.findViewById(R.id.productPrice);
                info.inteAndPrice = (TextView) convertView.findViewById(R.id.inteAndPrice);
                info.productExc = (Button) convertView.findViewById(R.id.productExc);
                convertView.setTag(info);
            }
            info = (Info) convertView.getTag();
            ProductInfo productInfo = productList.get(position);
            info.name.setText(productInfo.getName());
            // For a product needing 200 points and 9.9 yuan, this reads 200积分 + 9.9元, with tabs
            // around the plus sign.
            info.inteAndPrice.setText(productInfo.getIntegral() + "积分\t+\t" + productInfo.getPrice() + "元");
            info.price.setText(productInfo.getOldPrice() + "元");
            // Strikes through the original price so it contrasts with the exchange price.
            info.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            CommunityApplication.getInstance().getBitmapUtils().display(info.photo, productInfo.getIcon());
            // A new listener is set on every bind, so a recycled cell's button always acts on its
            // current position.
            info.productExc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ProductInfo productInfo = productList.get(position);
                    if (integral != null && !TextUtils.isEmpty(integral)) {
                        // Both values are parsed as integers. With a cost of 500 and a balance of
                        // 300, the user only gets the insufficient-points toast and no dialog.
                        if (Integer.valueOf(productInfo.getIntegral()) > Integer.valueOf(integral)) {
                            toastMsg("抱歉，您的积分不足");
                        } else {
                            String desc = "兑换此商品需<font color='#c0392b'>" + productInfo.getIntegral() + "</font>积分和支付<font color='#c0392b'>" + productInfo.getPrice() + "</font>元";
                            dialog = RemindDialog.showRemindDialog2(CreditsExcActivity.this, desc, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    ProductInfo productInfo = productList.get(position);
                                    ArrayList<ProductInfo> productList = new ArrayList<ProductInfo>();
                                    // Sets quantity 1 on the ProductInfo held in the activity's
                                    // productList itself, then passes it in a one-item list; type
                                    // 2 is the value CreateOrder receives for this flow.
                                    productInfo.setNum(1);
                                    productList.add(productInfo);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 2);
                                    bundle.putSerializable("productList", productList);
                                    startActivity(CreditsExcActivity.this, CreateOrder.class, bundle);
                                }
                            });
                        }
                    }
                }
            });
            return convertView;
        }

        class Info {
            ImageView photo;
            TextView name;
            TextView price;
            TextView inteAndPrice;//兑换的积分和金钱
            Button productExc;
        }
    }

    /**
     * Runs on the scheduler thread and only sends message 1 through mHandler, rather than touching
     * the pager from a background thread.
     */
    class PictrueThread implements Runnable {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(1);
        }
    }

}
