/*
 * Binds messages into rows with a title and a formatted time, reusing the Info holder for recycled
 * views.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.bean.MsgInfo;
import com.community.cpstream.community.util.TimeUtil;

import java.util.List;

public class MsgAdapter extends MyBaseAdapter<MsgInfo> {

    public MsgAdapter(Activity context, List<MsgInfo> mList) {
        super(context, mList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Info info;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_message, null);
            info = new Info();
            info.title = (TextView) convertView.findViewById(R.id.msgNick);
            info.date = (TextView) convertView.findViewById(R.id.msgTime);
            info.content = (TextView) convertView.findViewById(R.id.msgContent);
            convertView.setTag(info);
        }else {
            info = (Info) convertView.getTag();
        }

        MsgInfo msgInfo = mList.get(position);

        info.title.setText(msgInfo.getTitle());
        // The message time is formatted through TimeUtil.
        info.date.setText(TimeUtil.getTime(msgInfo.getTime()));
        // Every row shows the same fixed prompt meaning "tap to view details" in place of the
        // message text, so the body itself is not shown in the list.
        info.content.setText("点击查看详情");
        return convertView;
    }

    class Info{
        TextView title;
        TextView date;
        TextView content;
    }
}
