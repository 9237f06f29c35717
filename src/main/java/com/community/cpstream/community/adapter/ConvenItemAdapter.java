/*
 * Fills grid cells with a service's name and icon, fixing each icon's layout at 100 by 100 pixels
 * before loading the image through the shared bitmap utility. ConvenAdapter uses it as the adapter
 * for each group's grid.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.ServiceInfo;

import java.util.List;

public class ConvenItemAdapter extends MyBaseAdapter<ServiceInfo> {

    public ConvenItemAdapter(Activity context, List<ServiceInfo> mList) {
        super(context, mList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_service, null);
            Info info = new Info();
            info.icon = (ImageView) convertView.findViewById(R.id.serviceIcon);
            info.name = (TextView) convertView.findViewById(R.id.serviceName);
            convertView.setTag(info);
        }
        Info info = (Info) convertView.getTag();
        ServiceInfo serviceInfo = mList.get(position);
        // New params are created on each bind; the value 100 is in raw pixels, so the size on
        // screen changes with screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = 100;
        params.width = 100;
        info.name.setText(serviceInfo.getName());
        info.icon.setLayoutParams(params);
        CommunityApplication.getInstance().getBitmapUtils().display(info.icon, serviceInfo.getIcon());
        // Sets the load-failure image on the application-wide bitmap utility after this cell's
        // display call has been issued, so the setting is shared and not tied to this cell.
        CommunityApplication.getInstance().getBitmapUtils().configDefaultLoadFailedImage(R.mipmap.icon_default);
        return convertView;
    }

    class Info{
        TextView name;
        ImageView icon;
    }
}
