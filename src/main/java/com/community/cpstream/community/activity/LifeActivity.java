/*
 * Shows the life-service categories in a grid: initData attaches an empty adapter, then getList
 * posts the user id to the HouseKeeper service and replaces the adapter's data with the parsed
 * ServiceInfo list. Tapping a cell opens BusinessList with that service and type 1. A server error
 * is shown through httpToast and a network failure as a toast, and the progress dialog is
 * dismissed in every case.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.LifeAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.ServiceInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class LifeActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	@ViewInject(R.id.lifeGrid)
	private GridView gridView;
	private LifeAdapter lifeAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life);
		setTitleText("生活管家");
		initData();
		getList();
	}
	/**
	 * 控件相关
	 */
	@Override
	public void initData() {
		// Starts empty so the grid can be shown before the request returns; getList fills it later
		// through updateData.
		List<ServiceInfo> list=new ArrayList<ServiceInfo>();
		lifeAdapter=new LifeAdapter(this,list);
		gridView.setAdapter(lifeAdapter);
		gridView.setOnItemClickListener(this);
	}
	/**
	 * 数据相关
	 */
	public void getList(){
		RequestParams params=new RequestParams();
		// The user id is sent as a query parameter even though the request is a POST.
		params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
		showDefaulProgress(this);
		HttpUtil.getInstance(this).post("http://app.service.example:8080/community/app/HouseKeeper", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				logMsg("生活管家列表", responseInfo.result);
				if(isSuccess(responseInfo.result)){
					// Parses the data array into ServiceInfo objects and swaps them into the
					// adapter.
					List<ServiceInfo> list=JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("data").toString(),ServiceInfo.class);
					lifeAdapter.updateData(list);
				}else{
					httpToast(responseInfo.result);
				}
				dismissTheProgress();
			}
			
			@Override
			public void onFailure(HttpException e, String msg) {
				dismissTheProgress();
				toastMsg("请检查网络连接");
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ServiceInfo serviceInfo=(ServiceInfo) parent.getAdapter().getItem(position);
		Bundle bundle=new Bundle();
		// Type 1 tells BusinessList that the list was opened from this screen's services.
		bundle.putInt("type", 1);
		bundle.putSerializable("serviceInfo", serviceInfo);
		startActivity(this, BusinessList.class, bundle);
	}
}
