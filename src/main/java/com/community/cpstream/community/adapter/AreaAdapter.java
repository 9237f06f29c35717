/*
 * List adapter for district names that shows checked items in red and the rest in the normal text
 * color, keeping each row's holder in its view tag.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.bean.AreaInfo;

import java.util.List;

/**
 * 区县适配器
 */
public class AreaAdapter extends MyBaseAdapter<AreaInfo> {
    public AreaAdapter(Activity context, List<AreaInfo> mList) {
        super(context, mList);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Info info = null;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_area, null);
            info = new Info();
            info.areaName = (TextView) convertView.findViewById(R.id.areaName);
            convertView.setTag(info);
        }
        info = (Info) convertView.getTag();
        AreaInfo areaInfo = mList.get(position);
        info.areaName.setText(areaInfo.getAname());
        // The color is set in both branches because a recycled row would otherwise keep the
        // previous item's color.
        if(areaInfo.isChecked()){
            info.areaName.setTextColor(context.getResources().getColor(R.color.red));
        }else{
            info.areaName.setTextColor(context.getResources().getColor(R.color.text_color));
        }
        return convertView;
    }

    class Info{
        TextView areaName;
    }
}
