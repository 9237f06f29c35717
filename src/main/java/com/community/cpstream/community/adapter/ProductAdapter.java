/*
 * Backs a product list for the mall and cultural goods, with an optional loading footer after the
 * last product. getCount adds one slot when the footer is enabled, and getView returns the lazily
 * created FooterView for that slot and a product row for the others. Callers replace the list with
 * updateData, append pages with addData, toggle the footer with setFootreViewEnable and drive its
 * state through setFooterViewStatus. Each data change calls notifyDataSetChanged.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.ProductInfo;
import com.community.cpstream.community.view.FooterView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 商城和文创商品适配器
 * 
 */

public class ProductAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ProductInfo> mList;
	/**
	 * When true, the loading footer follows the last product.
	 */
	private boolean footerViewEnable = false;// mList是否显示加载更多FooterView
	private FooterView footerView;
	private Activity context;

	public ProductAdapter(Activity context, List<ProductInfo> mList) {
		this.mList = mList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * A null list keeps the current list but still triggers a refresh.
	 */
	public void updateData(List<ProductInfo> mList) {
		if (mList != null) {
			this.mList = mList;
		}
		notifyDataSetChanged();
	}

	/**
	 * 增加数据
	 * 
	 * @param mList
	 *            所增加的数据
	 */
	public void addData(List<ProductInfo> mList) {
		if (mList != null) {
			// addAll appends into the held list itself, so the list object given to the
			// constructor or to updateData is changed in place.
			this.mList.addAll(mList);
		}
		notifyDataSetChanged();
	}

	/**
	 * 判断是否启用加载底部View
	 * 
	 * @return
	 */
	public boolean isFooterViewEnable() {
		return footerViewEnable;
	}

	/**
	 * 是否使用Footre,默认不使用
	 * 
	 * @param enable
	 */
	public void setFootreViewEnable(boolean enable) {
		footerViewEnable = enable;
		notifyDataSetChanged();
	}

	/** 获取底部View */
	public FooterView getFooterView() {
		return footerView;
	}

	@Override
	public int getCount() {
		// For example, 10 products with the footer enabled give 11 slots, and position 10 is the
		// footer.
		return mList != null ? mList.size() + (footerViewEnable ? 1 : 0) : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Positions at or past the list size, which means the footer slot, report as disabled, so
		// the footer cannot be clicked as a product.
		return position < mList.size();
	}

	@Override
	public ProductInfo getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Info info;
		// The footer takes the row after the last item (getCount leaves room for it).
		if (footerViewEnable && position == mList.size()) {// 最后一项且使用footer，显示
			if (footerView == null) {
				footerView = new FooterView(parent.getContext());
				// The footer is made as wide as the screen so that it spans the whole row.
				AbsListView.LayoutParams pl = new AbsListView.LayoutParams(getDisplayWidth(context), AbsListView.LayoutParams.WRAP_CONTENT);
				footerView.setLayoutParams(pl);
			}
			// The footer is reset to the normal state each time it is handed out.
			setFooterViewStatus(FooterView.STATUS_NORMAL);
			return footerView;
		} else if (convertView == null || (convertView != null && convertView == footerView)) {// 不显示footer，正常加载数据
			convertView = inflater.inflate(R.layout.item_product, null);
			info = new Info();
			info.photo = (ImageView) convertView.findViewById(R.id.productPhoto);
			info.name = (TextView) convertView.findViewById(R.id.productName);
			info.integral = (TextView) convertView.findViewById(R.id.productInte);
			info.price = (TextView) convertView.findViewById(R.id.productPrice);
			info.star = (LinearLayout) convertView.findViewById(R.id.productStar);
			info.inteAndPrice = (TextView) convertView.findViewById(R.id.inteAndPrice);
			convertView.setTag(info);
		}
		info = (Info) convertView.getTag();
		ProductInfo p = mList.get(position);
		info.name.setText(p.getName());
		info.price.setText("" + p.getOldPrice());
		// A product with points shows one combined "points + yuan" line and hides the plain price,
		// e.g. 200 points and 9.9 give "200积分 + 9.9元". Otherwise only the "¥" price is shown.
		if (p.getIntegral() > 0) {
			info.inteAndPrice.setText(p.getIntegral() + "积分\t+\t" + p.getPrice() + "元");
			info.inteAndPrice.setVisibility(View.VISIBLE);
			info.integral.setVisibility(View.GONE);
		} else {
			info.integral.setText("¥\t" + p.getPrice());
			info.integral.setVisibility(View.VISIBLE);
			info.inteAndPrice.setVisibility(View.GONE);
		}
		info.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
		BitmapUtils bitmapUtils = CommunityApplication.getInstance().getBitmapUtils();
		bitmapUtils.display(info.photo, p.getIcon());
		bitmapUtils.configDefaultLoadFailedImage(R.mipmap.icon_default);
		// The star container is cleared first because recycled rows still hold the previous
		// product's stars.
		info.star.removeAllViews();
		// Builds one star per i from 1 to 5: stars above the product's star value are gray and the
		// rest are red, so a value of 3 gives three red and two gray.
		for (int i = 1; i < 6; i++) {
			ImageView iv = new ImageView(context);
			if (i > p.getStar()) {
				iv.setImageResource(R.mipmap.star_gray);
			} else {
				iv.setImageResource(R.mipmap.star_red);
			}
			// After the clear above, this check only stops the container from growing past five
			// stars.
			if (info.star.getChildCount() != 5) {
				info.star.addView(iv);
			}
		}
		return convertView;
	}

	/**
	 * 设置底部View的状态
	 */
	public void setFooterViewStatus(int state) {
		if (footerView != null) {
			footerView.setStatus(state);
		}
	}

	/**
	 * 获得屏幕宽度 单位px
	 */
	@SuppressWarnings("deprecation")
	private int getDisplayWidth(Activity activity) {
		// Reads the screen width in pixels through the deprecated Display.getWidth.
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		return width;
	}

	class Info {
		ImageView photo;
		TextView name, integral, price, inteAndPrice;
		LinearLayout star;
	}
}
