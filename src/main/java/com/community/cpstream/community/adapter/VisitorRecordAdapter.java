/*
 * Shows visitor passes as list rows, each with community, household number, inviter, validity
 * time, count, phone, a code image loaded from a URL and a delete icon. Deleting goes through
 * shared state. The icon's click stores the row index in curPosition and opens a confirm dialog
 * whose single shared listener reads that index. deleCard then posts the pass id and, on success,
 * removes that index from mList and refreshes the list.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.VisitorCardInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.TimeUtil;
import com.community.cpstream.community.view.RemindDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

public class VisitorRecordAdapter extends MyBaseAdapter<VisitorCardInfo> {

	private Dialog deleDialog = null;
	/**
	 * Index of the row whose delete icon was tapped last; it is set before the dialog opens and
	 * read when it is confirmed. Example: tapping row 3 sets it to 3, and confirming deletes the
	 * pass at index 3.
	 */
	private int curPosition;

	public VisitorRecordAdapter(Activity context, List<VisitorCardInfo> mList) {
		super(context, mList);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_visitor_record, null);
			Info info = new Info();
			info.name = (TextView) convertView.findViewById(R.id.cardName);
			info.num = (TextView) convertView.findViewById(R.id.cardNum);
			info.inviter = (TextView) convertView.findViewById(R.id.cardInviter);
			info.date = (TextView) convertView.findViewById(R.id.cardDate);
			info.several = (TextView) convertView.findViewById(R.id.cardSeveral);
			info.phone = (TextView) convertView.findViewById(R.id.cardPhone);
			info.code = (ImageView) convertView.findViewById(R.id.cardCode);
			info.dele = (ImageView) convertView.findViewById(R.id.cardDele);
			convertView.setTag(info);
		}

		Info info = (Info) convertView.getTag();
		final VisitorCardInfo cardInfo = mList.get(position);
		info.name.setText("小区名称：" + cardInfo.getCommunity());
		info.num.setText("户号：" + cardInfo.getNumber());
		info.inviter.setText("邀请人：" + cardInfo.getInviter());
		info.date.setText("有效时间" + TimeUtil.getTime(cardInfo.getDate()));
		// Appending "" turns the value into text, so a number is not taken as a string-resource id
		// by setText.
		info.several.setText(cardInfo.getSeveral() + "");
		info.phone.setText("联系电话：" + cardInfo.getPhone());
		// The code image is loaded asynchronously into the possibly recycled ImageView by the
		// application's shared BitmapUtils.
		CommunityApplication.getInstance().getBitmapUtils()
				.display(info.code, cardInfo.getCodeUrl());
		info.dele.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curPosition = position;
				deleDialog = RemindDialog.showRemindDialog(context, "确认要删除该通行证",
						deleteConfirmListener);
			}
		});

		return convertView;
	}

	// Confirms deletion of the pass at curPosition
	View.OnClickListener deleteConfirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final VisitorCardInfo cardInfo = mList.get(curPosition);
			deleCard(cardInfo.getPassId(), curPosition);
		}
	};

	/**
	 * position is captured when the request starts, so removal on success uses the index chosen at
	 * confirm time even if curPosition changes meanwhile.
	 */
	public void deleCard(String passId, final int position) {
		Log.i("log", passId + "");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("passId", passId);
		showProgress(context);
		HttpUtil.getInstance(context).post(
				"http://app.community.example:8080/community/app/delVistorPass",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("log", "删除通行证 =" + responseInfo.result);
						if (isSuccess(responseInfo.result)) {
							mList.remove(position);
							notifyDataSetChanged();
						}
						// The confirmation dialog is dismissed only in this success path, after
						// the server replies; onFailure does not touch it.
						if (deleDialog != null) {
							deleDialog.dismiss();
						}
						httpToast(responseInfo.result);
						dismissTheProgress();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissTheProgress();
					}
				});
	}

	/**
	 * View holder kept in the row tag, so each inflated row looks up its views once.
	 */
	class Info {
		TextView name;
		TextView num;
		TextView inviter;
		TextView date;
		TextView several;
		TextView phone;
		ImageView code;
		ImageView dele;
	}

}
