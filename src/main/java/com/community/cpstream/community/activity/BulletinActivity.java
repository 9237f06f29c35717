/*
 * Notice list screen that shows bulletins for the current user in a pull-to-refresh list and opens
 * one in IntroductionActivity when tapped. onCreate wraps the layout, initData binds an empty
 * MsgAdapter and the listeners, and getList posts the userId to the server. A successful reply
 * replaces the adapter's items with the parsed data array. Otherwise the server's msg, or a
 * network toast on failure, is shown, and both outcomes stop the refresh header and the progress
 * dialog. Pull-to-refresh reruns the same request, and load-more is switched off.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.MsgAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.MsgInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class BulletinActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener {
    @ViewInject(R.id.bulletinListView)
    private XListView xListView ;

    private MsgAdapter msgAdapter = null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulletin);
        setTitleText("通知告示");
        // initData must run first so that msgAdapter exists when getList's reply arrives.
        initData();
        getList();
    }

    @Override
    public void initData() {
        List<MsgInfo> msglist = new ArrayList<MsgInfo>();
        msgAdapter = new MsgAdapter(this,msglist) ;
        xListView.setAdapter(msgAdapter);

        xListView.setPullRefreshEnable(true);
        // getList sends no page parameter and replaces the whole list, so load-more stays off.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);

        xListView.setOnItemClickListener(this);
    }

    public void getList(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://server.example:8080/community/app/Bulletin", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("通知告示",responseInfo.result);
                if (isSuccess(responseInfo.result)){
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result) ;
                    // The data array is re-serialised and parsed into MsgInfo objects, then handed
                    // to updateData, which replaces the previous contents.
                    List<MsgInfo> msgInfos = JSON.parseArray(jsonObject.getJSONArray("data").toString(),MsgInfo.class);
                    msgAdapter.updateData(msgInfos);
                }else {
                    httpToast(responseInfo.result);
                }
                // The refresh header is stopped on both success and server-error replies, so a
                // pull always ends.
                xListView.stopRefresh();
                dismissTheProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is never opened. For other rows the item is read from parent.getAdapter() at
        // the same position, and its title and content travel to IntroductionActivity as Bundle
        // strings.
        if (position != 0) {
            MsgInfo msgInfo = (MsgInfo) parent.getAdapter().getItem(position) ;
            Bundle bundle = new Bundle() ;
            bundle.putString("title",msgInfo.getTitle());
            bundle.putString("content",msgInfo.getContent());
            startActivity(this, IntroductionActivity.class,bundle);
        }
    }
}
