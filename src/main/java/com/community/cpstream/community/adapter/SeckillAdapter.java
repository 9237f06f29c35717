/*
 * Displays flash-sale products with their price, struck-through original price, remaining count
 * and a buy button. The button's label, color and click action depend on the sale state: 0 ended,
 * 1 on sale, 2 not yet started. getView picks a state for each row, styles the button for it and
 * attaches a listener. The listener either opens ProductDetails with the product serialized in a
 * Bundle or shows a toast saying why buying is not possible.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.ProductDetails;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.ProductInfo;

import java.util.List;

/**
 * 秒杀适配器
 * 
 */
public class SeckillAdapter extends MyBaseAdapter<ProductInfo> {
	// 秒杀商品的是否已开始？0为结束，1为抢购中，2为即将开始
	private int status = 2;

	public SeckillAdapter(Activity context, List<ProductInfo> mList) {
		super(context, mList);
	}

	/**
	 * Stores a sale state in the shared field; getView overwrites that field with each row's own
	 * started value before it is used.
	 */
	public void getSeckillStatus(int status) {
		this.status = status;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Info info;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_seckill, null);
			info = new Info();
			info.icon = (ImageView) convertView.findViewById(R.id.seckillProIcon);
			info.name = (TextView) convertView.findViewById(R.id.seckillProName);
			info.price = (TextView) convertView.findViewById(R.id.seckillProPrice);
			info.oldPrice = (TextView) convertView.findViewById(R.id.seckillProOldPrice);
			info.remain = (TextView) convertView.findViewById(R.id.seckillProRemain);
			info.buy = (Button) convertView.findViewById(R.id.seckillProbuy);
			convertView.setTag(info);
		}
		info = (Info) convertView.getTag();
		ProductInfo p = mList.get(position);
		CommunityApplication.getInstance().getBitmapUtils().display(info.icon, p.getIcon());
		info.name.setText(p.getName());
		info.price.setText("" + p.getPrice());
		info.oldPrice.setText("" + p.getOldPrice());
		info.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
		info.remain.setText("剩余" + p.getNum() + "件");
		// A sold-out row is greyed and disabled here.
		if (p.getNum() == 0) {
			info.buy.setText("已抢光");
			info.buy.setBackgroundColor(context.getResources().getColor(R.color.text_color_gray));
			info.buy.setClickable(false);
			info.buy.setFocusable(false);
		}
		// The shared field is replaced with this row's value, so each row is styled from its own
		// product's state.
		status = p.getStarted();
		// 每行按钮使用本行商品的秒杀状态; a sold-out item on sale (-1) keeps its sold-out button
		final int itemStatus = p.getNum() == 0 && status == 1 ? -1 : status;
		Log.i("status", status + "");
		switch (itemStatus) {
		case 0:
			info.buy.setText("已结束");
			info.buy.setBackgroundColor(context.getResources().getColor(R.color.text_color_gray));
			info.buy.setClickable(false);
			info.buy.setFocusable(false);
			break;
		case 1:
			info.buy.setText("抢购中");
			info.buy.setBackgroundColor(context.getResources().getColor(R.color.red));
			break;
		case 2:
			info.buy.setText("即将开始");
			info.buy.setBackgroundColor(context.getResources().getColor(R.color.text_color_gray));
			info.buy.setClickable(false);
			info.buy.setFocusable(false);
			break;
		}
		// 若秒杀商品抢购中，则跳至详情购买
		info.buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// itemStatus is final and captured per row, so each listener acts on the state
				// decided when that row was bound.
				switch (itemStatus) {
				case 0:
					Toast.makeText(context, "该秒杀活动已结束", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// The product is read from the list at click time using the captured position
					// and is passed whole as a Serializable extra.
					ProductInfo product = mList.get(position);
					Bundle bundle = new Bundle();
					bundle.putSerializable("productInfo", product);
					Intent intent = new Intent(context, ProductDetails.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
					break;
				case 2:
					Toast.makeText(context, "该秒杀活动还未开始", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
		return convertView;
	}

	class Info {
		ImageView icon;
		TextView name, price, oldPrice, remain;
		Button buy;
	}
}
