/*
 * Renders the content extra as UTF-8 HTML in a WebView under the title from the title extra. Null
 * content shows an empty page.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.community.cpstream.community.R;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 图文介绍（商品介绍、公告、消息、私信）：标题栏显示 title，content 可为 HTML
 */
public class IntroductionActivity extends BaseActivity {

    @ViewInject(R.id.webView)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_content);
        // The title extra is passed on as is, so a missing title reaches setTitleText as null.
        setTitleText(getIntent().getStringExtra("title"));
        String content = getIntent().getStringExtra("content");
        webView.loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "utf-8", null);
    }
}
