/*
 * Fills rows for property promotions and convenience services with each service's name and icon.
 * The Info holder is created only when no recycled row is given, and it is read back from the tag
 * in every case. Icons load through the application's shared BitmapUtils.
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

/**
 * 物业推广和便民服务适配器
 * 
 */

public class PropertyAdapter extends MyBaseAdapter<ServiceInfo> {
	public PropertyAdapter(Activity context, List<ServiceInfo> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Info info = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_service, null);
			info = new Info();
			info.icon = (ImageView) convertView.findViewById(R.id.serviceIcon);
			info.name = (TextView) convertView.findViewById(R.id.serviceName);
			convertView.setTag(info);
		}
		info = (Info) convertView.getTag();
		ServiceInfo p = mList.get(position);
		info.name.setText(p.getName());
		CommunityApplication.getInstance().getBitmapUtils().display(info.icon, p.getIcon());
		// The failure image is set on the shared loader after this row's display call, so it is a
		// loader-wide setting, not a per-row one.
		CommunityApplication.getInstance().getBitmapUtils().configDefaultLoadFailedImage(R.mipmap.icon_default);
		return convertView;
	}

	class Info {
		ImageView icon;
		TextView name;
	}
}
