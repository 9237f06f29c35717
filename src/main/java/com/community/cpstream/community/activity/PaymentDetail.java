/*
 * Shows one bill's details, works out the amount due, and lets the user pay an unpaid bill by
 * WeChat Pay, Alipay or account balance. onCreate reads the PaymentInfo passed under
 * "paymentInfo", fills the labels and adds the penalty and the bill total into price. The radio
 * group sets FLAG, and the pay button uses FLAG to pick the payment path. Each success path sets
 * PaymentActivity.ISREFRESH and closes this screen so the bill list reloads. Failures only show a
 * message and keep the screen open.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.alipy.AlipayClass;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.PaymentInfo;
import com.community.cpstream.community.listener.AlipayListener;
import com.community.cpstream.community.listener.WxPayListener;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.CommonUtil;
import com.community.cpstream.community.util.TimeUtil;
import com.community.cpstream.community.wxpay.WxPayClass;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class PaymentDetail extends BaseActivity implements AlipayListener, WxPayListener {

	@ViewInject(R.id.id_rg)
	private RadioGroup id_rg;
	@ViewInject(R.id.id_toPay)
	private Button id_toPay;
	@ViewInject(R.id.paymentName)
	private TextView paymentName;
	@ViewInject(R.id.paymentNum)
	private TextView paymentNum;
	@ViewInject(R.id.paymentDate)
	private TextView paymentDate;
	@ViewInject(R.id.paymentPrice)
	private TextView paymentPrice;
	@ViewInject(R.id.paymentPenalty)
	private TextView paymentPenalty;
	@ViewInject(R.id.paymentCost)
	private TextView paymentCost;
	@ViewInject(R.id.id_status)
	private TextView id_status;
	private PaymentInfo paymentInfo;
	/**
	 * Payment method: 1 is WeChat, 2 is Alipay, 3 is balance. It defaults to 3, so if the user
	 * never touches the radio group, the button pays from balance.
	 */
	private int FLAG = 3;
	private String callBackUrl = "http://app.community.example:8080/community/bill_url.jsp";
	/**
	 * Amount charged, built up in onCreate. It starts at 0.0 and is only added to, so it is
	 * correct only because onCreate fills it once per instance.
	 */
	private Double price = 0.0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_detail);
		setTitleText("账单明细");
		initEvent();
		// No null check here: the activity relies on the caller supplying this extra, as
		// PaymentActivity does.
		paymentInfo = (PaymentInfo) getIntent().getSerializableExtra("paymentInfo");
		
		paymentName.setText(paymentInfo.getName());
		paymentNum.setText(paymentInfo.getNumber());
		paymentDate.setText(TimeUtil.getTime(paymentInfo.getDate()));
		paymentPrice.setText(paymentInfo.getPrice()+""); // 物业单价
		
		double penalty = paymentInfo.getPenalty(); // 滞纳金
		// Example: a penalty of 5.0 and a sum of 120.0 give a price of 125.0. With a penalty of 0
		// or less, the label shows none and price equals the sum alone.
		if (penalty > 0) {
			paymentPenalty.setText(penalty+"元");
			price += penalty;
		}else {
			paymentPenalty.setText("无");
		}
		
		paymentCost.setText(paymentInfo.getSum()+"元");
		price += paymentInfo.getSum();

		// Any status other than 0 hides the radio group and the pay button, so a bill marked paid
		// offers no way to pay again here.
		if (paymentInfo.getStatus() == 0) { // 0未缴费
			id_rg.setVisibility(View.VISIBLE);
			id_toPay.setVisibility(View.VISIBLE);
			id_status.setText("未缴费");
		}else {
			id_rg.setVisibility(View.GONE);
			id_toPay.setVisibility(View.GONE);
			id_status.setText("已缴费");
		}
	}
	
	private void initEvent() {
		id_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.createOrderWX) { // 微信
					FLAG = 1;
				}else if (checkedId == R.id.createOrderAli) { // 支付宝
					FLAG = 2;
				}else if (checkedId == R.id.createOrderYE) { // 余额支付
					FLAG = 3;
				}
			}
		});
	}
	
	@OnClick({R.id.id_toPay})
	public void onClick(View v) {
		if (FLAG == 1) { // 微信支付
			// If the WeChat check fails, this method does nothing further.
			if (CommonUtil.isInstallWxpay(this)) {
				// The shared static flag is set before the payment object is built, so the value
				// is already in place when any code reading it runs.
				CommunityApplication.wxPayFlag = 2;
				new WxPayClass(this, paymentInfo.getBillId(), "悟空·社区管家账单缴费", price, "http://app.community.example:8080/community/app/wechatBill").WxPayClass();
			}
		}else if (FLAG == 2) { // 支付宝支付
			if (CommonUtil.isInstallAlipay(this)) {
				// Passing this as the listener routes the result to alipaySuccess or alipayError
				// below.
				new AlipayClass(this, "悟空·社区管家账单缴费", paymentInfo.getBillId(), price, callBackUrl, this).pay();
			}
		}else if (FLAG == 3) { // 余额支付
			yEPay();
		}
	}
	
	/**
	 * Pays from the account balance by posting the user id and the bill id. A progress dialog
	 * covers the request and is dismissed in both callbacks.
	 */
	private void yEPay() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
		params.addQueryStringParameter("billId", paymentInfo.getBillId());

		showDefaulProgress(this);
		HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/balanceBill", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				logMsg("余额", responseInfo.result);
				dismissTheProgress();
				// The server message is shown for every reply. On success a second toast follows,
				// the list is flagged for reload and the screen closes.
				httpToast(responseInfo.result);
				
				if (isSuccess(responseInfo.result)) {
					toastMsg("缴费成功");
					PaymentActivity.ISREFRESH = true;
					finish();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				dismissTheProgress();
				toastMsg("请检查网络连接");
			}
		});
	}

	@Override
	public void alipaySuccess() {
		toastMsg("缴费成功");
		PaymentActivity.ISREFRESH = true;
		finish();
	}

	@Override
	public void alipayError() {
		toastMsg("缴费失败");
	}

	@Override
	public void wxpaySuccess() {
		toastMsg("缴费成功");
		PaymentActivity.ISREFRESH = true;
		finish();
	}

	@Override
	public void wxpayError() {
		toastMsg("缴费失败");
	}

	@Override
	public void wxpayCancle() {
		toastMsg("缴费失败");
	}

}
