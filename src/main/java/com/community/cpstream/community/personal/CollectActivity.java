/*
 * Shows the signed-in user's saved products in a grid and opens a product's detail screen when one
 * is tapped. onCreate sends the collection request first and builds the empty adapter right after
 * it, so productAdapter must already exist when the response callback runs. A successful reply is
 * parsed from its "data" array into ProductInfo objects and handed to the adapter. A progress
 * dialog covers the request and is closed on both success and failure.
 */
package com.community.cpstream.community.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.activity.ProductDetails;
import com.community.cpstream.community.adapter.ProductAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.ProductInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏
 *
 */
public class CollectActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    @ViewInject(R.id.collectGridView)private GridView gridView;
    /**
     * Created in initData with an empty list; getList later passes the parsed items to it through
     * updateData.
     */
    private ProductAdapter productAdapter=null;
    private List<ProductInfo> list=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        setTitleText("我的收藏");
        getList();
        initData();
    }

    @Override
    public void initData(){
        // Starts empty, so the grid shows no items until the server reply arrives.
        list=new ArrayList<ProductInfo>();
        productAdapter=new ProductAdapter(this,list);
        gridView.setAdapter(productAdapter);
        gridView.setOnItemClickListener(this);
    }

    private void getList(){
        RequestParams params=new RequestParams();
        // The user id comes from the application-wide user record, which must already be set or
        // this line fails before any request is sent.
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/Collect", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("我的收藏",responseInfo.result);
                // A reply that isSuccess rejects leaves the grid unchanged and shows no message;
                // only the progress dialog is closed.
                if(isSuccess(responseInfo.result)){
                    JSONObject jsonObject= JSON.parseObject(responseInfo.result);
                    list= JSON.parseArray(jsonObject.getJSONArray("data").toString(),ProductInfo.class);
                    productAdapter.updateData(list);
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item from the grid's own adapter rather than the list field, so it is the
        // entry the adapter holds at the tapped position.
        ProductInfo productInfo= (ProductInfo) parent.getAdapter().getItem(position);
        Bundle bundle=new Bundle();
        bundle.putSerializable("productInfo",productInfo);
        startActivity(this,ProductDetails.class,bundle);
    }
}
