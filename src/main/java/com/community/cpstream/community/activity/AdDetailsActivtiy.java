package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.community.cpstream.community.R;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 广告详情：标题栏显示广告标题，内容是网址时打开该网页，否则按 HTML 显示
 */
public class AdDetailsActivtiy extends BaseActivity {

    /**
     * Bound through the xUtils ViewInject annotation to the webView id of the layout set in
     * onCreate.
     */
    @ViewInject(R.id.webView)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_content);
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        setTitleText(TextUtils.isEmpty(title) ? "广告详情" : title);

        webView.setWebViewClient(new WebViewClient()); // 链接在本页内打开
        if (content != null && (content.startsWith("http://") || content.startsWith("https://"))) {
            webView.loadUrl(content);
        } else {
            // A null base URL leaves relative links in the HTML with nothing to resolve against.
            // Null content becomes an empty string before it is loaded.
            webView.loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "utf-8", null);
        }
    }
}
