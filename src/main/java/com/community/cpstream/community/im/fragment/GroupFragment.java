/*
 * Lists the groups the current user has joined and opens a group chat when one is tapped. Each
 * onResume posts the user id to the server. On a successful reply, the "data" array is parsed into
 * GroupInfo objects, and each group is registered with JMessageClient under its numeric id with
 * its comma-separated member ids. The adapter is then refilled. The click handler parses the same
 * id string into a long, so an id that is not a decimal number throws in both places.
 */
package com.community.cpstream.community.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jpush.im.android.api.JMessageClient;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.fragment.BaseFragment;
import com.community.cpstream.community.im.acticity.ChatActivity;
import com.community.cpstream.community.im.adapter.GroupAdapter;
import com.community.cpstream.community.im.bean.GroupInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的群组，点击进入群聊
 */
public class GroupFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Holds the instance last created by getInstance or inflated by onCreateView, which overwrites
     * it with this.
     */
    public static GroupFragment groupFragment = null;
    @ViewInject(R.id.groupListView)
    private ListView groupListView;
    private GroupAdapter groupAdapter = null;
    /**
     * Starts empty so the adapter built in onCreateView has a list before the first reply; each
     * successful reply replaces this reference with the parsed list.
     */
    private List<GroupInfo> list = new ArrayList<>();

    public static GroupFragment getInstance() {
        if (groupFragment == null) {
            groupFragment = new GroupFragment();
        }
        return groupFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group, null);
        // Must run before groupListView is touched, because that field is filled from this view
        // through its @ViewInject annotation.
        ViewUtils.inject(this, view);
        groupFragment = this;
        groupAdapter = new GroupAdapter(getActivity(), list);
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded every time the fragment resumes, not only on first display.
        getGroupList();
    }

    /**
     * 获取我加入的群组
     */
    private void getGroupList() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        HttpUtil.getInstance(getActivity()).post("http://app.community.example:8080/community/im/getGroupList", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("我的群组", responseInfo.result);
                // The reply can arrive after the fragment was detached; getActivity() is then null
                // and the update is skipped, although the reply has already been logged.
                if (getActivity() == null) {
                    return;
                }
                if (isSuccess(responseInfo.result)) {
                    // The reply is parsed once to reach "data", and that array is serialized again
                    // and parsed into GroupInfo objects.
                    list = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("data").toString(), GroupInfo.class);
                    // 聊天服务的群成员随后台：登记我所在的群（名称、介绍）及其成员；我已退出或已解散的群，我不再是其聊天成员
                    Map<Long, List<String>> members = new HashMap<>();
                    for (GroupInfo groupInfo : list) {
                        JMessageClient.createGroup(Long.parseLong(groupInfo.getGroupId()), groupInfo.getGroupName(), groupInfo.getGroupDesc());
                        // Member ids are split on commas, so "12,34" becomes ["12", "34"] and an
                        // empty string becomes one empty id; Arrays.asList returns a fixed-size
                        // list backed by the split array.
                        members.put(Long.parseLong(groupInfo.getGroupId()), Arrays.asList(groupInfo.getMemberId().split(",")));
                    }
                    // Called once, after every group in the reply has been passed to createGroup,
                    // with the map covering all of them.
                    JMessageClient.setMyGroups(members);
                    groupAdapter.updateData(list);
                } else {
                    httpToast(getActivity(), responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupInfo groupInfo = (GroupInfo) parent.getAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra(CommunityApplication.IS_GROUP, true);
        // Passed as a long, the same numeric form used as the group key in getGroupList.
        intent.putExtra(CommunityApplication.GROUP_ID, Long.parseLong(groupInfo.getGroupId()));
        intent.putExtra(CommunityApplication.NAME, groupInfo.getGroupName());
        startActivity(intent);
    }
}
