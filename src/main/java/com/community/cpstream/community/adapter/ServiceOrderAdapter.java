/*
 * Lists property service orders with the shop name, service name, price and order time, caching
 * row children in an Info holder on recycled views. An empty service name falls back to "无", an
 * empty price hides both the price and its title, and the add time is formatted by TimeUtil.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.bean.ServiceOrderInfo;
import com.community.cpstream.community.util.TimeUtil;

import java.util.List;

/**
 * 物业服务订单适配器
 * 
 */

public class ServiceOrderAdapter extends MyBaseAdapter<ServiceOrderInfo> {
	public ServiceOrderAdapter(Activity context, List<ServiceOrderInfo> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Info info = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_service_order, null);
			info = new Info();
			info.shopName = (TextView) convertView.findViewById(R.id.shopName);
			info.serviceName = (TextView) convertView.findViewById(R.id.sName);
			info.servicePrice = (TextView) convertView.findViewById(R.id.sPrice);
			info.servicePriceTitle = (TextView) convertView.findViewById(R.id.sPrice_title);
			info.date = (TextView) convertView.findViewById(R.id.sDate);
			convertView.setTag(info);
		}
		info = (Info) convertView.getTag();
		ServiceOrderInfo s = mList.get(position);
		info.shopName.setText(s.getShopName());
		// TextUtils.isEmpty treats both null and "" as empty, so a missing name shows the fallback
		// instead of blank text.
		if (TextUtils.isEmpty(s.getGoodsName())) {
			info.serviceName.setText("无");
		} else {
			info.serviceName.setText(s.getGoodsName());
		}
		// Visibility is set in both branches, so a recycled row that hid the price shows it again
		// when the next order has one; e.g. "30" shows as "30元".
		if (TextUtils.isEmpty(s.getPrice())) {
			info.servicePrice.setVisibility(View.GONE);
			info.servicePriceTitle.setVisibility(View.GONE);
		} else {
			info.servicePrice.setText(s.getPrice() + "元");
			info.servicePrice.setVisibility(View.VISIBLE);
			info.servicePriceTitle.setVisibility(View.VISIBLE);
		}
		info.date.setText(TimeUtil.getTime(s.getAddTime()));
		return convertView;
	}

	class Info {
		TextView date, serviceName, servicePrice, shopName, servicePriceTitle;
	}
}
