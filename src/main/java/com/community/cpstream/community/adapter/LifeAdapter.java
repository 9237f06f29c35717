/*
 * Binds life-service entries into rows with a name and a remotely loaded icon. It uses the same
 * serviceIcon and serviceName ids as ConvenItemAdapter but inflates item_life and leaves the icon
 * size to the layout.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.ServiceInfo;

import java.util.List;

public class LifeAdapter extends MyBaseAdapter<ServiceInfo> {

    public LifeAdapter(Activity context, List<ServiceInfo> mList) {
        super(context, mList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_life, null);
            Info info = new Info();
            info.icon = (ImageView) convertView.findViewById(R.id.serviceIcon);
            info.name = (TextView) convertView.findViewById(R.id.serviceName);
            convertView.setTag(info);
        }
        Info info = (Info) convertView.getTag();
        ServiceInfo serviceInfo = mList.get(position);
        info.name.setText(serviceInfo.getName());
        CommunityApplication.getInstance().getBitmapUtils().display(info.icon, serviceInfo.getIcon());
        // Sets the load-failure image on the application-wide bitmap utility after this row's
        // display call has been issued, so it affects the shared instance.
        CommunityApplication.getInstance().getBitmapUtils().configDefaultLoadFailedImage(R.mipmap.icon_default);
        return convertView;
    }

    class Info{
        ImageView icon;
        TextView name;
    }
}
