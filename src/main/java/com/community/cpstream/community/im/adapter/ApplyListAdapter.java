/*
 * Shows the users who applied, one row per UserInfo, with avatar, nick, formatted add time,
 * introduction and phone number. getView inflates a row only when no recycled view is given and
 * keeps its views in an Info holder in the tag. It rebinds every field on each call, so a reused
 * row always shows the user at its current position.
 */
package com.community.cpstream.community.im.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.UserInfo;
import com.community.cpstream.community.util.TimeUtil;
import com.community.cpstream.community.view.CircleImageView;

import java.util.List;

public class ApplyListAdapter extends MyBaseAdapter<UserInfo> {
    public ApplyListAdapter(Activity context, List<UserInfo> mList) {
        super(context, mList);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_apply_list, null);
            Info info = new Info();

            info.head = (CircleImageView) view.findViewById(R.id.applyIcon);
            info.nick = (TextView) view.findViewById(R.id.applyNick);
            info.date = (TextView) view.findViewById(R.id.applyDate);
            info.content = (TextView) view.findViewById(R.id.applyContent);
            info.phone = (TextView) view.findViewById(R.id.applyPhone);

            view.setTag(info);
        }
        // This read works for new and recycled rows alike, since the branch above sets the tag
        // before any row is returned.
        Info tag = (Info) view.getTag();

        UserInfo userInfo = mList.get(position);

        CommunityApplication.getInstance().getBitmapUtils().display(tag.head, userInfo.getHead());
        tag.nick.setText(userInfo.getNick());
        tag.date.setText(TimeUtil.getTime(userInfo.getAddTime()));
        tag.content.setText(userInfo.getIntroduction());
        tag.phone.setText(userInfo.getPhone());

        return view;
    }

    /**
     * Holder cached in the row's tag, one field per view in item_apply_list.
     */
    class Info {
        CircleImageView head;
        TextView nick;
        TextView date;
        TextView content;
        TextView phone;
    }
}
