/*
 * Shows the red-packet opening layout with the base activity's title bar hidden; openHb is
 * injected here but gets no listener in this class.
 */
package com.community.cpstream.community.im.acticity;

import android.os.Bundle;
import android.widget.ImageView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * <p>打开红包
 */
public class OpenHbActivity extends BaseActivity {

    @ViewInject(R.id.openHb)
    private ImageView openHb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_hb);
        // The title bar is hidden after the layout is set, so this screen has no title row.
        hideTitleBar();
    }
}
