/*
 * Shows coupons with an amount, an expiry, a description and a threshold text, and picks a
 * background from the coupon's status and the current order total held in
 * CreateOrder.CUR_TOTAL_COST. A status-0 coupon is drawn as unusable and flagged notUse when an
 * order total exists but is below the coupon's full amount.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.CreateOrder;
import com.community.cpstream.community.bean.CouponInfo;
import com.community.cpstream.community.util.TimeUtil;

import java.util.List;

public class CouponAdapter extends MyBaseAdapter<CouponInfo> {

    public CouponAdapter(Activity context, List<CouponInfo> mList) {
        super(context, mList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_coupon, null);
            Info info = new Info();
            info.sum = (TextView) convertView.findViewById(R.id.couponSum);
            info.time = (TextView) convertView.findViewById(R.id.couponTime);
            info.descraption = (TextView) convertView.findViewById(R.id.couponDescraption);
            info.reach = (TextView) convertView.findViewById(R.id.couponReach);
            info.bg = (LinearLayout) convertView.findViewById(R.id.couponBg);
            convertView.setTag(info);
        }

        Info info = (Info) convertView.getTag();
        CouponInfo couponInfo = mList.get(position);
        info.sum.setText("¥"+couponInfo.getSum());
        // The end time is formatted by TimeUtil and placed after a valid-time label.
        info.time.setText("有效时间："+TimeUtil.getTime(couponInfo.getEndTime()));
        info.descraption.setText(couponInfo.getDescraption());
        info.reach.setText(couponInfo.getReach());

        if(couponInfo.getStatus() == 0){
            // With a total of 30 and a full amount of 50, this branch is taken; a total of 0 means
            // there is no current order and skips it, as does any total of 50 or more.
            if(CreateOrder.CUR_TOTAL_COST < couponInfo.getFullAmount() && CreateOrder.CUR_TOTAL_COST>0){
                info.bg.setBackgroundResource(R.mipmap.coupon_used);
                // The flag is written into the CouponInfo object itself, so it stays set after
                // this bind returns.
                couponInfo.setNotUse(true);
            }else{
                info.bg.setBackgroundResource(R.mipmap.coupou_use_no);
            }
        }else{
            // Every nonzero status shares the used background.
            info.bg.setBackgroundResource(R.mipmap.coupon_used);
        }

        return convertView;
    }

    class Info{
        TextView sum;
        TextView time;
        TextView descraption;
        TextView reach;
        LinearLayout bg;
    }
}
