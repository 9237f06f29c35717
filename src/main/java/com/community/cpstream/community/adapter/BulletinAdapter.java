/*
 * List adapter for notices that shows each notice's title and photo, with a button in every row
 * that opens the bulletin screen.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BulletinActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.MsgInfo;

import java.util.List;

/**
 * 公告
 */
public class BulletinAdapter extends MyBaseAdapter<MsgInfo> {
    public BulletinAdapter(Activity context, List<MsgInfo> mList) {
        super(context, mList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Info info = null;
        if(null == convertView){
            convertView = inflater.inflate(R.layout.item_bulletin, null);

            info = new Info();
            info.title = (TextView) convertView.findViewById(R.id.bulletinTitle);
            info.img = (ImageView) convertView.findViewById(R.id.bulletinImg);
            info.btn = (TextView) convertView.findViewById(R.id.bulletinBtn);

            convertView.setTag(info);
        }

        info = (Info) convertView.getTag();
        MsgInfo msgInfo = mList.get(position);
        info.title.setText(msgInfo.getTitle());

        // The photo is loaded through the application's shared bitmap loader using the notice's
        // photo field.
        CommunityApplication.getInstance().getBitmapUtils().display(info.img, msgInfo.getPhoto());

        // The intent carries no extras, so every row's button opens the same bulletin screen
        // whatever its position.
        info.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, BulletinActivity.class));
            }
        });
        return convertView;
    }

    class Info{
        TextView title;
        ImageView img;
        TextView btn;
    }
}
