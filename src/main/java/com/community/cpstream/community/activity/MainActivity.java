/*
 * Builds the four bottom tabs (home, shop, friend, my) in a TabHost, and each tab runs its own
 * activity through an Intent. The activity is registered as a JMessage event receiver from
 * onCreate until onDestroy, so onEvent can turn login-state changes into toasts. It also registers
 * with AppCallBack as the GoShopListener, so another screen can call goShop to switch to the shop
 * tab.
 */
package com.community.cpstream.community.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;

import com.community.cpstream.community.R;
import com.community.cpstream.community.callback.AppCallBack;
import com.community.cpstream.community.im.acticity.FriendActivity;

/**
 * @Description: 引导主界面,底部导航菜单
 * @package: com.community.cpstream.community.activity
 */
public class MainActivity extends TabActivity implements AppCallBack.GoShopListener
{
    protected TabHost host;

    /**
     * These tab tags are added in this order, so the shop tab is index 1 and the icon setup relies
     * on indexes 0 to 3.
     */
    public static final String TAB_HOME     = "home";
    public static final String TAB_SHOP     = "shop";
    public static final String TAB_FRIEND   = "friend";
    public static final String TAB_MY       = "my";

    private View tabWidgetView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // This registration is what delivers events to onEvent; onDestroy undoes it.
        JMessageClient.registerEventReceiver(this);
        initData();
    }

    /**
     * 初始化界面
     */
    public void initData()
    {
        AppCallBack.getInstance().setGoShopListener(this);
        //获取TabHost
        host = getTabHost();
        TabHost.TabSpec tabSpec;
        //添加界面
        tabSpec = host.newTabSpec(TAB_HOME).setIndicator(createTabIndicator("首页"))
                       .setContent(new Intent(this, HomeActivity.class));
        host.addTab(tabSpec);

        tabSpec = host.newTabSpec(TAB_SHOP).setIndicator(createTabIndicator("闪购"))
                       .setContent(new Intent(this, ShopActivity.class));
        host.addTab(tabSpec);

        tabSpec = host.newTabSpec(TAB_FRIEND).setIndicator(createTabIndicator("邻里"))
                       .setContent(new Intent(this, FriendActivity.class));
        host.addTab(tabSpec);

        tabSpec = host.newTabSpec(TAB_MY).setIndicator(createTabIndicator("我的"))
                       .setContent(new Intent(this, MyActivity.class));
        host.addTab(tabSpec);

        // The screen opens on the home tab.
        host.setCurrentTab(0);
        getResources();
        // After the widget background is set, each tab's home_item image gets its selector by
        // position, matching the addTab order.
        getTabWidgetView().setBackgroundResource(R.color.white);

        ((ImageView) getTabWidget().getChildTabViewAt(0).findViewById(R.id.home_item))
                .setBackgroundResource(R.drawable.selector_home);

        ((ImageView) getTabWidget().getChildTabViewAt(1).findViewById(R.id.home_item))
                .setBackgroundResource(R.drawable.selector_shop);

        ((ImageView) getTabWidget().getChildTabViewAt(2).findViewById(R.id.home_item))
                .setBackgroundResource(R.drawable.selector_friend);

        ((ImageView) getTabWidget().getChildTabViewAt(3).findViewById(R.id.home_item))
                .setBackgroundResource(R.drawable.selector_my);
    }


    /**
     * 获取显示底部的Widget
     * @return
     */
    public View getTabWidgetView()
    {
        // The tabs container is looked up once and then reused.
        if (tabWidgetView == null)
        {
            tabWidgetView = findViewById(android.R.id.tabs);
        }
        return tabWidgetView;
    }

    private View createTabIndicator(String text)
    {
        LayoutInflater inflater = ( LayoutInflater ) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root gives a detached view that the TabHost attaches as the
        // indicator.
        return inflater.inflate(R.layout.item_home_navigation, null);
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering before super.onDestroy stops events reaching the activity while it is
        // being destroyed.
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
    }

    public void onEvent(LoginStateChangeEvent event)
    {
        LoginStateChangeEvent.Reason reason = event.getReason();
        event.getMyInfo();
        // Every reason only shows a toast and returns; the screen stays open and no logout or
        // navigation happens here.
        switch (reason)
        {
            case user_password_change:
                Toast.makeText(this, "密码在服务器端被修改", Toast.LENGTH_SHORT).show();
                return;
            case user_logout:
                Toast.makeText(this, "当前用户在其他设备上登录", Toast.LENGTH_SHORT).show();

                return;
            case user_deleted:
                Toast.makeText(this, "当前用户在其他设备上登录", Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
    }

    @Override
    public void goShop()
    {
        // Index 1 is the shop tab because it was the second one added.
        host.setCurrentTab(1);
    }
}
