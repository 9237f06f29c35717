/*
 * Loads home page data over HTTP and hands it to a HomeView. getHomeInfo shows progress, posts the
 * userId through the homeInfo helper, and in the callback parses the data object into HomeInfo
 * only when isSuccess holds. Progress is dismissed on both success and failure, and a network
 * message is shown on failure. The helpers pass the context field, set by calling
 * HomeModel(Activity), to HttpUtil.getInstance.
 */
package com.community.cpstream.community.mvp.model;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.bean.HomeInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.mvp.view.HomeView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HomeModelImpl extends BaseModel implements HomeModel {
    Activity context;

    /**
     * Stores the activity that the request helpers pass to HttpUtil.getInstance.
     */
    public void HomeModel(Activity context){
        this.context=context;
    }

    @Override
    public void getHomeInfo(String userId, final HomeView homeView) {
        // Progress is shown before the request starts; each callback dismisses it.
        homeView.showProgress();
        homeInfo(userId, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("首页基本信息",responseInfo.result);
                // On a non-success status the view receives no data; only the progress is
                // dismissed.
                if (isSuccess(responseInfo.result)){
                    JSONObject jsonObject= JSON.parseObject(responseInfo.result);
                    // The data object is serialized back to text and bound to HomeInfo.
                    HomeInfo homeInfo= JSON.parseObject(jsonObject.getJSONObject("data").toJSONString(),HomeInfo.class);
                    homeView.getHomeInfo(homeInfo);
                }
                homeView.dismissProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                homeView.dismissProgress();
                homeView.showMsg("请检查网络连接");
            }
        });
    }

    /**
     * 平台信息
     */
    public void systemMsgDetail(String msgId,RequestCallBack<String> requestCallBack){
        // Sends msgId as a query parameter; the caller's callback handles the response.
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("msgId",msgId);

        HttpUtil.getInstance(context).post("http://app.community.example:8080/community/app/systemMsgDetail",params,requestCallBack);
    }
    /**
     * 获取首页信息
     */
    public void homeInfo(String userId,RequestCallBack<String> requestCallBack){
        // Sends userId as a query parameter; getHomeInfo supplies the callback that parses the
        // response.
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("userId",userId);

        HttpUtil.getInstance(context).post("http://app.community.example:8080/community/app/HomeInfo",params,requestCallBack);
    }
}
