/*
 * Lists either a group's members or the user's friends, chosen by the "type" extra: 1 loads
 * members, and any other value loads friends. initData starts the matching request, then wraps the
 * empty list in a GroupMemberAdapter that is also given groupId and DATA_TYPE. The request
 * callback later parses the "data" array and hands the new list to the adapter through updateData.
 * Tapping a row opens PersonalInfo with that row's UserInfo.
 */
package com.community.cpstream.community.im.acticity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.UserInfo;
import com.community.cpstream.community.im.adapter.GroupMemberAdapter;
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
 * <p>显示群成员 或者 好友列表
 */
public class MemberActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.memberList)
    private XListView xListView;

    /**
     * Starts empty so the adapter has data before the response arrives; both success callbacks
     * replace this reference with the parsed list.
     */
    private List<UserInfo> list = new ArrayList<>();
    private GroupMemberAdapter groupMemberAdapter = null;
    private long groupId = 0;
    /**
     * 1 for group members, 2 for friends; the adapter receives it so it knows which kind of list
     * it is showing.
     */
    private int DATA_TYPE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        initData();
    }

    @Override
    public void initData() {
        // A missing key makes getInt return 0, so a launch without "type" falls into the
        // friend-list branch.
        int type = getIntent().getExtras().getInt("type");
        groupId = getIntent().getExtras().getLong("groupId");
        if(type == 1){
            setTitleText("群成员");
            DATA_TYPE = 1;
            // The request is sent before the adapter below exists; onSuccess dereferences
            // groupMemberAdapter, so it depends on the callback arriving after that assignment.
            getMemberList();
        }else {
            setTitleText("好友列表");
            DATA_TYPE = 2;
            getFriendList();
        }
        // 告知adapter 是群成员 还是 好友列表
        groupMemberAdapter = new GroupMemberAdapter(this,list,groupId,DATA_TYPE);
        xListView.setAdapter(groupMemberAdapter);
        // Pull-to-refresh and load-more are both switched off, so each screen shows the result of
        // one request only.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

    }

    private void getMemberList(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("groupId",groupId + "");
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/im/getGroupMember", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissTheProgress();
                logMsg("群成员", responseInfo.result);
                if (isSuccess(responseInfo.result)) {

                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    // The users are under the envelope's "data" array, which fastjson binds to
                    // UserInfo objects.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    list = JSON.parseArray(jsonArray.toString(), UserInfo.class);
                    groupMemberAdapter.updateData(list);

                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }

    private void getFriendList(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        // Sends the same userId and groupId parameters as the member request.
        params.addQueryStringParameter("groupId",groupId + "");
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/im/getFriends", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissTheProgress();
                logMsg("获取好友列表", responseInfo.result);
                if (isSuccess(responseInfo.result)) {

                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    list = JSON.parseArray(jsonArray.toString(), UserInfo.class);
                    groupMemberAdapter.updateData(list);

                }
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
        // The row's object is taken from the adapter that the clicked view reports, not from the
        // list field.
        UserInfo userInfo = (UserInfo)parent.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo",userInfo);
        startActivity(this,PersonalInfo.class,bundle);
    }
}
