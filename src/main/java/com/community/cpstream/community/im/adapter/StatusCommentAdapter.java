/*
 * Binds CommentInfo items to item_status_comment rows, showing avatar, nick, add time formatted by
 * TimeUtil and the comment text. getView inflates only when no recycled row is given and keeps the
 * four child views in an Info holder stored as the row's tag, so later rebinding skips the view
 * lookups.
 */
package com.community.cpstream.community.im.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.CommentInfo;
import com.community.cpstream.community.util.TimeUtil;
import com.community.cpstream.community.view.CircleImageView;

import java.util.List;

public class StatusCommentAdapter extends MyBaseAdapter<CommentInfo> {
	public StatusCommentAdapter(Activity context, List<CommentInfo> mList) {
		super(context, mList);
	}
	class Info {
		CircleImageView icon;// 头像
		TextView nick;// 昵称
		TextView date;// 时间
		TextView content;// 内容
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Info info;
		// A recycled row already holds its Info, so only a null convertView is inflated and looked
		// up.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_status_comment, null);
			info = new Info();
			info.icon = (CircleImageView) convertView.findViewById(R.id.statusCommIcon);
			info.nick = (TextView) convertView.findViewById(R.id.statusCommNick);
			info.date = (TextView) convertView.findViewById(R.id.statusCommDate);
			info.content = (TextView) convertView.findViewById(R.id.statusCommContent);
			convertView.setTag(info);
		}
		info = (Info) convertView.getTag();
		CommentInfo commentInfo = mList.get(position);
		CommunityApplication.getInstance().getBitmapUtils().display(info.icon, commentInfo.getHead());
		info.nick.setText(commentInfo.getNick());
		info.date.setText(TimeUtil.getTime(commentInfo.getAddTime()));
		info.content.setText(commentInfo.getContent());
		return convertView;
	}
}
