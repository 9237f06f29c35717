/*
 * Renders home-page seckill products as an icon, the seckill price and an old price drawn with a
 * strike-through. Rows reuse their Info holder from the view tag.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.ProductInfo;

import java.util.List;

public class HomeSeckillAdapter extends MyBaseAdapter<ProductInfo> {

    public HomeSeckillAdapter(Activity context, List<ProductInfo> mList) {
        super(context, mList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_home_seckill, null);
            Info info = new Info();
            info.icon = (ImageView) convertView.findViewById(R.id.homeSkIcon);
            info.price = (TextView) convertView.findViewById(R.id.homeSkPrice);
            info.oldPrice = (TextView) convertView.findViewById(R.id.homeSkOldPrice);
            convertView.setTag(info);
        }
        Info info = (Info) convertView.getTag();
        ProductInfo productInfo = mList.get(position);
        CommunityApplication.getInstance().getBitmapUtils().display(info.icon, productInfo.getIcon());
        // The price is prefixed with a yen sign and a tab character.
        info.price.setText("¥\t"+productInfo.getSeckillPrice());
        info.oldPrice.setText(""+productInfo.getOldPrice());
        // setFlags replaces the paint's whole flag set with the strike-through flag, and that
        // paint belongs to the recycled TextView, so the setting stays on the view across binds.
        info.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        return convertView;
    }

    class Info{
        ImageView icon;
        TextView price;
        TextView oldPrice;
    }
}
