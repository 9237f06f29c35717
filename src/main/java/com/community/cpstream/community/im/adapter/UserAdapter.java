/*
 * Binds UserInfo items to item_user rows showing nick, a sex symbol and avatar, reusing recycled
 * rows through an Info holder kept in the row's tag.
 */
package com.community.cpstream.community.im.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.UserInfo;

import java.util.List;

public class UserAdapter extends MyBaseAdapter<UserInfo> {
	public UserAdapter(Activity context, List<UserInfo> mList) {
		super(context, mList);
	}
	class Info {
		ImageView head;
		TextView name;
		TextView sex;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Info info;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_user, null);
			info = new Info();
			info.head = (ImageView) convertView.findViewById(R.id.suHead);
			info.name = (TextView) convertView.findViewById(R.id.suName);
			info.sex = (TextView) convertView.findViewById(R.id.suSex);
			convertView.setTag(info);
		}
		info = (Info) convertView.getTag();
		UserInfo userInfo = mList.get(position);
		info.name.setText(userInfo.getNick());
		// Integer.valueOf converts the sex value; 0 shows ♂ and every other value, e.g. 1 or 2,
		// shows ♀.
		if(Integer.valueOf(userInfo.getSex()) == 0){
			info.sex.setText("♂");
		}else{
			info.sex.setText("♀");
		}
		CommunityApplication.getInstance().getBitmapUtils().display(info.head, userInfo.getHead());
		return convertView;
	}

}
