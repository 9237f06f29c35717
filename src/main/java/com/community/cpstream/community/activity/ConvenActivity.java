/*
 * Home-convenience screen that shows a list of services and a rotating ad pager, both filled by
 * one server call. initData builds both adapters with empty lists before getList's callback swaps
 * in the parsed "shop" and "ad" arrays. A single-thread scheduler ticks every five seconds and
 * only posts message 1 on mHandler; handMessage then moves the pager on the UI thread. Scroll
 * offsets reported through onScrollChanged are kept in X and Y and restored in onResume, and
 * onDestroy shuts the scheduler down.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.ConvenAdapter;
import com.community.cpstream.community.adapter.MyPagerAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.AdInfo;
import com.community.cpstream.community.bean.ServiceInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.MyScrollView;
import com.community.cpstream.community.view.NoScrollListView;
import com.community.cpstream.community.view.ScrollViewListener;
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
 * 居家便利
 */
public class ConvenActivity extends BaseActivity implements ScrollViewListener {

    @ViewInject(R.id.convenSearch)
    private EditText convenSearch;

    @ViewInject(R.id.convenPager)
    private ViewPager viewPager;

    @ViewInject(R.id.convenlistView)
    private NoScrollListView listView;

    @ViewInject(R.id.convenScroll)
    private MyScrollView convenScroll;

    private ConvenAdapter convenAdapter = null;

    private MyPagerAdapter myPagerAdapter = null;

    private List<AdInfo> adList = null;

    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Index of the ad page the carousel last selected; it wraps to 0 after the last ad.
     */
    private int position = 0;

    /**
     * Last horizontal scroll offset reported by MyScrollView; onResume scrolls back to it.
     */
    private int X = 0;

    /**
     * Last vertical scroll offset, paired with X.
     */
    private int Y = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conven);
        setTitleText("居家便利");
        // initData has to run before getList, because the response callback updates adapters that
        // only exist after initData.
        initData();
        getList();
    }

    @Override
    public void initData() {
        List<ServiceInfo> list = new ArrayList<ServiceInfo>();
        convenAdapter = new ConvenAdapter(this, list);
        listView.setAdapter(convenAdapter);

        // Starting with an empty list lets handMessage skip ticks until ads arrive, since its size
        // check fails on zero.
        adList = new ArrayList<AdInfo>();
        myPagerAdapter = new MyPagerAdapter(this, adList, true);
        viewPager.setAdapter(myPagerAdapter);

        /* 跳转购物车*/
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ConvenActivity.this, ShopCartActivity.class, null);
            }
        });

        convenScroll.setScrollViewListener(this);
        // The carousel starts before any ads load; early ticks do nothing while adList is empty.
        startABS();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the offset saved by onScrollChanged, so returning from another screen keeps the
        // user's place in the list.
        convenScroll.smoothScrollTo(X, Y);
    }

    /**
     * 获取居家便利服务列表
     */
    public void getList() {

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());

        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://server.example:8080/community/app/HomeConvenience", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                logMsg("居家便利", responseInfo.result);

                if (isSuccess(responseInfo.result)) {
                    // The whole response is parsed again for each array; both come from the same
                    // "data" object, under the keys "shop" and "ad".
                    List<ServiceInfo> serList = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONObject("data").getJSONArray("shop").toString(), ServiceInfo.class);
                    // Replacing adList gives the carousel the new page count, so later wraparounds
                    // use the fresh size.
                    adList = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONObject("data").getJSONArray("ad").toString(), AdInfo.class);
                    convenAdapter.updateData(serList);
                    myPagerAdapter.updateData(adList);
                } else {
                    httpToast(responseInfo.result);
                }
                // The progress indicator is dismissed in both branches of the success check.
                dismissTheProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }

    /**
     * 开启广告图片轮播
     */
    private void startABS() {
        // This check stops a second scheduler from being created. A shut-down executor rejects new
        // tasks, so a fresh one is built instead.
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // The first tick comes after 1 second, then one every 5 seconds.
            scheduledExecutorService.scheduleAtFixedRate(new PictrueThread(), 1, 5, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onDestroy() {
        if (scheduledExecutorService != null) {
            // Without shutdown the scheduler thread would keep sending messages after the screen
            // is gone.
            scheduledExecutorService.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
        X = x;
        Y = y;
    }

    class PictrueThread implements Runnable {

        @Override
        public void run() {
            // Runs on the scheduler thread, so it only posts a message and never touches the
            // ViewPager directly.
            mHandler.sendEmptyMessage(1);
        }
    }

    @OnClick(R.id.convenSearch)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.convenSearch:
                startActivity(this, SearchBusiness.class, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void handMessage(Message msg) {

        switch (msg.what) {

            case 1:
                if (adList.size() > 0) {
                    // Advances with wraparound: with 3 ads, position goes 0→1→2→0.
                    position = (position + 1) % adList.size();
                    if (position >= adList.size()) {
                        position = 0;
                    }
                    // Guards against the view being gone when a late tick is handled.
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position);
                    }
                }
                break;
            default:
                break;
        }
    }
}
