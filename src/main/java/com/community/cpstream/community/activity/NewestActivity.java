/*
 * Lists the newest activities in a pull-to-refresh list and opens the detail screen for a tapped
 * row. getList posts the user id, hands the parsed "data" array to the adapter on success, and
 * stops the refresh indicator in both callbacks. It runs on creation and on each pull-down
 * refresh.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.ActivitiesAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.im.bean.ActivityInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class NewestActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener{

    @ViewInject(R.id.activityListView)
    private XListView xListView;

    private ActivitiesAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newest);
        setTitleText("最新活动");
        initData();
        getList();
    }

    @Override
    public void initData() {
        List<ActivityInfo> list = new ArrayList<ActivityInfo>();
        adapter = new ActivitiesAdapter(this, list, 0);
        xListView.setAdapter(adapter);
        xListView.setPullRefreshEnable(true);
        // Loading more is turned off, which is why onLoadMore can stay empty.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        xListView.setXListViewListener(this);
        xListView.setAutoRefreshing();
    }

    public void getList(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/ActivityList", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("活动列表",responseInfo.result);
                if (isSuccess(responseInfo.result)){
                    // The server body carries the list under "data". It is turned back into a
                    // string, mapped to ActivityInfo objects and handed to updateData.
                    List<ActivityInfo> list = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("data").toString(), ActivityInfo.class);
                    adapter.updateData(list);
                }else{
                    // A body that is not a success leaves the current rows untouched and only
                    // shows the response as a toast.
                    httpToast(responseInfo.result);
                }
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is ignored. The row is read from parent.getAdapter() rather than the adapter
        // field, so the index is resolved by the adapter the list view reports.
        if(position!=0) {
            ActivityInfo activitiesInfo = (ActivityInfo) parent.getAdapter().getItem(position);
            Bundle bundle = new Bundle();
            // Type 0 makes NewActivityDetails offer sign-up, and the key "activitiesInfo" must
            // match the one it reads.
            bundle.putInt("type", 0);
            bundle.putSerializable("activitiesInfo", activitiesInfo);
            startActivity(this, NewActivityDetails.class, bundle);
        }
    }
}
