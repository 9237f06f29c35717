/*
 * Screen whose only action is its create button: a tap returns RESULT_OK to the caller with an
 * empty Intent and finishes. Nothing is read from the layout or sent anywhere.
 */
package com.community.cpstream.community.im.acticity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

public class EditHbActivity extends BaseActivity{
    @ViewInject(R.id.createHbBtn)
    private Button createHbBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_hb);
        setTitleText("发红包");
        createHbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent carries no extras, so the caller learns only that the user confirmed.
                Intent i = new Intent();
                setResult(RESULT_OK,i);
                finish();
            }
        });
    }

}
