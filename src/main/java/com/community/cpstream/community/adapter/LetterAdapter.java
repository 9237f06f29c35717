/*
 * Binds letters into rows with a title, a formatted time and a sender, reusing inflated
 * item_letter views through an Info holder kept in each view's tag.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.bean.LetterInfo;
import com.community.cpstream.community.util.TimeUtil;

import java.util.List;

public class LetterAdapter extends MyBaseAdapter<LetterInfo> {

    public LetterAdapter(Activity context, List<LetterInfo> mList) {
        super(context, mList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_letter, null);
            Info info = new Info();
            info.title = (TextView) convertView.findViewById(R.id.letterTitle);
            info.content = (TextView) convertView.findViewById(R.id.letterContent);
            info.date = (TextView) convertView.findViewById(R.id.letterDate);
            info.from = (TextView) convertView.findViewById(R.id.letterFrom);
            convertView.setTag(info);
        }
        // The holder is read from the tag on both paths, including right after inflation, because
        // the tag was set just above.
        Info info = (Info) convertView.getTag();

        LetterInfo letterInfo = mList.get(position);
        info.title.setText(letterInfo.getTitle());
        // TimeUtil converts the letter's stored time into display text.
        info.date.setText(TimeUtil.getTime(letterInfo.getTime()));
        info.from.setText(letterInfo.getFrom());
        return convertView;
    }

    class Info{
        TextView title;
        TextView content;
        TextView date;
        TextView from;
    }
}
