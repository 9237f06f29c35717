/*
 * Shop management screen with a single apply button that opens ApplyBusiness.
 */
package com.community.cpstream.community.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ShopManager extends BaseActivity{
    @ViewInject(R.id.apply)
    private  Button apply;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_manager);
        setTitleText("商铺管理");
    }
    @OnClick(R.id.apply)
    public void onClick(View view) {
        // Starts ApplyBusiness with null as the third argument and leaves this screen open.
        startActivity(this, ApplyBusiness.class,null);
    }
}
