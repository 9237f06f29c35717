/*
 * Shows the user's shopping orders as four fragments in a ViewPager: all, not paid, not received
 * and not commented, in that order. A radio group acts as the tab bar, and the two are kept in
 * sync both ways. Picking a tab moves the pager, and swiping the pager checks the matching radio
 * button.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.ViewPagerAdapter;
import com.community.cpstream.community.fragment.NotCommentOrder;
import com.community.cpstream.community.fragment.NotPayOrder;
import com.community.cpstream.community.fragment.NotReceiveOrder;
import com.community.cpstream.community.fragment.ShopOrderFragment;
import com.community.cpstream.community.personal.OrderActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ShopOrderList extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    @ViewInject(R.id.orderGroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.shopOrderPager)
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order);
        setTitleText("购物订单");
        initData();
    }

    @Override
    public void initData() {

        ShopOrderFragment shopOrderFragment = ShopOrderFragment.getInstance();
        NotPayOrder notPayOrder = NotPayOrder.getInstance();
        NotReceiveOrder notReceiveOrder = NotReceiveOrder.getInstance();
        NotCommentOrder notCommentOrder = NotCommentOrder.getInstance();
        List<Fragment> list = new ArrayList<>();
        list.add(shopOrderFragment);
        list.add(notPayOrder);
        list.add(notReceiveOrder);
        list.add(notCommentOrder);


        // The fragment list order fixes the page indexes that the tab handler and onPageSelected
        // rely on.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        radioGroup.setOnCheckedChangeListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (checkedId){
            case R.id.orderAll:
                // The OrderActivity flag constants are used directly as page indexes, so each must
                // equal the position of its fragment in the list above.
                viewPager.setCurrentItem(OrderActivity.ORDER_ALL_FLAG);
                break;
            case R.id.orderNotPay:
                viewPager.setCurrentItem(OrderActivity.ORDER_NOT_PAY_FLAG);
                break;
            case R.id.orderNotRec:
                viewPager.setCurrentItem(OrderActivity.ORDER_NOT_REC_FLAG);
                break;
            case R.id.orderNotComm:
                viewPager.setCurrentItem(OrderActivity.ORDER_NOT_COMMENT_FLAG);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Assumes the radio group's children are exactly the four buttons in page order. Checking one
     * fires onCheckedChanged, which selects the page that is already shown.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton)radioGroup.getChildAt(position)).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
