/*
 * Shows the property management contact for the current user: on creation it posts the user id,
 * parses the first entry of the response's data array into a PropertyInfo and fills the name,
 * description and phone views. The title bar's right icon is given its call action only once a
 * response has been handled; a server-side failure shows the message and closes the screen.
 */
package com.community.cpstream.community.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.PropertyInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 联系物业
 */
public class RelationActivity extends BaseActivity {
    @ViewInject(R.id.communityName)
    private TextView name;
    @ViewInject(R.id.communityDescribe)
    private TextView describe;
    @ViewInject(R.id.communityTell)
    private TextView tell;
    /**
     * Set from the first element of "data" on success and read again by the call handler for the
     * number to dial.
     */
    private PropertyInfo propertyInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation);
        setTitleText("联系物业");
        setRightImg(R.mipmap.relation_call);
        // Runs after setContentView, because the response handler writes the injected TextViews.
        getData();
    }

    //获取信息
    public void getData() {
        RequestParams params = new RequestParams();
        // Only the user id is sent, as a query parameter, even though the request is a POST.
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/CallRroperty", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("联系物业",responseInfo.result);
                if(isSuccess(responseInfo.result)){
                    JSONObject object = JSON.parseObject(responseInfo.result);
                    JSONArray array = object.getJSONArray("data");
                    // Only element 0 of the array is used; further entries are ignored.
                    propertyInfo = JSON.parseObject(array.get(0).toString(),PropertyInfo.class);
                    name.setText(propertyInfo.getCommunity());
                    describe.setText(propertyInfo.getDescription());
                    tell.setText(propertyInfo.getPhone());
                }else {
                    httpToast(responseInfo.result);
                    // finish closes the screen, but the steps below still run: the progress is
                    // dismissed and the click handler is set.
                    finish();
                }
                dismissTheProgress();
                // Set only here, after a response, so the call action exists only once the request
                // has answered.
                setRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL places the call directly; without the call permission
                        // startActivity throws, and the exception is caught and printed here.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + propertyInfo.getPhone()));
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure keeps the screen open and only shows a toast.
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }
}
