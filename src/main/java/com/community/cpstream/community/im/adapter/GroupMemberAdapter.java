/*
 * Lists users for a group, reusing the friend-row layout, and in type 2 adds an invite button for
 * users who are not members. Pressing it posts the current user id, the friend id and the group id
 * through HttpUtil while the base class progress dialog shows. When the reply arrives the dialog
 * is dismissed, the button is marked as sent if the status matches, and the server's msg is
 * toasted. Other type values leave the button as the layout sets it.
 */
package com.community.cpstream.community.im.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.UserInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

public class GroupMemberAdapter extends MyBaseAdapter<UserInfo> {

    /**
     * Mode flag: only 2 turns on the invite button; the constructor always overwrites this
     * default.
     */
    private int type = 1;
    /**
     * Sent as text in the invite request, so 42 becomes "42".
     */
    private long groupId = 0;

    public GroupMemberAdapter(Activity context, List<UserInfo> mList, long groupId, int type) {
        super(context, mList);
        this.type = type;
        this.groupId = groupId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Info info = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expand_adapter_child, null);
            info = new Info();
            info.mIcon = (ImageView) convertView.findViewById(R.id.child_head);
            info.mChildName = (TextView) convertView.findViewById(R.id.child_name);
            info.mStatus = (TextView) convertView.findViewById(R.id.child_status);
            info.inviteAddBtn = (Button) convertView.findViewById(R.id.inviteAddBtn);
            convertView.setTag(info);
        } else {
            info = (Info) convertView.getTag();
        }

        UserInfo userInfo = mList.get(position);

        info.mChildName.setText(userInfo.getNick());

        CommunityApplication.getInstance().getBitmapUtils().display(info.mIcon, userInfo.getHead());

        if (2 == type) {
            // An isMember of zero or below counts as not a member: 0 shows the button and 1 hides
            // it.
            if (userInfo.getIsMember() <= 0) {
                info.inviteAddBtn.setVisibility(View.VISIBLE);
            } else {
                info.inviteAddBtn.setVisibility(View.GONE);
            }
            info.inviteAddBtn.setText("邀请");
            // The listener re-reads mList at click time with the captured position, so it invites
            // whoever is at that position in the current list.
            info.inviteAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Button button = (Button) v;
                    UserInfo userInfo = mList.get(position);
                    inviteAddMsg(userInfo.getUserId(),groupId+"",button);
                }
            });
        }

        return convertView;
    }

    /**
     * Posts the invite with the logged-in user's id from CommunityApplication; the button passed
     * in is updated when the reply reports success.
     */
    private void inviteAddMsg(String friendId, String groupId, final Button button) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("friendId", friendId);
        params.addQueryStringParameter("groupId", groupId);

        showProgress(context);

        HttpUtil.getInstance(context).post("http://app.server.example:8080/community/im/inviteAddGroup", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {

                dismissTheProgress();

                Log.i("邀请好友加群", "" + stringResponseInfo.result);

                // Only a status equal to the configured success value disables the button and
                // relabels it; the toast below shows the server's message either way.
                if (isSuccess(stringResponseInfo.result)) {
                    button.setFocusable(false);
                    button.setClickable(false);
                    button.setText("已发送");
                }

                httpToast(stringResponseInfo.result);
            }

            // On a network failure the dialog closes with no message and the button stays active,
            // so the invite can be tried again.
            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
            }
        });
    }

    class Info {
        ImageView mIcon;
        TextView mChildName;
        TextView mStatus;
        Button inviteAddBtn;
    }
}
