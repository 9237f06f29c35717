/*
 * Shows the signed-in user's bills in a pull-to-refresh list and opens a bill's detail screen when
 * a row is tapped. getList posts the user id and the current page number, parses the reply's
 * "data" array into PaymentInfo objects and passes them to the adapter. The static ISREFRESH flag
 * starts true, so the first onResume loads the list. PaymentDetail sets the flag back to true
 * after a payment, so returning here reloads the list, and onResume clears it after each load.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.PaymentAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.PaymentInfo;
import com.community.cpstream.community.callback.AppCallBack;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class PaymentActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, AppCallBack.StopRefreshListener {

	/**
	 * Read and cleared in onResume. Other screens set it to true to ask for one reload the next
	 * time this screen resumes.
	 */
	public static boolean ISREFRESH = true;
	@ViewInject(R.id.paymentListView)
	private XListView xListView;
	private PaymentAdapter paymentAdapter = null;
	/**
	 * Holds the most recently created instance so other code can reach it statically.
	 */
	public static PaymentActivity paymentActivity;
	/**
	 * Sent as pageNo. onRefresh resets it to 1 and onLoadMore increases it.
	 */
	private int PAGE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		setTitleText("账单缴费");
        paymentActivity = this;
        initData();
	}
	
	@Override
	protected void onResume() {
        super.onResume();
        // Loading here, not only in onCreate, lets a bill's new status appear when the user comes
        // back from the detail screen after paying.
        if (ISREFRESH) {
        	getList();
    		ISREFRESH = false;
		}
	}
	
	@Override
	public void initData() {
		List<PaymentInfo> list = new ArrayList<PaymentInfo>();
		paymentAdapter = new PaymentAdapter(this, list);
		
		xListView.setAdapter(paymentAdapter);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
		xListView.setAutoRefreshing();
	}
	
	public void getList() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
		params.addQueryStringParameter("pageNo",  PAGE+"");
		
		HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/BillList", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				logMsg("账单缴费列表", responseInfo.result);
				// A reply that fails isSuccess is shown through httpToast and leaves the current
				// rows unchanged.
				if (isSuccess(responseInfo.result)) {
					JSONObject jsonO = JSON.parseObject(responseInfo.result);
					JSONArray jsonA = jsonO.getJSONArray("data");
					List<PaymentInfo> list = JSON.parseArray(jsonA.toString(), PaymentInfo.class);
					paymentAdapter.updateData(list);
				}else {
					httpToast(responseInfo.result);
				}
				// Called after both branches so the pull header stops spinning whatever the reply
				// was.
				xListView.stopRefresh();
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				// A network failure also stops the header, so the user can pull again.
				xListView.stopRefresh();
				toastMsg("请检查网络连接");
			}
		});
	}
	
	@Override
	public void onRefresh() {
		PAGE = 1;
		getList();
	}

	@Override
	public void onLoadMore() {
		PAGE++;
		getList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is ignored. The item is fetched through the list view's own adapter, so position
		// is used exactly as the list view reports it, not as a direct index into paymentAdapter.
		if (position == 0) return;
		PaymentInfo paymentInfo = (PaymentInfo) parent.getAdapter().getItem(position);
		Bundle bundle = new Bundle();
		// The whole bill is passed as a Serializable under "paymentInfo", the key that
		// PaymentDetail reads back.
		bundle.putSerializable("paymentInfo", paymentInfo);
		startActivity(this, PaymentDetail.class, bundle);
	}

	@Override
	public void stopPull() {

	}

}
