/*
 * Shows the user's currently selected community and lets the user either start ownership
 * authentication or cancel it. getInfo loads the community by user id and chosen community id,
 * stores it in communityInfo and only then reveals the content layout. An owner value of 1 marks
 * the user as certified and turns the button into a cancel action. A click reads communityInfo,
 * which stays null until that load succeeds. Cancelling asks for confirmation, posts cancelAuth
 * and, on success, starts MainActivity and calls exit2 on the application.
 */
package com.community.cpstream.community.personal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.activity.MainActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.CommunityInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.RemindDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的小区
 *
 */
public class MyCommunity extends BaseActivity{
    @ViewInject(R.id.mcLinear)private LinearLayout mcLinear;
    @ViewInject(R.id.commIcon)private ImageView commIcon;
    @ViewInject(R.id.commName)private TextView commName;
    @ViewInject(R.id.commAddress)private TextView commAddress;
    @ViewInject(R.id.authenBtn)private Button authenBtn;
    @ViewInject(R.id.certified)private TextView certified;
    /**
     * Null until getInfo succeeds; onClick and the hand-off to AuthenActivity both depend on it.
     */
    private CommunityInfo communityInfo=null;
    /**
     * Kept in a field so that the confirm listener, which is built before showRemindDialog
     * returns, can dismiss the same dialog.
     */
    private Dialog dialog=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);
        setTitleText("我的小区");
        getInfo();
    }

    @OnClick({R.id.authenBtn})
    public void onClick(View v){
            // Owner 1 means already certified, so the user confirms and then cancels; any other
            // value opens AuthenActivity with the loaded community.
            if(communityInfo.getOwner() == 1){
                dialog=RemindDialog.showRemindDialog(this, "取消认证后将不能使用部分功能，确定要取消？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        cancelAnth();
                    }
                });
            }else{
                Bundle bundle=new Bundle();
                bundle.putSerializable("communityInfo",communityInfo);
                startActivity(this,AuthenActivity.class,bundle);
            }
    }

    private void getInfo(){
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("userId",CommunityApplication.getInstance().getUserInfo().getUserId());
        // Both ids come from the application-wide user record; the community id is the user's
        // current choice.
        params.addQueryStringParameter("communityId",CommunityApplication.getInstance().getUserInfo().getChoiceCommunityId());
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/myCommunity", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("当前小区信息",responseInfo.result);
                if(isSuccess(responseInfo.result)){
                    JSONObject jsonObject=JSON.parseObject(responseInfo.result);
                    communityInfo=JSON.parseObject(jsonObject.getJSONObject("data").toString(),CommunityInfo.class);
                    // The icon URL is loaded into commIcon through the application's shared
                    // BitmapUtils instance.
                    CommunityApplication.getInstance().getBitmapUtils().display(commIcon,communityInfo.getIcon());
                    logMsg("communityInfo.getOwner()",communityInfo.getOwner());
                    // Only the certified case changes the label and the button text; any other
                    // owner value keeps their layout defaults.
                    if(communityInfo.getOwner() == 1){
                        certified.setVisibility(View.VISIBLE);
                        authenBtn.setText("取消认证");
                    }
                    commName.setText(communityInfo.getCommName());
                    commAddress.setText(communityInfo.getAddress());
                    // The content block becomes visible only after a successful parse, so a failed
                    // or rejected load leaves it hidden.
                    mcLinear.setVisibility(View.VISIBLE);
                }
                dismissTheProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }

    private void cancelAnth(){
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("userId",CommunityApplication.getInstance().getUserInfo().getUserId());
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/cancelAuth", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("取消认证",responseInfo.result);
                dismissTheProgress();
                if(isSuccess(responseInfo.result)){
                    // On success the screen starts MainActivity and then calls exit2 on the
                    // application.
                    startActivity(MyCommunity.this, MainActivity.class,null);
                    CommunityApplication.getInstance().exit2();
                }
                // The reply is passed to httpToast whether or not isSuccess accepted it, after any
                // navigation.
                httpToast(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }
}
