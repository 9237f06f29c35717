/*
 * Screen that fetches HTML content from the server and shows it in a WebView. onCreate sets the
 * wrapped layout and title, then getContent issues a GET. A reply whose status matches has its
 * data.content string loaded into the WebView. A non-matching reply or a failed request leaves the
 * view empty.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AboutUs extends BaseActivity {
    @ViewInject(R.id.auWebView)
    private WebView webView ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about_us);
        setTitleText("关于我们");
        getContent() ;
    }

    private void getContent(){
        HttpUtil.getInstance(this).get("http://server.example:8080/community/app/aboutUs", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("关于我们",responseInfo.result);
                // isSuccess parses the reply's status field, so a reply that is not JSON fails
                // here before content is read.
                if (isSuccess(responseInfo.result)){
                JSONObject jsonObject = JSON.parseObject(responseInfo.result) ;
                String content =jsonObject.getJSONObject("data").getString("content");
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDefaultTextEncodingName("utf-8");
                // The HTML comes from the data object's content string and is loaded as UTF-8
                // text/html. JavaScript is switched on first.
                webView.loadData(content, "text/html; charset=UTF-8", null);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }
}
