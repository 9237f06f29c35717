/*
 * Fills choice rows with a title, a description and a remotely loaded image, using an Info holder
 * in the view tag so recycled rows skip repeated findViewById calls. The "more" label in every row
 * calls the app-wide goShop callback, so a tap on any row leads to the same action whatever the
 * item is.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.ChoiceInfo;
import com.community.cpstream.community.callback.AppCallBack;

import java.util.List;

public class ChoiceAdapter extends MyBaseAdapter<ChoiceInfo> {

    public ChoiceAdapter(Activity context, List<ChoiceInfo> mList) {
        super(context, mList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Info info;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_choice, null);
            info = new Info();
            info.title = (TextView) convertView.findViewById(R.id.choiceTitle);
            info.more = (TextView) convertView.findViewById(R.id.choiceMore);
            info.describe = (TextView) convertView.findViewById(R.id.choiceDescribe);
            info.img = (ImageView) convertView.findViewById(R.id.choiceImg);
            convertView.setTag(info);
        }else{
            info = (Info) convertView.getTag();
        }

        ChoiceInfo choiceInfo = mList.get(position);
        info.title.setText(choiceInfo.getTitle());
        info.describe.setText(choiceInfo.getContent());

        CommunityApplication.getInstance().getBitmapUtils().display(info.img, choiceInfo.getImg());

        // A new listener is set on each bind and replaces the one left from the row's previous
        // item; goShopListener on the callback singleton must be registered before a tap, or the
        // call throws a NullPointerException.
        info.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCallBack.getInstance().goShopListener.goShop();
            }
        });

        return convertView;
    }

    class Info{
        TextView title;
        TextView more;
        TextView describe;
        ImageView img;
    }
}
