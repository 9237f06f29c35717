/*
 * Lists the activities the user has signed up for and opens an activity's details when one is
 * tapped. initData builds the adapter before getList sends its request, so the adapter exists when
 * the reply arrives. A successful reply's "data" array is passed to the adapter through
 * updateData, and a rejected reply goes to httpToast. The request shows no progress dialog, and
 * network failures are ignored.
 */
package com.community.cpstream.community.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.activity.NewActivityDetails;
import com.community.cpstream.community.adapter.ActivitiesAdapter;
import com.community.cpstream.community.application.CommunityApplication;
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
 * 我的活动
 *
 */
public class MyEvents extends BaseActivity implements AdapterView.OnItemClickListener{
    @ViewInject(R.id.myEventList)private ListView listView;
    /**
     * Handed to the adapter as its starting empty list; getList never reassigns it.
     */
    private List<ActivityInfo> list=new ArrayList<ActivityInfo>();
    private ActivitiesAdapter activityAdapter=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        setTitleText("我的活动");
        initData();
        getList();

    }

    @Override
    public void initData(){
        // The third argument, 1, is the same value sent to the server as type and passed on to
        // NewActivityDetails.
        activityAdapter=new ActivitiesAdapter(this,list,1);
        listView.setAdapter(activityAdapter);
        listView.setOnItemClickListener(this);
    }

    private void getList(){
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("type","1");//1=已报名
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/Activity", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("已报名的活动列表",responseInfo.result);
                if(isSuccess(responseInfo.result)){
                    JSONObject jsonObject= JSON.parseObject(responseInfo.result);
                     // This local list shadows the field, so the field keeps the original empty
                     // list and only the adapter receives the parsed items.
                     List<ActivityInfo> list= JSON.parseArray(jsonObject.getJSONArray("data").toString(),ActivityInfo.class);
                    activityAdapter.updateData(list);
                }else{
                    httpToast(responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taken from the list view's adapter, so it is the item the adapter holds at the tapped
        // position.
        ActivityInfo activitiesInfo= (ActivityInfo) parent.getAdapter().getItem(position);
        Bundle bundle=new Bundle();
        // Passes type 1 together with the activity, the same value the list request used.
        bundle.putInt("type",1);
        bundle.putSerializable("activitiesInfo",activitiesInfo);
        startActivity(this,NewActivityDetails.class,bundle);
    }
}
