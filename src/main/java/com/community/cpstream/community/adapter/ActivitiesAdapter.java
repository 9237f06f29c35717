/*
 * List adapter for activity items, showing a title, a date range and a banner image, and reusing
 * row views through a holder stored in each view's tag. The image size is computed once in the
 * constructor from the screen width. The type passed in decides whether each row's status label is
 * shown.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.im.bean.ActivityInfo;
import com.community.cpstream.community.util.ScreenUtil;
import com.community.cpstream.community.util.TimeUtil;

import java.util.List;

/**
 * 最新活动适配器
 */
public class ActivitiesAdapter extends MyBaseAdapter<ActivityInfo> {
    //type==0时显示活动状态
    private int type = 0;
    private int width;  //屏幕宽度
    private int imgHeight;

    public ActivitiesAdapter(Activity context, List<ActivityInfo> mList, int type) {
        super(context, mList);
        this.type = type;
        width = ScreenUtil.width(context);
        // Banner is full screen width and a third of it tall; e.g. a 1080-pixel-wide screen gives
        // 1080 by 360.
        imgHeight = width/3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Info info = null;
        // The holder and the image size are set only when a new row is inflated; recycled rows
        // keep both, which is fine because the size never changes.
        if(null == convertView){
            convertView = inflater.inflate(R.layout.item_activities, null);
            info = new Info();
            info.title = (TextView) convertView.findViewById(R.id.actiTitle);
            info.date = (TextView) convertView.findViewById(R.id.actiDate);
            info.img = (ImageView) convertView.findViewById(R.id.actiImg);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(width,imgHeight);
            info.img.setLayoutParams(params);
            info.status = (TextView) convertView.findViewById(R.id.id_status);
            info.actiLinear = (LinearLayout) convertView.findViewById(R.id.actiLinear);
            convertView.setTag(info);
        }
        info = (Info) convertView.getTag();
        ActivityInfo activitiesInfo = mList.get(position);
        info.title.setText(activitiesInfo.getTitle());
        // Start and end times are each formatted by TimeUtil.getDayTime and joined with "～" after
        // the label.
        String date = "活动时间：" + TimeUtil.getDayTime(activitiesInfo.getStartTime()) + "～" +
                TimeUtil.getDayTime(activitiesInfo.getEndTime());
        info.date.setText(date);
        // The image is loaded through the application's shared bitmap loader, using the item's
        // image address.
        CommunityApplication.getInstance().getBitmapUtils().display(info.img, activitiesInfo.getImg());
        // Visibility is set in both branches on every bind, because a recycled row would otherwise
        // keep the previous row's state.
        if(type==0){
            info.status.setVisibility(View.VISIBLE);
        }else{
            info.status.setVisibility(View.GONE);
        }

        return convertView;
    }

    class Info{
        TextView title;
        TextView date;
        ImageView img;
        TextView status;
        LinearLayout actiLinear;
    }
}
