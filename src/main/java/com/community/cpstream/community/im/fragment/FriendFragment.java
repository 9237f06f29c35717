/*
 * Shows friends sorted into friend groups in an ExpandableListView. The single instance lives in a
 * static field, and initData registers it with AppCallBack as the create-friend-group listener.
 * Both onResume and groupRefresh call getFriends, which posts the user id, parses the group list,
 * builds one child list per group in the same order, and hands both lists to ExpandAdapter.
 * Tapping a child opens PersonalInfo for that friend.
 */
package com.community.cpstream.community.im.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.UserInfo;
import com.community.cpstream.community.callback.AppCallBack;
import com.community.cpstream.community.fragment.BaseFragment;
import com.community.cpstream.community.im.acticity.PersonalInfo;
import com.community.cpstream.community.im.adapter.ExpandAdapter;
import com.community.cpstream.community.im.bean.GroupInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表：按好友分组展示
 */
public class FriendFragment extends BaseFragment implements ExpandableListView.OnChildClickListener, AppCallBack.CreateFriendGroupListener {

    /**
     * Static single instance handed out by getInstance; onCreateView reassigns it to the instance
     * whose view is live.
     */
    public static FriendFragment friendFragment = null;
    @ViewInject(R.id.friendExpandList)
    private ExpandableListView expandableListView;
    private ExpandAdapter expandAdapter = null;

    public static FriendFragment getInstance() {
        if (friendFragment == null) {
            friendFragment = new FriendFragment();
        }
        return friendFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend, null);
        ViewUtils.inject(this, view);
        friendFragment = this;
        initData();
        return view;
    }

    private void initData() {
        // The adapter starts empty, and data arrives asynchronously from getFriends.
        expandAdapter = new ExpandAdapter(getActivity(), new ArrayList<GroupInfo>());
        expandableListView.setAdapter(expandAdapter);
        expandableListView.setOnChildClickListener(this);
        // 创建好友分组成功后刷新列表
        AppCallBack.getInstance().setCreateFriendGroupListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from another screen shows any changes to groups
        // or friends.
        getFriends();
    }

    /**
     * 获取按分组排列的好友
     */
    private void getFriends() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        HttpUtil.getInstance(getActivity()).post("http://app.community.example:8080/community/im/getFriends", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("好友分组", responseInfo.result);
                // The response can arrive after the fragment has left its activity; a null
                // activity means there is no host, so the UI updates and toasts are skipped.
                if (getActivity() == null) {
                    return;
                }
                if (isSuccess(responseInfo.result)) {
                    List<GroupInfo> groupList = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("data").toString(), GroupInfo.class);
                    List<List<UserInfo>> friendList = new ArrayList<>();
                    for (GroupInfo groupInfo : groupList) {
                        // A group whose friend list is null gets an empty list, so child lists
                        // stay aligned with group indices: group i's children are
                        // friendList.get(i).
                        friendList.add(groupInfo.getFriend() != null ? groupInfo.getFriend() : new ArrayList<UserInfo>());
                    }
                    expandAdapter.setUserData(friendList);
                    expandAdapter.setGroupData(groupList);
                } else {
                    // The server's message for a failed result is shown as a toast, and the
                    // adapter keeps whatever data it had.
                    httpToast(getActivity(), responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    @Override
    public void groupRefresh() {
        // Runs the same request as onResume, so a newly created group appears with its members.
        getFriends();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Bundle bundle = new Bundle();
        // The child object goes into the bundle under "userInfo". Returning true marks the click
        // as handled.
        bundle.putSerializable("userInfo", expandAdapter.getChild(groupPosition, childPosition));
        startActivity(getActivity(), PersonalInfo.class, bundle);
        return true;
    }
}
