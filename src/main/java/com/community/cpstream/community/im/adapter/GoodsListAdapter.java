/*
 * Lists a business's products, one row per ProductInfo, showing name, price, introduction and an
 * icon. Every row shares the single BusinessInfo given to the constructor. A row's buy button
 * opens EditServiceInfo with that business and the row's product in a Bundle. Rows reuse an Info
 * holder kept in the view tag, so findViewById runs only when a row is first inflated.
 */
package com.community.cpstream.community.im.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.EditServiceInfo;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.BusinessInfo;
import com.community.cpstream.community.bean.ProductInfo;

import java.util.List;

public class GoodsListAdapter extends MyBaseAdapter<ProductInfo> {

    /**
     * The same BusinessInfo for every row, sent with each product when its buy button is pressed.
     */
    private BusinessInfo businessInfo = null;

    public GoodsListAdapter(Activity context, List<ProductInfo> mList, BusinessInfo businessInfo) {
        super(context, mList);
        this.businessInfo = businessInfo;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_goos_list, null);
            Info info = new Info();

            info.name = (TextView) view.findViewById(R.id.goodsName);
            info.price = (TextView) view.findViewById(R.id.goodsPrice);
            info.descraption = (TextView) view.findViewById(R.id.goodsDescraption);
            info.buy = (Button) view.findViewById(R.id.goodsBuy);
            info.icon = (ImageView) view.findViewById(R.id.goodsIcon);

            view.setTag(info);
        }
        Info info = (Info) view.getTag();

        ProductInfo productInfo = mList.get(position);

        info.name.setText(productInfo.getName());
        // Appending an empty string turns the price into a String for setText.
        info.price.setText(productInfo.getPrice() + "");
        info.descraption.setText(productInfo.getIntroduction());

        CommunityApplication.getInstance().getBitmapUtils().display(info.icon, productInfo.getIcon());
        // The fallback image for failed loads is configured on the loader itself rather than on
        // this row's view.
        CommunityApplication.getInstance().getBitmapUtils().configDefaultLoadFailedImage(R.mipmap.icon_default);

        // A listener is set on each bind. It reads mList at click time with the captured position,
        // so it sends whatever item the adapter then holds at that position.
        info.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditServiceInfo.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("businessInfo", businessInfo);
                bundle.putSerializable("productInfo", mList.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        });

        return view;
    }

    /**
     * Holder kept in the row's tag, one field per view of item_goos_list.
     */
    class Info {
        TextView name;
        TextView price;
        TextView descraption;
        Button buy;
        ImageView icon;
    }
}
