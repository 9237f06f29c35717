/*
 * Hosts a two-page pager of neighbourhood status and activity lists kept in step with a radio
 * group, plus a title-bar menu for publishing and links to the user's own posts. The radio group
 * drives the pager through onCheckedChanged, and the pager drives the radio group back through
 * onPageSelected, so the radio buttons' child order must match the fragment order: status at index
 * 0, activity at index 1. The right-title click shows a popup built in initPopupWindow. Its
 * buttons start the create screens for a result, and onActivityResult marks the matching list for
 * reload and switches to its page.
 */
package com.community.cpstream.community.im.acticity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.adapter.ViewPagerAdapter;
import com.community.cpstream.community.im.fragment.ActvitiyFragment;
import com.community.cpstream.community.im.fragment.StatusFragment;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人空间：邻里动态和邻里活动两页，可发布动态、活动，查看我的动态、我的活动
 */
public class PersonalSpace extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    @ViewInject(R.id.spaceMyStatus)
    private TextView spaceMyStatus;
    @ViewInject(R.id.spaceMyActivity)
    private TextView spaceMyActivity;
    @ViewInject(R.id.spaceGroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.spacePager)
    private ViewPager viewPager;

    /** 发布菜单弹出框 */
    private PopupWindow popupWindow = null;

    /**
     * Request codes that tie each create screen's result back to the list it should refresh; they
     * only need to differ from each other and from any other request code this activity uses.
     */
    private final int STATUS_REQUEST_CODE = 70;
    private final int ACTIVITY_REQUEST_CODE = 71;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_space);
        setTitleText("个人空间");
        setRightImg(R.mipmap.add);
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only on a later click, by which time initPopupWindow, called at the end of
                // this same onCreate, has created popupWindow.
                popupWindow.showAsDropDown(v);
            }
        });
        initData();
        initPopupWindow();
    }

    @Override
    public void initData() {
        radioGroup.setOnCheckedChangeListener(this);
        viewPager.setOnPageChangeListener(this);

        // The index order of this list defines the page numbers used by onCheckedChanged,
        // onPageSelected and onActivityResult. Because the fragments come from getInstance, the
        // static single instances are reused rather than new ones being made for each visit.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(StatusFragment.getInstance());
        fragmentList.add(ActvitiyFragment.getInstance());
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragmentList));
        viewPager.setCurrentItem(0);
    }

    public void initPopupWindow() {
        View contentView = getLayoutInflater().inflate(R.layout.pop_space_add, null);
        Button status = (Button) contentView.findViewById(R.id.createStatus);
        Button activity = (Button) contentView.findViewById(R.id.createActivity);
        status.setText("发布动态");
        activity.setText("发布活动");

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable, with a background drawable set and outside touches allowed, lets a tap
        // outside the popup or a back press dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        popupWindow.setOutsideTouchable(true);

        status.setOnClickListener(popupItemClickListener);
        activity.setOnClickListener(popupItemClickListener);
    }

    View.OnClickListener popupItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The menu is closed before launching, so it is not still showing when the user comes
            // back from the create screen.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            switch (view.getId()) {
                case R.id.createStatus://发布动态
                    startActivityForResult(new Intent(PersonalSpace.this, CreateStatus.class), STATUS_REQUEST_CODE);
                    break;
                case R.id.createActivity://发布活动
                    startActivityForResult(new Intent(PersonalSpace.this, CreateActivtiy.class), ACTIVITY_REQUEST_CODE);
                    break;
            }
        }
    };

    @OnClick({R.id.spaceMyStatus, R.id.spaceMyActivity})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.spaceMyStatus://我的动态
                // Opens the user's own list with no extras bundle; unlike the create screens, no
                // result is awaited.
                startActivity(this, MyStatus.class, null);
                break;
            case R.id.spaceMyActivity://我的活动
                startActivity(this, MyActivtiy.class, null);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.spaceRadioStatus:
                viewPager.setCurrentItem(0);
                break;
            case R.id.spaceRadioActivity:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Relies on the radio group's children being exactly the radio buttons in page order;
        // getChildAt(1) must be the activity button. Checking it fires onCheckedChanged, which
        // asks the pager for the page it already shows.
        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(position);
        radioButton.setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 发布成功后回到这里时刷新对应的列表（两个列表在 onResume 里按 isRefresh 刷新）
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts as a successful post; a cancelled create screen leaves both lists
        // and the current page untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == STATUS_REQUEST_CODE) {
                StatusFragment.isRefresh = true;
                // Switching to page 0 also checks the matching radio button through
                // onPageSelected, so the list that just got a new post is the one shown.
                viewPager.setCurrentItem(0);
            } else if (requestCode == ACTIVITY_REQUEST_CODE) {
                ActvitiyFragment.isRefresh = true;
                viewPager.setCurrentItem(1);
            }
        }
    }
}
