/*
 * Shows the points exchange rules: it fetches the rule data once when the screen opens and, on
 * success, renders the content field as HTML in the WebView. A progress dialog covers the request
 * and is dismissed on both success and failure; a network failure also shows a toast.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

public class IntegralRuleActivity extends BaseActivity {
	@ViewInject(R.id.id_wv)
	private WebView id_wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralrule);
		setTitleText("兑换规则");
		
		getJsonData();
	}
	private void getJsonData() {
		showDefaulProgress(this);
		HttpUtil.getInstance(this).get("http://app.service.example:8080/community/app/IntegralRule", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				logMsg("积分规则", responseInfo.result);
				if(isSuccess(responseInfo.result)){
					// The content is read from data.content and loaded only when it is not empty,
					// so an empty rule leaves the WebView blank.
					String integralrule=JSON.parseObject(responseInfo.result).getJSONObject("data").getString("content");
					if(!TextUtils.isEmpty(integralrule)){
						id_wv.getSettings().setJavaScriptEnabled(true);
						id_wv.getSettings().setDefaultTextEncodingName("utf-8");
						// Passing null as the encoding loads the string as plain HTML text, not
						// Base64.
						id_wv.loadData(integralrule, "text/html; charset=UTF-8", null);
					}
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
}
