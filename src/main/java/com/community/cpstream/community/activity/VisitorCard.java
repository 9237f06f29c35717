/*
 * Shows a generated visitor pass from the VisitorCardInfo passed under "visitorCardInfo" and lets
 * the user share a link to it. initData fills the text fields and code image, builds the share
 * link from the pass id and prepares the share dialog. The share button only opens that dialog,
 * and the dialog's buttons hand off to QQ or WeChat through ShareSDK, with this activity as the
 * result listener. ShareSDK is initialised in onCreate before any share can run and is stopped in
 * onDestroy.
 */
package com.community.cpstream.community.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.VisitorCardInfo;
import com.community.cpstream.community.util.TimeUtil;
import com.community.cpstream.community.view.DrawerDialog;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

/**
 * 生成的访客通行证
 */

public class VisitorCard extends BaseActivity implements PlatformActionListener {
    @ViewInject(R.id.visCardName) private TextView visCardName;
    @ViewInject(R.id.visCardNum) private TextView visCardNum;
    @ViewInject(R.id.visCardInviter) private TextView visCardInviter;
    @ViewInject(R.id.visCardPhone) private TextView visCardPhone;
    @ViewInject(R.id.visCardSeveral) private TextView visCardSeveral;
    @ViewInject(R.id.visCardDate) private TextView visCardDate;
    @ViewInject(R.id.visCardShare) private Button visCardShare;
    @ViewInject(R.id.visCardCode) private ImageView visCardCode;

    /**
     * Built in initData; onClick checks it for null, so a press before it exists does nothing.
     */
    private Dialog shareDialog = null;
    private VisitorCardInfo visitorCardInfo = null;
    /**
     * Link to this pass, built from its pass id; both share methods send it, so they rely on
     * initData having run.
     */
    String url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_card);

        //shareSDK的初始化
        ShareSDK.initSDK(this);
        setTitleText("通行证已生成");
        initData();
    }

    @Override
    public void initData() {
        visitorCardInfo = (VisitorCardInfo) getIntent().getSerializableExtra("visitorCardInfo");
        visCardName.setText("小区：" + visitorCardInfo.getCommunity());
        visCardNum.setText("户号：" + visitorCardInfo.getNumber());
        visCardInviter.setText("邀请人：" + visitorCardInfo.getInviter());
        visCardPhone.setText("联系电话：" + visitorCardInfo.getPhone());
        visCardSeveral.setText(visitorCardInfo.getSeveral() + "次");
        visCardDate.setText("有效至：" + TimeUtil.getDayTime(visitorCardInfo.getDate()));

        CommunityApplication.getInstance().getBitmapUtils().display(visCardCode, visitorCardInfo.getCodeUrl());
        url = "http://app.community.example:8080/community/app/Vistor?id=" + visitorCardInfo.getPassId();
        // The view is inflated with no parent, and all three of its buttons share the listener ocl
        // before DrawerDialog wraps it into the dialog; the current shareDialog, still null here,
        // is passed in as well.
        View view = getLayoutInflater().inflate(R.layout.dialog_share, null);
        Button shareQQ = (Button)view.findViewById(R.id.shareQQ);
        Button shareWX = (Button)view.findViewById(R.id.shareWX);
        Button shareCancel = (Button)view.findViewById(R.id.shareCancel);
        shareQQ.setOnClickListener(ocl);
        shareWX.setOnClickListener(ocl);
        shareCancel.setOnClickListener(ocl);
        shareDialog = DrawerDialog.getDialog(this, view, shareDialog);
    }

    /**
     * Dispatches the dialog's buttons by id; the share branches leave the dialog open, and only
     * cancel dismisses it, and only while it is showing.
     */
    View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.shareQQ:
                    shareQQ();
                    break;
                case R.id.shareWX:
                    shareWX();
                    break;
                case R.id.shareCancel:
                    if (shareDialog.isShowing()) {
                        shareDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * QQ分享
     */
    private void shareQQ(){
        //1拿到ShareParams 并设置分享参数
        Platform.ShareParams sp = new Platform.ShareParams();
        // QQ receives the pass link as the title link, while WeChat receives it through setUrl;
        // both use the community name as the body text.
        sp.setText(visitorCardInfo.getCommunity());
        sp.setTitle("访客通行证");
        sp.setTitleUrl(url); // 标题的超链接
        sp.setImageUrl("http://203.0.113.10:8080/sh/upload/code/67c3ea40bb3d456693a8ccc6f2470c78.jpg");
        sp.setShareType(1);
        //2.获取QQ平台
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        //3.设置分享状态回调
        qq.setPlatformActionListener(this);
        //4.执行分享
        qq.share(sp);
    }

    /**
     * 微信分享
     */
    private void shareWX() {
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setTitle("访客通行证");
        shareParams.setText(visitorCardInfo.getCommunity());
        shareParams.setUrl(url);
        shareParams.setImageUrl("http://www.quanjing.com/image/2015index/ztimg20150901/19.jpg");
        shareParams.setShareType(4);

        // The WeChat platform is fetched with this activity as context, unlike the QQ lookup.
        Platform wx = ShareSDK.getPlatform(this,Wechat.NAME);
        //设置回调函数
        wx.setPlatformActionListener(this);
        wx.share(shareParams);
    }

    @OnClick(R.id.visCardShare)
    public void onClick(View v) {
        // The share button only opens the dialog built in initData and starts no share by itself.
        if (shareDialog != null) {
            switch (v.getId()) {
                case R.id.visCardShare:
                    shareDialog.show();
                    break;
            }
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    @Override
    protected void onDestroy() {
        // Stops the SDK before the superclass teardown, pairing the initSDK call made in onCreate.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }
}
