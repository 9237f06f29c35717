/*
 * Shows a grid of property-service entries fetched from the server and opens a screen that depends
 * on which cell is tapped. initData reads the "owner" extra and sets up an empty adapter. getList
 * then posts the user id and fills the adapter from the reply's "data" array while a progress
 * dialog is shown. Cells 0, 3, 4 and 5 go through startIfOwner, which opens the target only when
 * owner is non-zero and otherwise offers a route to MyCommunity. Cells 1 and 2 open for any user.
 */
package com.community.cpstream.community.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.PropertyAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.ServiceInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.personal.MyCommunity;
import com.community.cpstream.community.view.RemindDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class PropertyActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.propertyGrid)
	private GridView gridView;
	private PropertyAdapter propertyAdapter;
	/**
	 * Kept in a field so the dialog's own click listener can dismiss it.
	 */
	private Dialog dialog = null;
	/**
	 * 0 means the user is not a verified owner. Any other value unlocks the owner-only screens.
	 */
	private int owner = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property);
		setTitleText("物业管家");
		initData();
		getList();
	}
	
	@Override
	public void initData() {
		// getExtras returns null when the intent has no extras, so every caller must start this
		// screen with a bundle. A missing "owner" key reads as 0.
		Bundle bundle = getIntent().getExtras();
		owner = bundle.getInt("owner");
		
		List<ServiceInfo> list = new ArrayList<ServiceInfo>();
		propertyAdapter = new PropertyAdapter(this, list);
		gridView.setAdapter(propertyAdapter);
		
		gridView.setOnItemClickListener(this);
	}
	
	public void getList() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
		
		showDefaulProgress(this);
		HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/RropertyKeeper", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				logMsg("物业管家列表", responseInfo.result);
				if (isSuccess(responseInfo.result)) {
					JSONObject jsonO = JSON.parseObject(responseInfo.result);
					JSONArray jsonA = jsonO.getJSONArray("data");
					
					List<ServiceInfo> list = JSON.parseArray(jsonA.toString(), ServiceInfo.class);
					propertyAdapter.updateData(list);
				}else {
					httpToast(responseInfo.result);
				}
				// Dismissed after either branch so the dialog never outlives a reply.
				dismissTheProgress();
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				dismissTheProgress();
				// Network failures also dismiss the dialog and leave the grid as it was.
				toastMsg("请检查网络连接");
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The screen to open depends only on the cell index, not on the ServiceInfo shown in that
		// cell. Indexes above 5 do nothing.
		switch (position) {
		case 0: // 缴费
			startIfOwner(PaymentActivity.class);
			break;
		case 1:
			startActivity(this, RelationActivity.class, null);
			break;
		case 2:
			startActivity(this, BulletinActivity.class, null);
			break;
		case 3:
			startIfOwner(ExpressActivity.class);
			break;
		case 4: // 管理处私信
			startIfOwner(Privateletter.class);
			break;
		case 5: // 访客通    VistorPass
			startIfOwner(VistorPass.class);
			break;
		}
	}

	// 是否为业主
	private void startIfOwner(Class target) {
		// Example: with owner 0, tapping cell 0 shows the reminder instead of opening
		// PaymentActivity. The OK button then opens MyCommunity, and any other button only closes
		// the dialog.
		if (owner == 0) {
			dialog = RemindDialog.showRemindDialog(this, "请先认证业主身份!", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissed before checking the button id, so the dialog closes whichever
					// button was pressed.
					dialog.dismiss();
					switch (v.getId()) {
					case R.id.remindOk: // 确定
						startActivity(PropertyActivity.this, MyCommunity.class, null);
						break;
					default:
						break;
					}
				}
			});
		}else {
			startActivity(this, target, null);
		}
	}
}
