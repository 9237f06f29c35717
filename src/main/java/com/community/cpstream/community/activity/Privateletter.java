/*
 * Lists the signed-in user's private messages in a pull-to-refresh list and opens the title and
 * body of a tapped message in IntroductionActivity. getList posts only the user id, so each call
 * fetches the whole list. It runs once from onCreate and again on every pull refresh. On a
 * successful reply the "data" array is parsed into LetterInfo objects and given to the adapter;
 * otherwise the server message is shown.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.LetterAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.LetterInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class Privateletter extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	@ViewInject(R.id.letterListView)
	private XListView xListView;
	private LetterAdapter letterAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_letter);
		setTitleText("管理处私信");
		initData();
		getList();
	}
	
	@Override
	public void initData() {
		List<LetterInfo> list = new ArrayList<LetterInfo>();
		letterAdapter = new LetterAdapter(this, list);
		
		xListView.setAdapter(letterAdapter);
		xListView.setOnItemClickListener(this);
		xListView.setPullRefreshEnable(true);
		// Load-more is turned off because the request carries no page number; onLoadMore is left
		// empty.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setAutoRefreshing();
	}
	
	public void getList() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
		
		HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/PersonalEmail", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				logMsg("管理处私信", responseInfo.result);
				if (isSuccess(responseInfo.result)) {
					JSONObject jsonO = JSON.parseObject(responseInfo.result);
					JSONArray jsonA = jsonO.getJSONArray("data");
					List<LetterInfo> list = JSON.parseArray(jsonA.toString(), LetterInfo.class);
					letterAdapter.updateData(list);
				}else {
					httpToast(responseInfo.result);
				}
				// Stopped after both branches of a received reply so the pull header does not keep
				// spinning.
				xListView.stopRefresh();
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// A refresh repeats the same full request; the adapter receives the new list in place of
		// the old one through updateData.
		getList();
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is ignored. The item is read through the list view's own adapter, so position
		// is used as the list view reports it.
		if (position == 0) {
			return;
		}
		LetterInfo letterInfo = (LetterInfo) parent.getAdapter().getItem(position);
		Bundle bundle = new Bundle();
		// Only the title and content strings are passed, not the LetterInfo object, so the target
		// screen needs nothing beyond these two keys.
		bundle.putString("title", letterInfo.getTitle());
		bundle.putString("content", letterInfo.getContent());
		startActivity(this, IntroductionActivity.class, bundle);
	}
	
}
