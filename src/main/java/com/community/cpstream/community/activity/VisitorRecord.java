/*
 * Lists the visitor passes the current user has generated, with pull-down refresh and no
 * load-more. initData binds an empty adapter to the XListView, registers this activity for refresh
 * and item clicks, and asks the list to start refreshing. onCreate also calls getList directly,
 * and each onRefresh calls it again. A successful response passes the parsed list to updateData,
 * while a failure status shows the server's message. Tapping a row opens VisitorCard with that
 * pass.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.VisitorRecordAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.VisitorCardInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 通行证记录列表
 */

public class VisitorRecord extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
    @ViewInject(R.id.visitorRecordList) private XListView xListView;

    private VisitorRecordAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_record);
        setTitleText("生成记录");
        initData();
        getList();
    }

    @Override
    public void initData() {
        // The adapter starts with an empty list; rows appear only after getList hands over the
        // server data.
        List<VisitorCardInfo> mlist = new ArrayList<>();
        adapter = new VisitorRecordAdapter(this, mlist);
        xListView.setAdapter(adapter);
        // Load-more is off, so the list grows only when a refresh pulls the whole set again
        // through onRefresh.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);  //设置true时可进行刷新了
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
        xListView.setAutoRefreshing();
    }

    /**
     * 通行证历史生成的列表
     */
    public void getList() {
        RequestParams requestParams = new RequestParams();
        // The user id comes from the logged-in user held by CommunityApplication, which must be
        // set before this screen opens.
        requestParams.addQueryStringParameter("userId",CommunityApplication.getInstance().getUserInfo().getUserId());
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/VistorPassList", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("通行证记录列表", responseInfo.result);
                if (isSuccess(responseInfo.result)) {
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    List<VisitorCardInfo> list = JSON.parseArray(jsonArray.toString(), VisitorCardInfo.class);
                    // The whole parsed list goes to the adapter in one call; no paging or merging
                    // happens here.
                    adapter.updateData(list);
                } else {
                    httpToast(responseInfo.result);
                }
                // The refresh is stopped after both branches and in onFailure too, so the header
                // stops spinning whatever the outcome.
                xListView.stopRefresh();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                xListView.stopRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        getList();
    }


    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Position 0 is skipped as the header row; other positions are looked up through the
        // adapter that the list view reports, so the index is passed unchanged.
        if (i == 0) return;
        VisitorCardInfo visitorCardInfo = (VisitorCardInfo)adapterView.getAdapter().getItem(i);
        Bundle bundle = new Bundle();
        bundle.putSerializable("visitorCardInfo", visitorCardInfo);
        startActivity(this, VisitorCard.class, bundle);
    }
}
