/*
 * Feeds a two-level ExpandableListView in which each GroupInfo is a header and frList holds that
 * group's UserInfo friends at the same index. The groups come from the constructor, and either
 * list can be swapped through the setters, which refresh the view. frList starts null, so until
 * setUserData runs every group reports zero children. Headers show the name, an online/total count
 * and an arrow for the expanded state. Children show a nick and an avatar, loaded from its URL or
 * replaced by a bundled icon when the head is empty.
 */
package com.community.cpstream.community.im.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.UserInfo;
import com.community.cpstream.community.im.bean.GroupInfo;
import com.community.cpstream.community.view.CircleImageView;

import java.util.List;

public class ExpandAdapter extends BaseExpandableListAdapter {

    Activity context;
    /**
     * Parallel to grList: frList.get(i) must exist for each group index i, or child lookups throw.
     */
    List<List<UserInfo>> frList;// 好友数据
    List<GroupInfo> grList;// 组数据
    LayoutInflater inflater;

    public ExpandAdapter(Activity context, List<GroupInfo> grList) {
        this.context = context;
        this.grList = grList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null argument is ignored and the current data stays. A non-null list replaces the held
     * reference rather than being copied, so later changes by the caller show on the next refresh.
     */
    public void setUserData(List<List<UserInfo>> list) {
        if (list != null) {
            this.frList = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Same rule as setUserData: null is ignored and otherwise the caller's list becomes the group
     * list.
     */
    public void setGroupData(List<GroupInfo> list) {
        if (list != null) {
            this.grList = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the friend lists and the groups in place, so whoever passed the lists sees them
     * emptied too.
     */
    public void clearData() {
        if (frList != null) {
            frList.clear();
            grList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public UserInfo getChild(int groupPosition, int childPosition) {
        // Returns null until friend data has been set, matching the zero children reported then.
        return frList != null ? frList.get(groupPosition).get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false: after a data change
        // the same id can point to a different friend.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return frList != null ? frList.get(groupPosition).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return grList != null ? grList.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount() {
        return grList != null ? grList.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View childView, ViewGroup parent) {
        ChildViewHolder chHolder = null;
        // A new row gets a holder stored in its tag; a recycled row hands back the holder it
        // already has.
        if (childView == null) {
            childView = inflater.inflate(R.layout.expand_adapter_child, null);
            chHolder = new ChildViewHolder();
            chHolder.mIcon = (CircleImageView) childView.findViewById(R.id.child_head);
            chHolder.mChildName = (TextView) childView.findViewById(R.id.child_name);
            chHolder.mStatus = (TextView) childView.findViewById(R.id.child_status);
            childView.setTag(chHolder);
        } else {
            chHolder = (ChildViewHolder) childView.getTag();
        }
        // Reads frList directly, so this relies on children being requested only for groups whose
        // count was above zero, which already requires frList to be non-null.
        UserInfo friendInfo = frList.get(groupPosition).get(childPosition);
        chHolder.mChildName.setText(friendInfo.getNick());

        // An empty head falls back to the bundled icon, so a recycled row never keeps the previous
        // friend's avatar.
        if (friendInfo.getHead() != null && !TextUtils.isEmpty(friendInfo.getHead())) {
            CommunityApplication.getInstance().getBitmapUtils().display(chHolder.mIcon, friendInfo.getHead());
        } else {
            chHolder.mIcon.setImageResource(R.mipmap.icon);
        }

        return childView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View groupView, ViewGroup parent) {
        GroupViewHolder gHolder = null;
        if (groupView == null) {
            groupView = inflater.inflate(R.layout.expand_adapter_group, null);
            gHolder = new GroupViewHolder();
            gHolder.mGroupName = (TextView) groupView.findViewById(R.id.expand_group_name);
            gHolder.mGroupOnline = (TextView) groupView.findViewById(R.id.expand_group_online);
            gHolder.mGroupArrow = (ImageView) groupView.findViewById(R.id.expand_group_arrow);
            groupView.setTag(gHolder);
        } else {
            gHolder = (GroupViewHolder) groupView.getTag();
        }

        GroupInfo groupInfo = grList.get(groupPosition);

        gHolder.mGroupName.setText(groupInfo.getName());
        // Online and total counts are joined with a slash; for example, 3 online of 10 shows as
        // "3/10".
        gHolder.mGroupOnline.setText(groupInfo.getOnNum() + "/" + groupInfo.getTotalNum());

        // The arrow is set on every bind, so a recycled header always reflects its own expanded
        // state.
        if (isExpanded) {
            gHolder.mGroupArrow.setImageResource(R.mipmap.triangle_down);
        } else {
            gHolder.mGroupArrow.setImageResource(R.mipmap.triangle_right);
        }
        return groupView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupViewHolder {
        TextView mGroupName;
        TextView mGroupOnline;
        ImageView mGroupArrow;
    }

    private class ChildViewHolder {
        CircleImageView mIcon;
        TextView mChildName;
        TextView mStatus;
    }

    private AlertDialog.Builder setDialog(GroupInfo groupInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("编辑");
        final String[] menu = new String[]{"修改", "删除"};
        builder.setItems(menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    default:
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        return builder;
    }
}
