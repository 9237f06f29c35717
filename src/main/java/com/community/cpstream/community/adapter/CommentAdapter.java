/*
 * Renders user comments as rows with the account name, a formatted add time, the text and a
 * five-star rating built from image views. Recycled rows keep their Info holder in the tag, and
 * only their contents are bound again.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.bean.CommentInfo;
import com.community.cpstream.community.util.TimeUtil;

import java.util.List;

public class CommentAdapter extends MyBaseAdapter<CommentInfo> {

    public CommentAdapter(Activity context, List<CommentInfo> mList) {
        super(context, mList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_comment, null);
            Info info = new Info();
            info.nick = (TextView) convertView.findViewById(R.id.commNick);
            info.date = (TextView) convertView.findViewById(R.id.commDate);
            info.content = (TextView) convertView.findViewById(R.id.commContent);
            info.star = (LinearLayout) convertView.findViewById(R.id.commStar);
            convertView.setTag(info);
        }
        Info info = (Info) convertView.getTag();

        CommentInfo commentInfo = mList.get(position);
        info.nick.setText(commentInfo.getUserAccount());
        // TimeUtil turns the stored add time into display text.
        info.date.setText(TimeUtil.getTime(commentInfo.getAddTime()));
        info.content.setText(commentInfo.getContent());

        // The star container is emptied first because a recycled row still holds the previous
        // comment's images; without this, the child-count guard below would block every addition
        // and leave the old stars showing.
        info.star.removeAllViews();
        // Builds five stars, gray for indices above the rating and red for the rest, so a rating
        // of 4 gives four red and one gray, and a rating of 0 gives all gray.
        for (int i = 1; i < 6; i++)
        {
            ImageView imageView = new ImageView(context);
            if (i > commentInfo.getStar())
            {
                imageView.setImageResource(R.mipmap.star_gray);
            } else
            {
                imageView.setImageResource(R.mipmap.star_red);
            }
            if (info.star.getChildCount() != 5)
            {
                info.star.addView(imageView);
            }
        }
        return convertView;
    }

    class Info{
        TextView nick;
        TextView date;
        TextView content;
        LinearLayout star;
    }
}
