/*
 * Shows an activity's HTML introduction in a WebView and sets the title bar's right-hand action
 * from the Intent extras. It needs an extras bundle holding an int "type" and a serialized
 * ActivityInfo under "activitiesInfo".
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.im.acticity.EnterActivity;
import com.community.cpstream.community.im.bean.ActivityInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 活动详情页面
 */
public class NewActivityDetails extends BaseActivity {

    @ViewInject(R.id.newActiWebView)
    private WebView webView;

    private ActivityInfo activityInfo = null;
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_details);
        type = getIntent().getExtras().getInt("type");
        activityInfo = (ActivityInfo) getIntent().getSerializableExtra("activitiesInfo");
        setTitleText(activityInfo.getTitle());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // The introduction is loaded as an HTML string, with JavaScript enabled, rather than
        // fetched from a URL.
        webView.loadData(activityInfo.getIntroduction(), "text/html; charset=UTF-8", null);
        // Type 0, as sent from the activity list, offers sign-up only when the status is not "0",
        // which is shown as ended. Any other type shows the already-registered label with no
        // action.
        if(type==0) {
            if (activityInfo.getStatus().equals("0")) {
                setRightText("已结束");
                setRightClick(null);
            } else {
                setRightText("报名");
                setRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("activityInfo", activityInfo);
                        // EnterActivity receives the ActivityInfo under the key "activityInfo",
                        // together with type 1.
                        bundle.putInt("type", 1);
                        startActivity(NewActivityDetails.this, EnterActivity.class, bundle);
                    }
                });
            }
        }else{
            setRightText("已报名");
            setRightClick(null);
        }
    }
}
