/*
 * Order hub screen with two buttons, one for the shop order list and one for the service order
 * list. Each list is started with a null bundle, so neither receives a filter from here.
 */
package com.community.cpstream.community.personal;

import android.os.Bundle;
import android.view.View;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.activity.ServiceOrderList;
import com.community.cpstream.community.activity.ShopOrderList;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class OrderActivity extends BaseActivity {

    /**
     * Public filter codes 0 to 3 for all, unpaid, not-received and not-commented orders. onClick
     * here passes none of them.
     */
    public static final int ORDER_ALL_FLAG=0;
    public static final int ORDER_NOT_PAY_FLAG=1;
    public static final int ORDER_NOT_REC_FLAG=2;
    public static final int ORDER_NOT_COMMENT_FLAG=3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        setTitleText("我的订单");
    }
    @OnClick({R.id.shopOrder,R.id.serviceOrder}) public void onClick(View view){
        Bundle bundle=null;
        switch (view.getId()) {
            case R.id.shopOrder://商品订单
                startActivity(this,ShopOrderList.class,bundle);
                break;
            case R.id.serviceOrder://服务订单
                startActivity(this,ServiceOrderList.class,bundle);
                break;
        }
    }
}
