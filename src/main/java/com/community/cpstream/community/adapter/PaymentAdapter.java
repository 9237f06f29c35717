/*
 * Shows payment records. Each row gets the date formatted by TimeUtil, the item name, the account
 * number, the amount due, any late fee and the paid status. Child views are cached in an Info
 * holder on the recycled row.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.bean.PaymentInfo;
import com.community.cpstream.community.util.TimeUtil;

import java.util.List;

/**
 * 缴费记录适配器
 * 
 */
public class PaymentAdapter extends MyBaseAdapter<PaymentInfo> {

	public PaymentAdapter(Activity context, List<PaymentInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Info info;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_payment, null);
			info = new Info();
			info.date = (TextView) convertView.findViewById(R.id.billDate);
			info.name = (TextView) convertView.findViewById(R.id.billName);
			info.num = (TextView) convertView.findViewById(R.id.billNum);
			info.cost = (TextView) convertView.findViewById(R.id.billCost);
			info.wyj = (TextView) convertView.findViewById(R.id.billWyj);
			info.status = (TextView) convertView.findViewById(R.id.id_status);
			convertView.setTag(info);
		}
		info = (Info) convertView.getTag();
		PaymentInfo p = mList.get(position);
		info.date.setText(TimeUtil.getYMDTime(p.getDate()));
		info.name.setText(p.getName());
		info.num.setText("户号："+p.getNumber());
		// Concatenating with an empty string turns the numeric sum into its default string form.
		info.cost.setText("" + p.getSum());
		double penalty = p.getPenalty();
		// Only a positive late fee is printed, e.g. 12.5 becomes "滞纳金：12.5元"; zero or a negative
		// value shows "无".
		if(penalty>0){
			info.wyj.setText("滞纳金："+penalty+"元");
		}else{
			info.wyj.setText("无");
		}
		// Status 0 means unpaid; every other value is shown as paid.
		if(p.getStatus()==0){
			info.status.setText("未缴费");
		}else {
			info.status.setText("已缴费");
		}
		return convertView;
	}

	class Info {
		TextView date, name, num, cost, wyj,status;
	}
}
