/*
 * Renders each shop order as a list row and turns its two buttons into the actions that fit the
 * order's status. getView fills the row from an OrderInfo, nests an OrderItemAdapter for the
 * order's goods, and sets button labels and visibility per status. The click listeners read the
 * status again to open the logistics or payment screen, or to show a confirm dialog. Confirmed
 * cancel, delete and receive actions go through changeStatus, which posts the new status and, on
 * success, asks the order lists registered in AppCallBack to reload rather than editing mList
 * here.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.bean.OrderInfo;
import com.community.cpstream.community.callback.AppCallBack;
import com.community.cpstream.community.config.Config;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.personal.ExpInfoActivity;
import com.community.cpstream.community.personal.OrderDetails;
import com.community.cpstream.community.personal.PayActivity;
import com.community.cpstream.community.view.NoScrollListView;
import com.community.cpstream.community.view.RemindDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

public class ShopOrdeAdapter extends MyBaseAdapter<OrderInfo> {

	/**
	 * Holds the most recently shown delete or cancel confirmation dialog; each new dialog replaces
	 * it, so its confirm handler dismisses whichever one was shown last.
	 */
	private Dialog deleDialog = null;
	/**
	 * Holds the most recently shown receive confirmation dialog, replaced and dismissed the same
	 * way as deleDialog.
	 */
	private Dialog recDialog = null;

	public ShopOrdeAdapter(Activity context, List<OrderInfo> mList) {
		super(context, mList);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Views are inflated and looked up only for a new row; a recycled row reuses the Info
		// holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shop_list, null);
			Info info = new Info();
			info.btn1 = (Button) convertView.findViewById(R.id.shopOrderBtn1);
			info.btn2 = (Button) convertView.findViewById(R.id.shopOrderBtn2);
			info.name = (TextView) convertView.findViewById(R.id.shopOrderName);
			info.status = (TextView) convertView
					.findViewById(R.id.shopOrderStatus);
			info.total = (TextView) convertView
					.findViewById(R.id.shopOrderTotal);
			info.price = (TextView) convertView
					.findViewById(R.id.shopOrderPrice);
			info.listView = (NoScrollListView) convertView
					.findViewById(R.id.shopOrderList);
			info.shopOrderLinear = (LinearLayout) convertView
					.findViewById(R.id.shopOrderLinear);
			convertView.setTag(info);
		}

		Info info = (Info) convertView.getTag();
		final OrderInfo orderInfo = mList.get(position);
		info.name.setText(orderInfo.getName());
		// The server's status name stays only for statuses the switch below does not match; each
		// matched case overwrites it.
		info.status.setText(orderInfo.getStatusName());
		info.total.setText("共" + orderInfo.getNumber() + "件商品  合计：");
		info.price.setText("¥\t" + orderInfo.getSum());
		// A fresh item adapter is built on every bind, since a recycled row may have shown a
		// different order's goods.
		OrderItemAdapter orderItemAdapter = new OrderItemAdapter(context,
				orderInfo.getCommodity());
		info.listView.setAdapter(orderItemAdapter);
		// Buttons are relabelled and btn2 shown or hidden on every bind because the row may be
		// recycled from an order in another status. REC and SEND both display as awaiting receipt,
		// with logistics and confirm-receipt buttons.
		switch (orderInfo.getStatus()) {
		case Config.ORDER_STATUS_REC_FLAG:// 待收货
			info.btn1.setText("查看物流");
			info.btn2.setText("确认收货");
			info.status.setText("待收货");

			info.btn2.setVisibility(View.VISIBLE);
			info.shopOrderLinear.setVisibility(View.VISIBLE);
			break;

		case Config.ORDER_STATUS_SEND_FLAG:
			info.btn1.setText("查看物流");
			info.btn2.setText("确认收货");
			info.status.setText("待收货");

			info.btn2.setVisibility(View.VISIBLE);
			info.shopOrderLinear.setVisibility(View.VISIBLE);
			break;

		case Config.ORDER_STATUS_FINISH_FLAG:// 已完成
			info.status.setText("已完成");
			info.btn1.setText("删除订单");
			info.btn2.setText("查看订单");

			// Finished and cancelled orders offer only btn1, which deletes, so btn2 is hidden.
			info.btn2.setVisibility(View.GONE);
			info.shopOrderLinear.setVisibility(View.VISIBLE);
			break;

		case Config.ORDER_STATUS_CANCEL_FLAG:// 已取消
			info.status.setText("已取消");
			info.btn1.setText("删除订单");

			info.btn2.setVisibility(View.GONE);
			info.shopOrderLinear.setVisibility(View.VISIBLE);
			break;

		case Config.ORDER_STATUS_PAY_FLAG:// 待付款
			info.btn1.setText("取消订单");
			info.btn2.setText("立即支付");
			info.status.setText("待付款");

			info.btn2.setVisibility(View.VISIBLE);
			info.shopOrderLinear.setVisibility(View.VISIBLE);

			break;

		}

		// The listener is replaced on each bind and looks the order up by position at click time;
		// its status switch mirrors the labels set above.
		info.btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final OrderInfo orderInfo = mList.get(position);
				switch (orderInfo.getStatus()) {
				case Config.ORDER_STATUS_REC_FLAG:// 待收货

					Intent intent = new Intent(context, ExpInfoActivity.class);
					Bundle bundle = new Bundle();
					// The logistics screen gets the whole order as a serializable extra under the
					// key orderInfo, the same key the payment and details screens receive.
					bundle.putSerializable("orderInfo", orderInfo);
					intent.putExtras(bundle);
					context.startActivity(intent);
					break;

				case Config.ORDER_STATUS_SEND_FLAG:

					Intent intent1 = new Intent(context, ExpInfoActivity.class);
					Bundle bundle1 = new Bundle();
					bundle1.putSerializable("orderInfo", orderInfo);
					intent1.putExtras(bundle1);
					context.startActivity(intent1);
					break;

				case Config.ORDER_STATUS_FINISH_FLAG:// 已完成
					deleDialog = RemindDialog.showRemindDialog(context,
							"确定要删除该订单？", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (deleDialog != null) {
										deleDialog.dismiss();
									}
									// Deletion is sent as a status change; the row is not removed
									// here, and mList changes only through the refresh listeners.
									changeStatus(orderInfo.getOrderId(), OrderDetails.ORDER_CHANGE_STATUS_DELE);

								}
							});
					break;

				case Config.ORDER_STATUS_CANCEL_FLAG:// 已取消

					deleDialog = RemindDialog.showRemindDialog(context,
							"确定要删除该订单？", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (deleDialog != null) {
										deleDialog.dismiss();
									}
									changeStatus(orderInfo.getOrderId(), OrderDetails.ORDER_CHANGE_STATUS_DELE);

								}
							});
					break;

				case Config.ORDER_STATUS_PAY_FLAG:// 待付款

					deleDialog = RemindDialog.showRemindDialog(context,
							"确定要取消该订单？", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (deleDialog != null) {
										deleDialog.dismiss();
									}
									// Orders awaiting payment are cancelled, not deleted, so the
									// cancel flag is sent.
									changeStatus(orderInfo.getOrderId(), OrderDetails.ORDER_CHANGE_STATUS_CANCEL);

								}
							});
					break;

				}
			}
		});

		// btn2 carries the forward action: confirm receipt for REC and SEND, and opening the
		// payment screen for PAY.
		info.btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final OrderInfo orderInfo = mList.get(position);
				Log.i("status", orderInfo.getStatus() + "");
				switch (orderInfo.getStatus()) {
				case Config.ORDER_STATUS_REC_FLAG:// 待收货

					recDialog = RemindDialog.showRemindDialog(context,
							"确定已收到商品", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (recDialog != null) {
										recDialog.dismiss();
										changeStatus(orderInfo.getOrderId(),
												OrderDetails.ORDER_CHANGE_STATUS_RECE);
									}

								}
							});

					break;

				case Config.ORDER_STATUS_SEND_FLAG:

					recDialog = RemindDialog.showRemindDialog(context,
							"确定已收到商品", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (recDialog != null) {
										recDialog.dismiss();
										changeStatus(orderInfo.getOrderId(),
												OrderDetails.ORDER_CHANGE_STATUS_RECE);
									}

								}
							});
					break;

				case Config.ORDER_STATUS_FINISH_FLAG:// 已完成

					deleDialog = RemindDialog.showRemindDialog(context,
							"确定要删除该订单？", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (deleDialog != null) {
										deleDialog.dismiss();
									}
									changeStatus(orderInfo.getOrderId(), OrderDetails.ORDER_CHANGE_STATUS_DELE);

								}
							});
					break;

				case Config.ORDER_STATUS_PAY_FLAG:// 待付款
					Intent intent = new Intent(context, PayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("orderInfo", orderInfo);
					intent.putExtras(bundle);
					context.startActivity(intent);
					break;

				}
			}
		});
		// Tapping any goods line opens the details of the whole order; the inner curPosition is
		// ignored and the outer position is used.
		info.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int curPosition, long id) {
				Intent intent = new Intent(context, OrderDetails.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderInfo", mList.get(position));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Posts the order id and the requested status flag as query parameters, with the flag turned
	 * into text by + "". A progress indicator is shown before the request and dismissed on both
	 * success and failure. Example: confirming receipt of order A sends orderId=A and
	 * status=ORDER_CHANGE_STATUS_RECE.
	 */
	private void changeStatus(final String orderId, final int flag) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("orderId", orderId);
		params.addQueryStringParameter("status", flag + "");
		showProgress(context);
		HttpUtil.getInstance(context).post(
				"http://app.community.example:8080/community/app/ChangeOrderStatus",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("修改订单状态", responseInfo.result);
						AppCallBack instance = AppCallBack.getInstance();
						// Only a result that isSuccess accepts triggers refreshes; any of the
						// three list listeners may be unregistered, hence the null checks.
						if (isSuccess(responseInfo.result)) {
							if (instance.orderListRefreshListener != null) {
								instance.orderListRefreshListener.listRefresh();
							}

							if (instance.orderPayListRefreshListener != null) {
								instance.orderPayListRefreshListener
										.listRefresh();
							}

							if (instance.orderRecListRefreshListener != null) {
								instance.orderRecListRefreshListener
										.listRefresh();
							}

						}
						// The server result is toasted whether or not it succeeded.
						httpToast(responseInfo.result);
						dismissTheProgress();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure nothing is refreshed or toasted; only the progress indicator
						// is closed.
						dismissTheProgress();
					}
				});
	}

	/**
	 * View holder cached in each row's tag, so findViewById runs once per inflated row.
	 */
	class Info {
		TextView name;
		TextView status;
		TextView total;
		TextView price;
		Button btn1;
		Button btn2;
		NoScrollListView listView;
		LinearLayout shopOrderLinear;
	}

}
