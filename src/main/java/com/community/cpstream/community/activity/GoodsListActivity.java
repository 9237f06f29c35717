/*
 * Shows the products of one business in a pull-to-refresh list. The business arrives as a
 * serialized extra and supplies both the request's `businessId` and adapter context. Each fetch,
 * on start and on every pull, reloads the whole list and hands it to the adapter.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.bean.BusinessInfo;
import com.community.cpstream.community.bean.ProductInfo;
import com.community.cpstream.community.im.adapter.GoodsListAdapter;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表
 */
public class GoodsListActivity extends BaseActivity implements XListView.IXListViewListener {

    @ViewInject(R.id.goodsListView)
    private XListView goodsListView;

    private BusinessInfo businessInfo = null;
    private List<ProductInfo> mList = new ArrayList<>();
    private GoodsListAdapter goodsListAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        setTitleText("商品列表");

        // Read before the adapter is built and before `getList()`, both of which use it.
        businessInfo = (BusinessInfo) getIntent().getSerializableExtra("businessInfo");

        goodsListAdapter = new GoodsListAdapter(this, mList, businessInfo);
        goodsListView.setAdapter(goodsListAdapter);
        goodsListView.setXListViewListener(this);
        // Load-more is turned off and only pull-to-refresh is on, so paging never happens and
        // `onLoadMore` has nothing to do.
        goodsListView.setPullLoadEnable(false);
        goodsListView.setPullRefreshEnable(true);

        getList();
    }

    /**
     * 获取商品列表
     */
    private void getList() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("businessId", businessInfo.getBusinessId());
        HttpUtil.getInstance(this).post("http://app.community-host.example:8080/community/app/queryGoodsList", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("商品列表", responseInfo.result);
                if (isSuccess(responseInfo.result)) {
                    JSONObject json = JSON.parseObject(responseInfo.result);
                    JSONArray ary = json.getJSONArray("data");
                    // Replaces the field with a new list rather than filling the old one, and the
                    // adapter is given the new list through `updateData`.
                    mList = JSON.parseArray(ary.toString(), ProductInfo.class);
                    goodsListAdapter.updateData(mList);
                }
                // Runs whether or not `isSuccess` accepted the response, so the refresh header is
                // cleared in both cases.
                goodsListView.stopRefresh();
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh repeats the same full fetch; no page or offset is tracked.
        getList();
    }

    @Override
    public void onLoadMore() {

    }
}
