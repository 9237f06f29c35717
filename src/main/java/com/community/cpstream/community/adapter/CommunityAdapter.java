/*
 * Shows communities as rows with a name, an address and an icon, inflating item_community only
 * when no recycled view is offered and otherwise reading the Info holder from the tag. Icons load
 * through the application's shared bitmap utility.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.CommunityInfo;

import java.util.List;

public class CommunityAdapter extends MyBaseAdapter<CommunityInfo> {

    public CommunityAdapter(Activity context, List<CommunityInfo> mList) {
        super(context, mList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_community, null);
            Info info = new Info();
            info.icon = (ImageView) convertView.findViewById(R.id.commIcon);
            info.name = (TextView) convertView.findViewById(R.id.commName);
            info.address = (TextView) convertView.findViewById(R.id.commAddress);
            convertView.setTag(info);
        }
        Info info = (Info) convertView.getTag();
        CommunityInfo communityInfo = mList.get(position);
        info.name.setText(communityInfo.getCommName());
        info.address.setText(communityInfo.getAddress());

        // A null or empty icon address falls back to the launcher image; setting it explicitly
        // matters for recycled rows, whose image view would otherwise keep the previous
        // community's picture.
        if(communityInfo.getIcon() == null || TextUtils.isEmpty(communityInfo.getIcon())){
            info.icon.setImageResource(R.mipmap.ic_launcher);
        }else {
            CommunityApplication.getInstance().getBitmapUtils().display(info.icon, communityInfo.getIcon());
        }
        return convertView;
    }

    class Info {
        ImageView icon;
        TextView name;
        TextView address;
    }
}
