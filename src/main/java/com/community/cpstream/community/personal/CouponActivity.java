/*
 * Shows the user's coupons on three swipeable pages, one fragment each, kept in step with a row of
 * radio buttons. initData builds the pager from the three fragments in a fixed order and registers
 * the activity as listener on both widgets. A checked button moves the pager through
 * onCheckedChanged, and a swipe checks the matching button through onPageSelected. Both directions
 * rely on the same index order: can use 0, used 1, expired 2.
 */
package com.community.cpstream.community.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.adapter.ViewPagerAdapter;
import com.community.cpstream.community.fragment.CouponFragment;
import com.community.cpstream.community.fragment.CouponFragment2;
import com.community.cpstream.community.fragment.CouponFragment3;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券：可使用、已使用、已过期三页。从创建订单进入时，点选一张可用的优惠券即带回订单。
 */
public class CouponActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    /** 优惠券列表接口 CouponList 的 status 参数 */
    public static final int COUPON_STATUS_CAN_USE = 1;   //可使用
    public static final int COUPON_STATUS_USED = -1;     //已使用
    public static final int COUPON_STATUS_EXPIRED = -2;  //已过期

    @ViewInject(R.id.couponGroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.couponPager)
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        setTitleText("优惠券");
        // Runs after setContentView so that the group and the pager from activity_coupon exist
        // when initData wires them up.
        initData();
    }

    @Override
    public void initData() {
        // 页面顺序与 couponGroup 中按钮的顺序一致
        List<Fragment> list = new ArrayList<>();
        list.add(new CouponFragment());
        list.add(new CouponFragment2());
        list.add(new CouponFragment3());
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), list));
        radioGroup.setOnCheckedChangeListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each button id to a page index; any other id leaves the pager where it is.
        switch (checkedId) {
            case R.id.couponCanUse:
                viewPager.setCurrentItem(0);
                break;
            case R.id.couponUsed:
                viewPager.setCurrentItem(1);
                break;
            case R.id.couponExpired:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Checks the button at the page's index, which assumes the buttons are the group's direct
     * children in page order. The check re-enters onCheckedChanged, whose setCurrentItem targets
     * the page already shown, so the two listeners do not loop.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
