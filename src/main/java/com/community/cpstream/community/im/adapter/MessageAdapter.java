/*
 * Builds rows for a message list from item_message. The avatar, nick, time and content views are
 * kept in an Info holder set as the view's tag, so recycled rows skip findViewById. getView hands
 * back the inflated or recycled row after reading its holder.
 */
package com.community.cpstream.community.im.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.bean.UserInfo;

import java.util.List;

public class MessageAdapter extends MyBaseAdapter<UserInfo> {
    public MessageAdapter(Activity context, List<UserInfo> mList) {
        super(context, mList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_message,null);
            Info info = new Info();

            info.head = (ImageView) convertView.findViewById(R.id.msgHead);
            info.nick = (TextView) convertView.findViewById(R.id.msgNick);
            info.time = (TextView) convertView.findViewById(R.id.msgTime);
            info.content = (TextView) convertView.findViewById(R.id.msgContent);

            convertView.setTag(info);
        }

        Info tag = (Info) convertView.getTag();

        return convertView;
    }

    /**
     * Holder with one field per view in item_message, filled once when the row is inflated.
     */
    class Info{
        ImageView head;
        TextView nick;
        TextView time;
        TextView content;
    }
}
