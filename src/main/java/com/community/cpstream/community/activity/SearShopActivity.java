/*
 * Lets the user search products by keyword and opens a product's detail screen when one is tapped.
 * onCreate binds a ProductAdapter, seeded with an empty list, to the grid and registers this
 * activity as the item listener. The search button, wired through xUtils @OnClick, calls search.
 * search posts the keyword together with the current user id. On success it parses the response's
 * data array into ProductInfo objects and hands them to the adapter. Tapping a cell reads that
 * item back from the adapter and passes it as a Serializable extra to ProductDetails.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.ProductAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.ProductInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索商品界面
 */
public class SearShopActivity extends BaseActivity
        implements AdapterView.OnItemClickListener
{

    @ViewInject(R.id.back)
    private ImageButton back;

    @ViewInject(R.id.searchEdit)
    private EditText editText;

    @ViewInject(R.id.searchBtn)
    private TextView searchBtn;

    @ViewInject(R.id.searchList)
    private GridView gridView;

    private ProductAdapter productAdapter = null;

    /**
     * Seed list for the adapter. Search results go to the adapter through updateData and are never
     * added to this field.
     */
    private List<ProductInfo> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_shop);

        hideTitleBar();

        productAdapter = new ProductAdapter(this,list);
        gridView.setAdapter(productAdapter);

        gridView.setOnItemClickListener(this);
    }

    private void search(){
        String keyWord = editText.getText().toString();

        // An empty field only shows a toast and sends no request. The text is not trimmed, so
        // input made only of spaces counts as a keyword.
        if (TextUtils.isEmpty(keyWord)){
            toastMsg("请输入商品关键字");
        }else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
            params.addQueryStringParameter("keyWord",keyWord);
            // This screen always sends 0 for sequence.
            params.addQueryStringParameter("sequence","0");
            // Both callbacks close this progress dialog, on success and on failure.
            showDefaulProgress(this);
            HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/SearchProduct", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.i("搜索商品",responseInfo.result);
                    if (isSuccess(responseInfo.result)){
                        // The body is parsed twice: first as an object to pull out the data array,
                        // then that array's text as a list of ProductInfo. The local list shadows
                        // the field.
                        List<ProductInfo> list = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("data").toString(), ProductInfo.class);
                        productAdapter.updateData(list);
                    }
                    // httpToast runs whether or not isSuccess accepted the body.
                    httpToast(responseInfo.result);
                    dismissTheProgress();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    dismissTheProgress();
                    toastMsg("请检查网络连接");
                }
            });
        }

    }


    @OnClick({R.id.searchBtn,R.id.back})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.searchBtn:
                search();
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The item is taken from the adapter rather than the list field, because results are only
        // ever handed to the adapter.
        ProductInfo productInfo = (ProductInfo) adapterView.getAdapter().getItem(i);
        Bundle bundle = new Bundle();
        bundle.putSerializable("productInfo",productInfo);
        startActivity(this,ProductDetails.class,bundle);
    }
}
