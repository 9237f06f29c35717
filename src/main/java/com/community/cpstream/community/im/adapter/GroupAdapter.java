/*
 * Lists groups as simple rows, reusing the friend-row layout expand_adapter_child. The name field
 * shows the group name, the status field is hidden and the avatar loads the group icon. An Info
 * holder kept in the view tag spares findViewById on recycled rows.
 */
package com.community.cpstream.community.im.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.im.bean.GroupInfo;

import java.util.List;

public class GroupAdapter extends MyBaseAdapter<GroupInfo> {
    public GroupAdapter(Activity context, List<GroupInfo> mList) {
        super(context, mList);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Info info = null;
        if (view == null) {
            view = inflater.inflate(R.layout.expand_adapter_child, null);
            info = new Info();
            info.mIcon = (ImageView) view.findViewById(R.id.child_head);
            info.mChildName = (TextView) view.findViewById(R.id.child_name);
            info.mStatus = (TextView) view.findViewById(R.id.child_status);
            view.setTag(info);
        } else {
            info = (Info) view.getTag();
        }

        GroupInfo groupInfo = mList.get(position);

        info.mChildName.setText(groupInfo.getGroupName());

        // Hidden on every bind, because the shared layout carries a status text that group rows do
        // not use.
        info.mStatus.setVisibility(View.GONE);

        CommunityApplication.getInstance().getBitmapUtils().display(info.mIcon, groupInfo.getIcon());

        return view;
    }

    /**
     * Holder for the views of expand_adapter_child that this list fills.
     */
    class Info {
        ImageView mIcon;
        TextView mChildName;
        TextView mStatus;
    }
}
