/*
 * Talks to the shopping cart endpoints for a ShopCartView. getCartList and deleProduct both send
 * the current user's id from CommunityApplication, show progress, and on a success status parse
 * the data array into TrolleyInfo beans and hand them to getList. A delete therefore feeds the
 * view the list carried in the delete response, and it also shows the server's msg whatever the
 * status. Progress is dismissed on every outcome; HttpUtil is obtained with the context field set
 * by calling TrolleyModelImpl(Activity).
 */
package com.community.cpstream.community.mvp.model;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.TrolleyInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.mvp.view.ShopCartView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

public class TrolleyModelImpl extends BaseModel implements TrolleyModel {
    Activity context;

    /**
     * Stores the activity that both cart requests pass to HttpUtil.getInstance.
     */
    public void TrolleyModelImpl(Activity context){
        this.context=context;
    }

    @Override
    public void getCartList(String userId, final ShopCartView shopCartView) {
        RequestParams params=new RequestParams();
        // The user id comes from the application's current user info rather than from a parameter.
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());

        shopCartView.showProgress();
        HttpUtil.getInstance(context).post("http://app.community.example:8080/community/app/ShopingCart",params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("购物车",responseInfo.result);
                // On a non-success status getList is not called and only progress is dismissed.
                if (isSuccess(responseInfo.result)){
                    JSONObject jsonObject= JSON.parseObject(responseInfo.result);
                    // Each element of the data array becomes one TrolleyInfo in the list given to
                    // the view.
                    List<TrolleyInfo> list=JSON.parseArray(jsonObject.getJSONArray("data").toString(),TrolleyInfo.class);
                    shopCartView.getList(list);
                }
                shopCartView.dismissProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                shopCartView.dismissProgress();
                shopCartView.showMsg("请检查网络连接");
            }
        });
    }

    @Override
    public void deleProduct(String cartId, final ShopCartView shopCartView) {
        RequestParams params=new RequestParams();
        // cartId names the cart entry to remove; the current user's id is sent with it.
        params.addQueryStringParameter("cartId",cartId);
        params.addQueryStringParameter("userId",CommunityApplication.getInstance().getUserInfo().getUserId());
        shopCartView.showProgress();
        HttpUtil.getInstance(context).post("http://app.community.example:8080/community/app/delCart",params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("移除购物车",responseInfo.result);
                if (isSuccess(responseInfo.result)){
                    JSONObject jsonObject= JSON.parseObject(responseInfo.result);
                    // The delete response's data array is parsed the same way as in getCartList
                    // and passed to getList.
                    List<TrolleyInfo> list=JSON.parseArray(jsonObject.getJSONArray("data").toString(),TrolleyInfo.class);
                    shopCartView.getList(list);
                }
                // The server's msg is shown on both success and non-success status, so the user
                // sees the outcome of the delete either way.
                shopCartView.showMsg(resultMsg(responseInfo.result));
                shopCartView.dismissProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                shopCartView.dismissProgress();
                shopCartView.showMsg("请检查网络连接");
            }
        });
    }
}
