/*
 * Lists provinces and municipalities by name, one text row per PcBean, reusing recycled rows
 * through a tag-held Info holder.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.bean.PcBean;

import java.util.List;

/**
 * 省 直辖市适配器
 * 
 */

public class PCAdapter extends MyBaseAdapter<PcBean> {
	public PCAdapter(Activity context, List<PcBean> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Info info = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_area, null);
			info = new Info();
			info.areaName = (TextView) convertView.findViewById(R.id.areaName);
			convertView.setTag(info);
		}
		info = (Info) convertView.getTag();
		PcBean p = mList.get(position);
		info.areaName.setText(p.getName());
		// A checked entry is drawn in red and any other in the normal text color. Setting the
		// color in both branches stops a recycled row from keeping the previous entry's highlight.
		if (p.isChecked()) {
			info.areaName.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			info.areaName.setTextColor(context.getResources().getColor(R.color.text_color));
		}
		return convertView;
	}

	class Info {
		TextView areaName;
	}
}
