/*
 * Binds a list of business entries into rows that show an icon, name, score, five star images,
 * distance and phone, reusing inflated rows through an Info holder kept in each view's tag. When
 * footerViewEnable is set, the last list position is drawn by a single FooterView built on first
 * use instead of a business row. setFooterViewStatus passes status changes to that footer once it
 * exists, and the list, inflater and context come from MyBaseAdapter.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.BusinessInfo;
import com.community.cpstream.community.view.FooterView;

import java.util.List;

public class BusinessAdapter extends MyBaseAdapter<BusinessInfo>
{
	/**
	 * Created the first time the footer position is bound and then kept, so every later bind of
	 * that position returns the same view instance.
	 */
	private FooterView footerView;
	private boolean footerViewEnable = false;

	public BusinessAdapter(Activity context, List<BusinessInfo> mList)
	{
		super(context, mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = null;
		// The footer takes the slot of the final list index, so with five entries and footer mode
		// on, positions 0 to 3 are business rows and position 4 is the footer.
		if (footerViewEnable && position == mList.size() - 1)
		{
			if (footerView == null)
			{
				footerView = new FooterView(parent.getContext());
				// Full screen width, wrap content height
				LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(getDisplayWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT);
				footerView.setLayoutParams(pl);
				footerView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

					}
				});
			}
			// Each bind of the footer resets it to the normal status, so a status set earlier is
			// overwritten whenever the list redraws that position.
			setFooterViewStatus(FooterView.STATUS_NORMAL);
			row = footerView;
		}
		else
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_business, null);
				Info info = new Info();
				info.icon = (ImageView) convertView.findViewById(R.id.businIcon);
				info.name = (TextView) convertView.findViewById(R.id.businName);
				info.star = (LinearLayout) convertView.findViewById(R.id.businStar);
				info.score = (TextView) convertView.findViewById(R.id.businScore);
				info.telphone = (TextView) convertView.findViewById(R.id.telphone);
				info.distance = (TextView) convertView.findViewById(R.id.businDistance);
				convertView.setTag(info);
			}
			Info info = (Info) convertView.getTag();

			BusinessInfo businessInfo = mList.get(position);
			CommunityApplication.getInstance().getBitmapUtils().display(info.icon, businessInfo.getIcon());
			info.name.setText(businessInfo.getMerchant());
			info.score.setText(businessInfo.getStar() + "分");
			// A recycled row still holds the previous entry's stars, so they are cleared before
			// the five new images are added.
			info.star.removeAllViews();
			info.star.refreshDrawableState();
			// Indices 1 to 5 are compared with the rating, so a star value of 3 gives red at 1, 2
			// and 3 and gray at 4 and 5.
			for (int i = 1; i < 6; i++)
			{
				ImageView imageView = new ImageView(context);
				if (i > businessInfo.getStar())
				{
					imageView.setImageResource(R.mipmap.star_gray);
				}
				else
				{
					imageView.setImageResource(R.mipmap.star_red);
				}
				if (info.star.getChildCount() != 5)
				{
					info.star.addView(imageView);
				}
			}
			info.distance.setText(businessInfo.getDistance() + "km");
			// A null or empty phone shows a data-error label; otherwise the number follows a
			// contact-phone prefix.
			if(TextUtils.isEmpty(businessInfo.getPhone())){
				info.telphone.setText("数据错误");
			}else{
				info.telphone.setText("联系电话"+businessInfo.getPhone());
			}
			row = convertView;
		}
		return row;
	}

	/**
	 * Width in pixels of the activity's default display, used as the footer's fixed width.
	 */
	private int getDisplayWidth(Activity activity)
	{
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		return width;
	}

	class Info
	{
		ImageView icon;
		TextView name;
		LinearLayout star;
		TextView score;
		TextView telphone;
		TextView distance;
	}

	public FooterView getFooterView()
	{
		return footerView;
	}

	public boolean isFooterViewEnable()
	{
		return footerViewEnable;
	}

	/**
	 * Does nothing until getView has created the footer.
	 */
	public void setFooterViewStatus(int status)
	{
		if (footerView != null)
		{
			footerView.setStatus(status);
		}
	}
}
