/*
 * Shows the users who signed up for one activity. onCreate reads the ActivityInfo from the intent
 * and binds an ApplyListAdapter to an empty list, then posts the user id and activity id. On an
 * accepted response, the parsed UserInfo array replaces the list and is handed to the adapter. A
 * progress dialog covers the request and is dismissed on both success and failure.
 */
package com.community.cpstream.community.im.acticity;

import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.UserInfo;
import com.community.cpstream.community.im.adapter.ApplyListAdapter;
import com.community.cpstream.community.im.bean.ActivityInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动报名列表用户
 */
public class ActiApplyMember extends BaseActivity {

    /**
     * Comes from the "activityInfo" intent extra, which ActivityDetails.adClick places in its
     * bundle. getList reads its activity id, so initData must run before getList.
     */
    private ActivityInfo activityInfo = null;
    @ViewInject(R.id.actiMemberList)
    private ListView listView;
    private ApplyListAdapter adapter = null;
    /**
     * Starts empty so the adapter has a list before any data arrives; the getList callback
     * replaces this reference with the parsed list.
     */
    private List<UserInfo> list = new ArrayList<UserInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_member);
        setTitleText("报名列表");
        initData();
        getList();
    }

    @Override
    public void initData() {

        activityInfo = (ActivityInfo) getIntent().getSerializableExtra("activityInfo");
        adapter = new ApplyListAdapter(this,list);
        listView.setAdapter(adapter);
    }


    /**
     * 获取活动报名列表
     */
    private void getList(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("actiId",activityInfo.getActivityId());
        showDefaulProgress(this);
        String url = "http://app.community.example:8080/community/zone/seeApplyList";
        HttpUtil.getInstance(this).post(url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissTheProgress();
                logMsg("活动已报名列表", responseInfo.result);
                if (isSuccess(responseInfo.result)){
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    // data must be a JSON array of users. The parsed list replaces the field and
                    // is passed to updateData.
                    list = JSON.parseArray(jsonObject.getJSONArray("data").toString(),UserInfo.class);
                    adapter.updateData(list);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });

    }

}
