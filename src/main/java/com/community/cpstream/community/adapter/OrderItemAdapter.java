/*
 * Binds ordered products to rows of the shop product layout in a list. getView inflates a row only
 * when no recycled view is passed and caches its child views in an Info holder stored as the
 * view's tag. It then fills the image, name, price, quantity and parameter text from the
 * ProductInfo at that position.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.ProductInfo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 订单商品适配器
 * 
 */

public class OrderItemAdapter extends MyBaseAdapter<ProductInfo> {
	public OrderItemAdapter(Activity context, List<ProductInfo> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Info info = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shop_product, null);
			info = new Info();
			info.icon = (ImageView) convertView.findViewById(R.id.productIcon);
			info.name = (TextView) convertView.findViewById(R.id.productName);
			info.price = (TextView) convertView.findViewById(R.id.productPrice);
			info.num = (TextView) convertView.findViewById(R.id.productNum);
			info.param = (TextView) convertView.findViewById(R.id.productParam);
			convertView.setTag(info);
		}
		info = (Info) convertView.getTag();
		ProductInfo p = mList.get(position);
		BitmapUtils bitmapUtils = CommunityApplication.getInstance().getBitmapUtils();
		bitmapUtils.display(info.icon, p.getIcon());
		// This sets the failure image on the shared loader, not on this row alone, and it runs
		// after this row's display call was issued.
		bitmapUtils.configDefaultLoadFailedImage(R.mipmap.icon_default);
		info.name.setText(p.getName());
		// The price is prefixed with the yuan sign, e.g. 9.9 shows as "¥ 9.9".
		info.price.setText("¥ " + p.getPrice());
		// The quantity is set and shown only for a positive count, e.g. 3 gives "X 3"; a count of
		// 0 sets no text here.
		if(p.getNum()>0) {
			info.num.setText("X "+p.getNum());
			info.num.setVisibility(View.VISIBLE);
		}
		info.param.setText(p.getGoodsParam());
		return convertView;
	}

	class Info {
		ImageView icon;
		TextView name, price, num,param;
	}
}
