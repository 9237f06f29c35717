/*
 * Shows the "my status" screen, whose title-bar right text "发布动态" launches CreateStatus for a
 * result.
 */
package com.community.cpstream.community.im.acticity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;

/**
 * <p> 我的动态
 */
public class MyStatus extends BaseActivity {


    /**
     * Request code sent with the CreateStatus launch, so that a returned result can be matched to
     * it.
     */
    private int STATUS_REQUEST_CODE = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_status);
        setTitleText("我的动态");
        setRightText("发布动态");
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyStatus.this, CreateStatus.class);
                // Launched for a result, so CreateStatus can report back under
                // STATUS_REQUEST_CODE.
                startActivityForResult(intent,STATUS_REQUEST_CODE);
            }
        });
    }
}
