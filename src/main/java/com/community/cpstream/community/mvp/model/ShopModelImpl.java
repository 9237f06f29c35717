/*
 * Fetches flash-sale data over HTTP and delivers it to a ShopView. Each method follows one
 * pattern: show progress, post a userId query parameter, then in the callback check the status
 * with isSuccess, parse the data field into beans, pass them to the view, and dismiss progress on
 * both success and failure. Home data arrives as a data object, while hot products and categories
 * arrive as a data array. The HttpUtil instance is obtained with the context field set by calling
 * ShopModelImpl(Activity).
 */
package com.community.cpstream.community.mvp.model;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.ProductInfo;
import com.community.cpstream.community.bean.ServiceInfo;
import com.community.cpstream.community.bean.ShopInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.mvp.view.ShopView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

public class ShopModelImpl extends BaseModel implements ShopModel {
    Activity context;

    /**
     * Stores the activity that every request in this class passes to HttpUtil.getInstance.
     */
    public void ShopModelImpl(Activity context){
        this.context=context;
    }

    @Override
    public void getHomeInfo(String userId, final ShopView shopView) {
        shopView.showProgress();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);

        // The userId argument is sent as the query parameter for the home data request.
        HttpUtil.getInstance(context).post("http://app.community.example:8080/community/app/HomeSecKill", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("闪购首页数据",responseInfo.result);
                // The view only receives home data when the status check passes; otherwise only
                // progress is dismissed.
                if (isSuccess(responseInfo.result)){
                    JSONObject jsonObject= JSON.parseObject(responseInfo.result);
                    // The data object is serialized back to text and bound to a single ShopInfo.
                    ShopInfo shopInfo= JSON.parseObject(jsonObject.getJSONObject("data").toString(),ShopInfo.class);
                    shopView.getHomeInfo(shopInfo);
                }
                shopView.dismissProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Failure here only hides progress and shows no message, while the other two
                // methods also show a network message.
                shopView.dismissProgress();
            }
        });
    }

    @Override
    public void getSellHotLlist(String userId, final ShopView shopView) {
        shopView.showProgress();
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("userId",userId);

        HttpUtil.getInstance(context).post("http://app.community.example:8080/community/app/HotCakes", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("闪购首页热销",responseInfo.result);
                if (isSuccess(responseInfo.result)){
                    JSONObject jsonObject= JSON.parseObject(responseInfo.result);
                    // data is an array here; each element becomes one ProductInfo, so a
                    // two-element array gives a two-item list.
                    List<ProductInfo> list= JSON.parseArray(jsonObject.getJSONArray("data").toString(),ProductInfo.class);
                    shopView.getHotCakes(list);
                }
                shopView.dismissProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                shopView.dismissProgress();
                shopView.showMsg("请检查网络连接");
            }
        });
    }

    @Override
    public void getThemeSort(String userId, final ShopView shopView) {
        RequestParams params=new RequestParams();
        // The query userId is read from CommunityApplication's current user info.
        params.addQueryStringParameter("userId",CommunityApplication.getInstance().getUserInfo().getUserId());
        // Progress is shown after the parameters are built, just before the post.
        shopView.showProgress();
        HttpUtil.getInstance(context).post("http://app.community.example:8080/community/app/ProductSort",params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("闪购首页分类",responseInfo.result);
                if (isSuccess(responseInfo.result)){
                    JSONObject jsonObject= JSON.parseObject(responseInfo.result);
                    // Each category element in the data array is bound to a ServiceInfo.
                    List<ServiceInfo> list= JSON.parseArray(jsonObject.getJSONArray("data").toString(),ServiceInfo.class);
                    shopView.getThemeSort(list);
                }
                shopView.dismissProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                shopView.dismissProgress();
                shopView.showMsg("请检查网络连接");
            }
        });
    }
}
