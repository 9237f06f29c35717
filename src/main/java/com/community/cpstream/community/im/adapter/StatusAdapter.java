/*
 * Binds a list of StatusInfo posts to item_status rows: avatar, nick, formatted time, text, like
 * and reply counts, and up to three image thumbnails. getView inflates a row only when no recycled
 * view is given, keeps its child views in an Info holder stored as the row's tag, then rebinds
 * every field from the item at that position. Each image view also carries the post's whole image
 * list as its tag, which the shared click listener reads to open PicActivity at the tapped index.
 */
package com.community.cpstream.community.im.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.im.acticity.PicActivity;
import com.community.cpstream.community.im.bean.ImageInfo;
import com.community.cpstream.community.im.bean.StatusInfo;
import com.community.cpstream.community.util.TimeUtil;
import com.community.cpstream.community.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class StatusAdapter extends MyBaseAdapter<StatusInfo> {
	public StatusAdapter(Activity context, List<StatusInfo> mList) {
		super(context, mList);
	}
	class Info {
		CircleImageView icon;// 头像
		TextView nick;// 昵称
		TextView date;// 时间
		TextView content;// 内容
		TextView like;// 点赞数
		TextView reply;// 评论数
		LinearLayout statusImgLinear;
		ImageView img1;
		ImageView img2;
		ImageView img3;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Info info;
		// Only a fresh row is inflated and looked up; a recycled convertView already carries its
		// holder, which is read back from the tag below in both cases.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_status, null);
			info = new Info();
			info.icon = (CircleImageView) convertView.findViewById(R.id.spaceStatusIcon);
			info.nick = (TextView) convertView.findViewById(R.id.spaceStatusNick);
			info.date = (TextView) convertView.findViewById(R.id.spaceStatusDate);
			info.content = (TextView) convertView.findViewById(R.id.spaceStatusContent);
			info.like = (TextView) convertView.findViewById(R.id.spaceStatusLike);
			info.reply = (TextView) convertView.findViewById(R.id.spaceStatusReply);
			info.img1 = (ImageView) convertView.findViewById(R.id.statusImg1);
			info.img2 = (ImageView) convertView.findViewById(R.id.statusImg2);
			info.img3 = (ImageView) convertView.findViewById(R.id.statusImg3);
			info.statusImgLinear = (LinearLayout) convertView.findViewById(R.id.statusImgLinear);
			convertView.setTag(info);
		}
		info = (Info) convertView.getTag();
		StatusInfo statusInfo = mList.get(position);
		CommunityApplication.getInstance().getBitmapUtils().display(info.icon, statusInfo.getHead());
		info.nick.setText(statusInfo.getNick());
		Log.i("动态时间", ""+statusInfo.getDate());
		info.date.setText(TimeUtil.getTime(statusInfo.getDate()));
		info.content.setText(statusInfo.getContent());
		// Concatenating with an empty string hands setText a CharSequence; passing the int itself
		// would be taken as a string resource id.
		info.like.setText(""+statusInfo.getLikeNum());
		info.reply.setText(""+statusInfo.getReplyNum());
		List<ImageInfo> imgs = statusInfo.getImgs();
		// A null or empty image list hides the whole strip with GONE, so the row collapses.
		if(imgs != null && imgs.size() > 0){
			info.statusImgLinear.setVisibility(View.VISIBLE);
			// For one image, the unused slots become INVISIBLE, keeping their space, and their
			// listeners are cleared so none left from the row's previous use stays attached.
			if(imgs.size() == 1){
				setImgs(imgs, info.img1, 0);
				info.img2.setVisibility(View.INVISIBLE);
				info.img3.setVisibility(View.INVISIBLE);
				info.img1.setTag(imgs);
				info.img2.setTag(imgs);
				info.img3.setTag(imgs);
				info.img1.setOnClickListener(ocl);
				info.img2.setOnClickListener(null);
				info.img3.setOnClickListener(null);
			}else if(imgs.size() == 2){
				setImgs(imgs, info.img1, 0);
				setImgs(imgs, info.img2, 1);
				info.img3.setVisibility(View.INVISIBLE);
				info.img1.setTag(imgs);
				info.img2.setTag(imgs);
				info.img3.setTag(imgs);
				info.img1.setOnClickListener(ocl);
				info.img2.setOnClickListener(ocl);
				info.img3.setOnClickListener(null);
			}else{
				setImgs(imgs, info.img1, 0);
				setImgs(imgs, info.img2, 1);
				setImgs(imgs, info.img3, 2);
				info.img1.setTag(imgs);
				info.img2.setTag(imgs);
				info.img3.setTag(imgs);
				info.img1.setOnClickListener(ocl);
				info.img2.setOnClickListener(ocl);
				info.img3.setOnClickListener(ocl);
			}
		}else{
			info.statusImgLinear.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * A null or empty URL hides the slot with GONE rather than INVISIBLE. The caller must keep
	 * index below imgs.size().
	 */
	private void setImgs(List<ImageInfo> imgs, ImageView imageView,
			int index) {
		String url = imgs.get(index).getUrl();
		if(url != null && !TextUtils.isEmpty(url)){
			// recycled rows may have hidden this view before
			imageView.setVisibility(View.VISIBLE);
			CommunityApplication.getInstance().getBitmapUtils().display(imageView, imgs.get(index).getUrl());
		}else{
			imageView.setVisibility(View.GONE);
		}
	}
	/**
	 * The slot comes from the view id (statusImg1 to statusImg3 give 0 to 2, any other id falls
	 * back to 0), and the images come from the view's tag, so each row's own list travels with its
	 * views.
	 */
	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = 0;
			switch (v.getId()) {
			case R.id.statusImg1:
				position = 0;
				break;
			case R.id.statusImg2:
				position = 1;
				break;
			case R.id.statusImg3:
				position = 2;
				break;
			}
			Log.i("view.getId() = ", ""+v.getId());
			// The cast requires getImgs to have returned an ArrayList, which putSerializable can
			// then store.
			@SuppressWarnings("unchecked")
			ArrayList<ImageInfo> imgList = (ArrayList<ImageInfo>) v.getTag();
			
			Intent intent = new Intent(context, PicActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("imgList", imgList);
			bundle.putInt("position", position);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	};
}
