/*
 * Shows the logged-in user's service orders in a pull-to-refresh list and opens an order's details
 * when it is tapped. onCreate wires the adapter and listeners in initData before getList sends the
 * first request, because the callback writes into that adapter and those list indicators. getList
 * is the only loader: pull-to-refresh and load-more both call it. Each successful response
 * replaces the whole list, and load-more is enabled once 15 or more orders arrive.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.ServiceOrderAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.ServiceOrderInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.personal.ServiceOrderDetails;
import com.community.cpstream.community.view.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/** 
 * @ClassName: ServiceOrderList 
 * @Description: 服务订单列表
 */
public class ServiceOrderList extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
	@ViewInject(R.id.soListview)
	private XListView soListview;
	private ServiceOrderAdapter serviceOrderAdapter = null;
	/**
	 * Starts empty so the adapter has a list at creation. getList later replaces this reference
	 * with the parsed response.
	 */
	private List<ServiceOrderInfo> list = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_order);
		setTitleText("服务订单");
		initData();
		getList();
	}

	@Override
	public void initData() {
		serviceOrderAdapter = new ServiceOrderAdapter(ServiceOrderList.this, list);
		soListview.setAdapter(serviceOrderAdapter);
		// Load-more stays off until a response holds at least 15 orders.
		soListview.setPullLoadEnable(false);
		soListview.setPullRefreshEnable(true);
		soListview.setOnItemClickListener(this);
		soListview.setXListViewListener(this);
	}

	private void getList(){
		RequestParams params = new RequestParams();
		// The only request parameter is the logged-in user's id, taken from the application
		// singleton.
		params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
		showDefaulProgress(ServiceOrderList.this);
		HttpUtil.getInstance(ServiceOrderList.this).post("http://api.example:8080/community/app/serviceOrder", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				logMsg("服务订单", responseInfo.result);
				if(isSuccess(responseInfo.result)){
					Log.e("data", JSON.parseObject(responseInfo.result).getJSONArray("data").toString());
					// Replaces the list with the objects parsed from the response's data array.
					// The adapter receives the new list through updateData below.
					list = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("data").toString(), ServiceOrderInfo.class);
					// Example: 15 orders turn pull-to-load on. With 14, the setting is left as it
					// was.
					if(list.size()>=15){
						soListview.setPullLoadEnable(true);
					}
					serviceOrderAdapter.updateData(list);
				}
				// Runs after both a success body and a non-success body, so the progress dialog
				// and both list indicators are cleared either way.
				dismissTheProgress();
				soListview.stopRefresh();
				soListview.stopLoadMore();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissTheProgress();
				soListview.stopRefresh();
				soListview.stopLoadMore();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// Reads the tapped row's order from the list's own adapter. Its id goes to the details
		// screen under the key orderId.
		bundle.putSerializable("orderId", ((ServiceOrderInfo)parent.getAdapter().getItem(position)).getOrderId());
		startActivity(this, ServiceOrderDetails.class, bundle);
	}

	@Override
	public void onRefresh() {
		getList();
	}

	@Override
	public void onLoadMore() {
		// Sends the same request as a refresh does.
		getList();
	}
}
