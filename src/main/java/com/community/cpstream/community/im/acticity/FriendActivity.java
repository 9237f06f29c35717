/*
 * Hosts the messaging home screen: a three-page ViewPager of message, friend and group fragments
 * kept in step with a RadioGroup, a drop-down menu for creating groups, and shortcuts to personal
 * space and user search. The radio listener moves the pager and onPageSelected checks the radio
 * button at the same index, so each control follows the other. initPopupWindow builds the menu
 * once in onCreate; its item listener either opens a name-entry dialog that leads to
 * createFriendGroup or starts CreateGroup. Two back presses within three seconds end the whole
 * process.
 */
package com.community.cpstream.community.im.acticity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.adapter.ViewPagerAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.callback.AppCallBack;
import com.community.cpstream.community.im.fragment.FriendFragment;
import com.community.cpstream.community.im.fragment.GroupFragment;
import com.community.cpstream.community.im.fragment.MessageFragment;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.RemindDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:    好友界面
 */
public class FriendActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener {
    @ViewInject(R.id.space)
    private TextView space;
    @ViewInject(R.id.searchUser)
    private ImageView searchUser;
    @ViewInject(R.id.friendGroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.friendAdd)
    private ImageView friendAdd;
    @ViewInject(R.id.friendPager)
    private ViewPager viewPager;

    /**
     * Each fragment comes from its getInstance factory; the order they are added to the list fixes
     * page indices 0, 1 and 2 used by onCheckedChanged.
     */
    private MessageFragment messageFragment = null;
    private FriendFragment friendFragment = null;
    private GroupFragment groupFragment = null;
    private FragmentManager fm;

    /** 创建菜单弹出框 */
    private PopupWindow popupWindow = null;
    /** 创建好友分组的弹出框 */
    private Dialog groupDialog = null;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show the toast.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);
        hideTitleBar();

        initData();
        initPopupWindow();
    }

    @Override
    public void initData() {
        // Both listeners are registered here so that later radio checks move the pager and page
        // swipes check the matching radio button.
        radioGroup.setOnCheckedChangeListener(this);
        viewPager.setOnPageChangeListener(this);

        fm = getSupportFragmentManager();
        messageFragment = MessageFragment.getInstance();
        friendFragment = FriendFragment.getInstance();
        groupFragment = GroupFragment.getInstance();

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(messageFragment);
        fragmentList.add(friendFragment);
        fragmentList.add(groupFragment);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(),fragmentList);
        viewPager.setAdapter(adapter);

        // Index 1 is the friend fragment, so the screen opens on the friends page.
        viewPager.setCurrentItem(1);
    }

    public void initPopupWindow(){
        View contentView = getLayoutInflater().inflate(R.layout.pop_space_add, null);
        Button status = (Button) contentView.findViewById(R.id.createStatus);
        Button activity = (Button) contentView.findViewById(R.id.createActivity);

        status.setText("创建分组");
        // With this button gone, only the create-group item is reachable from the menu, and the
        // createStatus branch of popupItemClickListener runs only if the button is shown again.
        status.setVisibility(View.GONE);
        activity.setText("创建群组");

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with focusable and outside-touchable lets a touch outside
        // the popup close it.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);

        status.setOnClickListener(popupItemClickListener);
        activity.setOnClickListener(popupItemClickListener);
    }

    /**
     * 创建好友分组
     * @param groupName         分组名称
     */
    private void createFriendGroup(String groupName){
        RequestParams params = new RequestParams();
        // The group name is sent under "name" together with the current user's id.
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("name", groupName);

        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/im/createFriendGroup",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        logMsg("创建好友分组",responseInfo.result);

                        if(isSuccess(responseInfo.result)){
                            // Other screens learn of the new group through this shared callback;
                            // the listener must be set before a success reply arrives, since it is
                            // dereferenced directly.
                            AppCallBack.getInstance().createFriendGroupListener.groupRefresh();
                        }

                        showDefaulProgress(FriendActivity.this);
                        dismissTheProgress();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }

    /**
     * The xUtils OnClick annotation binds these three view ids to this method.
     */
    @OnClick({R.id.space,R.id.searchUser,R.id.friendAdd})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.space://个人空间
                startActivity(this,PersonalSpace.class,null);
                break;
            case R.id.searchUser://搜索用户
                startActivity(this,AddFriendActivity.class,null);
                break;
            case R.id.friendAdd://弹出创建框
                // The menu drops down anchored below the add icon that was clicked.
                popupWindow.showAsDropDown(view);
                break;
        }
    }

    /**
     * Shared by both menu buttons; the popup is dismissed first so it does not stay over the
     * dialog or the next screen.
     */
    View.OnClickListener popupItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(popupWindow != null && popupWindow.isShowing()){
                popupWindow.dismiss();
            }

            switch (view.getId()) {
                case R.id.createStatus://创建好友分组
                    // The dialog listener handles every button in the dialog; only the ok button
                    // with non-empty text leads to a request.
                    groupDialog = RemindDialog.showEditDialog(FriendActivity.this,"请输入分组名称", 15, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()){
                                case R.id.dialog_input_ok:
                                    String groupName = RemindDialog.getEditText();
                                    if(!TextUtils.isEmpty(groupName)){
                                        createFriendGroup(RemindDialog.getEditText());
                                    }
                                    break;
                            }

                            // Runs after any dialog button, so both ok and cancel close the
                            // dialog, and an ok with empty text closes it without a request.
                            groupDialog.dismiss();
                        }
                    });
                    break;
                case R.id.createActivity://创建群组
                    startActivity(FriendActivity.this,CreateGroup.class,null);
                    break;
            }
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each radio id maps to the page index of its fragment in the list built by initData.
        switch (checkedId){
            case R.id.radioMsg:
                viewPager.setCurrentItem(0);
                break;
            case R.id.radioFriend:
                viewPager.setCurrentItem(1);
                break;
            case R.id.radioGroup:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Relies on the radio buttons being the group's direct children in the same order as the
        // pages; a non-RadioButton child at that index would make this cast throw.
        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(position);
        radioButton.setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;

        // Example: presses at 10000 ms and 12000 ms differ by 2000, which is not over 3000, so the
        // activity finishes and System.exit ends the process; a press at 14000 after 10000 differs
        // by 4000, so the toast shows again and exitTime is reset.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            if(System.currentTimeMillis() - exitTime > 3000){
                Toast.makeText(getApplicationContext(),"再按一次退出程序",Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else{
                finish();
                System.exit(0);
            }
            // Returning true consumes the back key, so the default handling does not also finish
            // the activity.
            flag = true;
        }else{
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
