/*
 * Loads one business's details for a StoreView. getStoreInfo sends the businessId together with
 * the current user's id, shows progress, and on a success status parses the data object into
 * BusinessInfo for the view. Progress is dismissed in both callbacks and a network message is
 * shown on failure. The context field, set by calling StoreModeImpl(Activity), is passed to
 * HttpUtil.getInstance.
 */
package com.community.cpstream.community.mvp.model;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.BusinessInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.mvp.view.StoreView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class StoreModeImpl extends BaseModel implements StoreModel {
    Activity context;

    /**
     * Stores the activity passed to HttpUtil.getInstance by getStoreInfo.
     */
    public void StoreModeImpl(Activity context){
        this.context=context;
    }
    @Override
    public void getStoreInfo(String businessId, final StoreView storeView) {
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("businessId",businessId);
        // The userId comes from CommunityApplication's current user info, not from a parameter.
        params.addQueryStringParameter("userId",CommunityApplication.getInstance().getUserInfo().getUserId());
        storeView.showProgress();

        HttpUtil.getInstance(context).post("http://app.community.example:8080/community/app/BusinessDetail", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("商家详情",responseInfo.result);
                // A non-success status leaves the view without data; only progress is dismissed.
                if (isSuccess(responseInfo.result)){
                    JSONObject jsonObject=JSON.parseObject(responseInfo.result);
                    // The data object is serialized back to text and bound to BusinessInfo.
                    BusinessInfo businessInfo=JSON.parseObject(jsonObject.getJSONObject("data").toString(),BusinessInfo.class);
                    storeView.getStoreInfo(businessInfo);
                }
                storeView.dismissProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                storeView.dismissProgress();
                storeView.showMsg("请检查网络连接");
            }
        });
    }
}
