/*
 * Lists activities as ListView rows, keeping each row's views in an Info holder stored in the view
 * tag so findViewById runs only when a row is first inflated. getView fills the poster's avatar,
 * nick, formatted date, title, content and sign-up count from the ActivityInfo at that position.
 * It then sets up the sign-up button using the logged-in user's id from CommunityApplication. The
 * button is hidden on the user's own activities and shown as an inert label once they have
 * entered. Otherwise it opens EnterActivity with type 2 and the activity in a Bundle.
 */
package com.community.cpstream.community.im.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.im.acticity.EnterActivity;
import com.community.cpstream.community.im.bean.ActivityInfo;
import com.community.cpstream.community.util.TimeUtil;
import com.community.cpstream.community.view.CircleImageView;

import java.util.List;

public class ActivityAdapter extends MyBaseAdapter<ActivityInfo> {

    public ActivityAdapter(Activity context, List<ActivityInfo> mList) {
        super(context, mList);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Only a freshly inflated row gets a new holder; a recycled view already carries one, and
        // the getTag call below reads it in both cases.
        if (view == null) {
            view = inflater.inflate(R.layout.item_activity, null);
            Info info = new Info();

            info.icon = (CircleImageView) view.findViewById(R.id.activityListIcon);
            info.nick = (TextView) view.findViewById(R.id.activityListNick);
            info.date = (TextView) view.findViewById(R.id.activityListDate);
            info.title = (TextView) view.findViewById(R.id.activityListTitle);
            info.content = (TextView) view.findViewById(R.id.activityListContent);
            info.enter = (Button) view.findViewById(R.id.activityListEnter);
            info.applyNum = (TextView) view.findViewById(R.id.activtiyListAppNum);

            view.setTag(info);
        }
        Info info = (Info) view.getTag();

        // The item is final so the click listener sends this row's activity; position must lie
        // within mList.
        final ActivityInfo activityInfo = mList.get(position);

        CommunityApplication.getInstance().getBitmapUtils().display(info.icon, activityInfo.getHead());
        info.nick.setText(activityInfo.getNick());
        info.date.setText(TimeUtil.getTime(activityInfo.getDate()));
        info.title.setText(activityInfo.getTitle());
        info.content.setText(activityInfo.getContent());
        // The count is joined with a fixed label, so 5 shows as "5" followed by the signed-up
        // text.
        info.applyNum.setText(activityInfo.getApplyNum() + "人已报名");

        String userId = CommunityApplication.getInstance().getUserInfo().getUserId();

        // equals is called on the activity's user id, so that id must be non-null; a match means
        // the viewer posted the activity and gets no sign-up button.
        if (!activityInfo.getUserId().equals(userId)) {
            info.enter.setVisibility(View.VISIBLE);

            // An isEnter of 1 marks the activity as already joined: the button is made
            // non-clickable and restyled as a label. Any other value makes it an active sign-up
            // button.
            if (1 == activityInfo.getIsEnter()) {
                info.enter.setFocusable(false);
                info.enter.setClickable(false);

                info.enter.setText("已报名");
                info.enter.setTextColor(context.getResources().getColor(R.color.white));
                info.enter.setBackgroundResource(R.mipmap.apply_btn_2);
            } else {
                info.enter.setFocusable(true);
                info.enter.setClickable(true);
                info.enter.setText("立即报名");
                // A new listener is set on each bind so it captures this row's activityInfo, not
                // the item a recycled view showed before.
                info.enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, EnterActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 2);
                        bundle.putSerializable("activityInfo", activityInfo);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            }

        } else {
            info.enter.setVisibility(View.GONE);
        }

        return view;
    }
    /**
     * Holder kept in the row's tag, one field per view of item_activity.
     */
    class Info {
        CircleImageView icon;
        TextView nick;
        TextView date;
        TextView title;
        TextView content;
        Button enter;
        TextView applyNum;
    }
}
