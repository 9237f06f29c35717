/*
 * Shows the "my activities" screen, whose title-bar right text "发布活动" launches CreateActivtiy for
 * a result.
 */
package com.community.cpstream.community.im.acticity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;

/**
 * <p>我的活动
 */
public class MyActivtiy extends BaseActivity {

    /**
     * Request code sent with the CreateActivtiy launch, so that a returned result can be matched
     * to it.
     */
    private int ACTIVITY_REQUEST_CODE = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiy_list);
        setTitleText("我的活动");
        setRightText("发布活动");
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyActivtiy.this, CreateActivtiy.class);
                // Launched for a result rather than with startActivity, so the new activity can
                // report back under ACTIVITY_REQUEST_CODE.
                startActivityForResult(intent,ACTIVITY_REQUEST_CODE);
            }
        });
    }
}
