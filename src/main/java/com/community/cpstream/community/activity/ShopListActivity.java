/*
 * Shows a paged grid of products for the category given by the launching intent's "sortId" and
 * "flag" extras, fetched with POST requests through HttpUtil. The first page loads in onCreate.
 * Later pages are appended when the grid comes to rest with its last item visible. Picking a radio
 * button changes the sort type, restarts from page 1 and replaces the grid contents. PAGE is
 * shared by the initial load, paging and sorting, and every successful response advances it. The
 * footer loading state on ProductAdapter keeps paging requests from overlapping.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.ProductAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.ProductInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.FooterView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ShopListActivity extends BaseActivity implements AdapterView.OnItemClickListener
        , AbsListView.OnScrollListener, RadioGroup.OnCheckedChangeListener{
    @ViewInject(R.id.shopGridView)
    private GridView gridView;
    @ViewInject(R.id.shopListGroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.defaultSort)
    private RadioButton defaultSort;
    @ViewInject(R.id.price)
    private RadioButton price;
    @ViewInject(R.id.distance)
    private RadioButton distance;

    private ProductAdapter productAdapter = null;
    /**
     * Next page number to request; it starts at 1 and goes up by one after each successful
     * response.
     */
    private int PAGE = 1;

    private List<ProductInfo> list = null;
    private String sortId;
    /**
     * Sort type sent as "type": 0 default, 1 price, 2 distance, set from the radio group.
     */
    private int TYPE_SEQUENCE = 0;
    private int SORT_FLAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);
        setTitleText("商品列表");
        initData();
        getList(1);
    }

    @Override
    public void initData() {
        // The launching intent must carry extras, because getExtras() is read without a null
        // check.
        sortId = getIntent().getExtras().getString("sortId");
        SORT_FLAG = getIntent().getExtras().getInt("flag");
        list = new ArrayList<>();
        productAdapter = new ProductAdapter(this, list);
        productAdapter.setFootreViewEnable(true);
        gridView.setAdapter(productAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * isMore == 1 appends the response to the adapter, and any other value replaces its contents.
     * Example: the first load requests page 1 and PAGE becomes 2. A scroll load then requests page
     * 2 and PAGE becomes 3. Choosing price sort resets PAGE to 1, replaces the data and leaves
     * PAGE at 2.
     */
    private void getList(final int isMore) {

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("pageNo",PAGE+"");
        params.addQueryStringParameter("sortId",sortId);
        params.addQueryStringParameter("type", TYPE_SEQUENCE+"");
        params.addQueryStringParameter("flag", SORT_FLAG+"");
        showDefaulProgress(this);
        logMsg("商品列表", params.getQueryStringParams());
        HttpUtil.getInstance(this).post("http://app.example:8080/community/app/ProductList", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("商品列表", responseInfo.result);
                if (isSuccess(responseInfo.result)) {
                    // The "data" array is re-serialized to a string and parsed again into
                    // ProductInfo objects.
                    List<ProductInfo> data = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("data").toString(), ProductInfo.class);

                    if (isMore == 1){//判断是否上拉加载
                        productAdapter.addData(data);
                        PAGE ++;
                    } else{
                        productAdapter.updateData(data);
                        PAGE ++;
                    }
                    // A page shorter than 15 items is treated as the last one. For example, 9
                    // results disable the footer so no further loading is shown.
                    if (data.size() < 15){//数量少于15条，取消底部加载动画
                        productAdapter.setFootreViewEnable(false);
                    }
                } else{
                    httpToast(responseInfo.result);
                }
                dismissTheProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
                // On failure PAGE is left unchanged and the footer goes back to normal, so the
                // next idle scroll to the bottom retries the same page.
                productAdapter.setFooterViewStatus(FooterView.STATUS_NORMAL);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ProductInfo productInfo = (ProductInfo) parent.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("productInfo", productInfo);
        startActivity(this, ProductDetails.class, bundle);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // A load starts only when scrolling has stopped, the last item is visible, and the footer
        // is not already loading. Marking the footer as loading before the request blocks repeat
        // requests until a response arrives.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && productAdapter.getFooterView() != null
                && view.getLastVisiblePosition() == view.getCount() - 1
                && productAdapter.getFooterView().getStatus() != FooterView.STATUS_LOADING
                && productAdapter != null) {
            productAdapter.setFooterViewStatus(FooterView.STATUS_LOADING);
            getList(1);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // A sort change starts over: the page resets and the footer is re-enabled, because an
        // earlier short page may have disabled it.
        PAGE = 1;
        if (productAdapter != null){
            productAdapter.setFootreViewEnable(true);
        }
        switch(checkedId){
            case R.id.defaultSort:
                TYPE_SEQUENCE = 0;
                getList(0);
                break;
            case R.id.price:
                TYPE_SEQUENCE = 1;
                getList(0);
                break;
            case R.id.distance:
                TYPE_SEQUENCE = 2;
                getList(0);
                break;
        }
    }
}
