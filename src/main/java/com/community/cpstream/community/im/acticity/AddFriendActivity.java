/*
 * Two-tab search screen that keeps a radio group and a view pager in step. The pager holds the
 * user-search fragment at index 0 and the group-search fragment at index 1. Checking a radio
 * button moves the pager to the matching index, and selecting a page checks the radio child at the
 * same position. initData wires all of this and is called from onCreate after setContentView.
 */
package com.community.cpstream.community.im.acticity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.adapter.ViewPagerAdapter;
import com.community.cpstream.community.im.fragment.SearchGroupFragment;
import com.community.cpstream.community.im.fragment.SearchUserFragment;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加：找人 / 找群 两个页签
 */
public class AddFriendActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    @ViewInject(R.id.addFriendRadio)
    private RadioGroup radioGroup;
    @ViewInject(R.id.addFriendPager)
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        setTitleText("添加");
        initData();
    }

    @Override
    public void initData() {
        // 顺序与 addFriendRadio 中按钮的顺序一致
        List<Fragment> list = new ArrayList<>();
        list.add(SearchUserFragment.getInstance());
        list.add(SearchGroupFragment.getInstance());

        // Fragments are hosted through the support fragment manager. The list order sets the pager
        // index each radio button jumps to.
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), list));
        // Listeners are attached only after the adapter exists, so setCurrentItem never runs
        // against an empty pager.
        radioGroup.setOnCheckedChangeListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id is ignored and leaves the pager where it is.
        switch (checkedId) {
            case R.id.addFriendUser:
                viewPager.setCurrentItem(0);
                break;
            case R.id.addFriendGroup:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Relies on child N of the group being the RadioButton for page N. Checking it fires
     * onCheckedChanged, which calls setCurrentItem with the index already shown, so the two
     * listeners do not keep triggering each other.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
