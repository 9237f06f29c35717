/*
 * Feeds a ViewPager with one full-size image per ad. instantiateItem builds an ImageView, loads
 * the ad's URL into it through the application's shared BitmapUtils, adds it to the container and
 * returns the view itself as the page key. That is why isViewFromObject compares by identity and
 * destroyItem removes that same view. When the constructor flag is set, tapping a page opens the
 * ad details screen with that ad's title and content.
 */
package com.community.cpstream.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.community.cpstream.community.activity.AdDetailsActivtiy;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.AdInfo;

import java.util.List;

/**
 * 滚动窗口的adapter
 * 
 */

public class MyPagerAdapter extends PagerAdapter {
	Context context;
	List<AdInfo> adList;
	boolean isClick;
	public MyPagerAdapter(Context context, List<AdInfo> adList, boolean isClick) {
		this.context = context;
		this.adList = adList;
		this.isClick = isClick;
	}

	/**
	 * A null list is ignored, so the pager keeps showing the previous ads.
	 */
	public void updateData(List<AdInfo> list) {
		if (list != null) {
			adList = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// A null list yields zero pages, so the pager shows nothing instead of failing.
		return adList != null ? adList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public ImageView instantiateItem(ViewGroup container, final int position) {
		ImageView iv = new ImageView(context);
		CommunityApplication.getInstance().getBitmapUtils().display(iv, adList.get(position).getUrl());
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		container.addView(iv);
		if (isClick) {
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AdDetailsActivtiy.class);
					// position is fixed when the page is built, but the list is read at tap time,
					// so after updateData a tap uses the new list's entry at that index.
					intent.putExtra("title", adList.get(position).getTitle());
					intent.putExtra("content", adList.get(position).getContent());
					context.startActivity(intent);
				}
			});
		}
		return iv;
	}
}
