/*
 * Lists businesses for one public-service category and lets the user call a business from its row.
 * onCreate reads sortId and sortName from the intent, uses the name as the title and loads the
 * list. A pull refresh reloads it with the same sortId. The inner ServiceAdapter reads the
 * activity's list field directly, so getList replaces that field and then calls
 * notifyDataSetChanged instead of handing data to the adapter.
 */
package com.community.cpstream.community.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.BusinessInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class PublicService extends BaseActivity implements XListView.IXListViewListener {

	@ViewInject(R.id.publicListView)
	private XListView xListView;
	/**
	 * Shared with ServiceAdapter. Each successful load replaces it with a new list; nothing is
	 * appended.
	 */
	private List<BusinessInfo> list = new ArrayList<BusinessInfo>();
	private ServiceAdapter serviceAdapter = null;
	/**
	 * Kept so that onRefresh can repeat the request for the same category.
	 */
	private String sortId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_service);
		Intent intent = getIntent();
		sortId = intent.getStringExtra("sortId");
		String sortName = intent.getStringExtra("sortName");
		setTitleText(sortName);
		
		serviceAdapter = new ServiceAdapter();
		xListView.setAdapter(serviceAdapter);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		getList(sortId);
	}
	
	private void getList(String sortId) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sortId", sortId);
		params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
		
		HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/PublicServiceList", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				logMsg("公共服务商家列表", responseInfo.result);
				if (isSuccess(responseInfo.result)) {
					JSONObject jsonO = JSON.parseObject(responseInfo.result);
					JSONArray jsonA = jsonO.getJSONArray("data");
					
					// Reassigning the field is enough, because the adapter reads this field each
					// time, not a copy of it.
					list = JSON.parseArray(jsonA.toString(), BusinessInfo.class);
				}else {
					httpToast(responseInfo.result);
				}
				// Called on both branches. After a failed reply the old rows are simply redrawn.
				serviceAdapter.notifyDataSetChanged();
				xListView.stopRefresh();
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				xListView.stopRefresh();
				toastMsg("请检查网络连接");
			}
		});
	}
	
	@Override
	public void onRefresh() {
		getList(sortId);
	}

	@Override
	public void onLoadMore() {
		
	}
	
	private class ServiceAdapter extends BaseAdapter {

		class Info {
			TextView name;
			TextView address;
			TextView distance;
			ImageView phone;
		}
		
		@Override
		public int getCount() {
			// A null field counts as an empty list.
			return list != null ? list.size() : 0;
		}

		@Override
		public BusinessInfo getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; nothing in this file uses item ids.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are reused. A holder with the four views is built once for each newly inflated
			// row and stored as its tag, so later binds skip findViewById.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_public_service, null);
				Info info = new Info();
				info.name = (TextView) convertView.findViewById(R.id.psName);
				info.address = (TextView) convertView.findViewById(R.id.psAddress);
				info.distance = (TextView) convertView.findViewById(R.id.psDistance);
				info.phone = (ImageView) convertView.findViewById(R.id.psPhone);
				convertView.setTag(info);
			}
			Info info = (Info) convertView.getTag();
			BusinessInfo businessInfo = list.get(position);
			info.name.setText(businessInfo.getName());
			info.address.setText(businessInfo.getAddress());
			info.distance.setText(businessInfo.getDistance()+"km");
			
			// The listener is replaced on every bind, so a recycled row always dials the business
			// now at its position, not one it showed earlier.
			info.phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The number is read from the list when the icon is tapped, not when the row
					// was bound. ACTION_CALL places the call directly instead of opening the
					// dialer.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + list.get(position).getTell()));
					// startActivity can throw, for example ActivityNotFoundException when nothing
					// handles the intent or SecurityException without the call permission. The
					// catch keeps such a tap from crashing the screen.
					try {
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}
	}
}
