/*
 * Shows the products of one featured selection in a grid under a header image, tinted with the
 * selection's colour. The ChoiceInfo from the launching intent supplies the title, image, colour
 * and adId. onCreate shows ten preset items, then getList posts adId with a page number and hands
 * the parsed products to the adapter. Tapping a cell opens ProductDetails with that cell's
 * ProductInfo.
 */
package com.community.cpstream.community.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.ProductAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.ChoiceInfo;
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
 * 精选商品列表
 */
public class ChoiceProductList extends BaseActivity implements AdapterView.OnItemClickListener
{
    
    @ViewInject(R.id.choiceHeadImg)
    private ImageView choiceHeadImg;
    
    @ViewInject(R.id.choiceLinear)
    private LinearLayout choiceLinear;
    
    @ViewInject(R.id.choiceGridView)
    private GridView gridView;
    
    private ChoiceInfo choiceInfo = null;
    
    private ProductAdapter productAdapter = null;
    
    private List<ProductInfo> productList = null;
    
    /**
     * Page counter for getList, starting at 1.
     */
    private int pageNo = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_choice_list);
        
        // The intent must carry a ChoiceInfo under choiceInfo; every later step reads it.
        choiceInfo = (ChoiceInfo) getIntent().getSerializableExtra("choiceInfo");
        
        setTitleText(choiceInfo.getTitle());
        productList = new ArrayList<ProductInfo>();
        
        // The grid starts with ten ProductInfo objects whose only set field is the name, and they
        // stay on screen until a successful response reaches the adapter.
        for (int i = 0; i < 10; i++)
        {
            ProductInfo productInfo = new ProductInfo();
            productInfo.setName("蔬菜");
            productList.add(productInfo);
        }
        
        productAdapter = new ProductAdapter(this, productList);
        gridView.setAdapter(productAdapter);
        gridView.setOnItemClickListener(this);
        
        CommunityApplication.getInstance().getBitmapUtils().display(choiceHeadImg, choiceInfo.getBg());
        
        // The colour string must be in a form Color.parseColor accepts, such as #RRGGBB, or
        // parseColor throws IllegalArgumentException. It is parsed twice: once for the header
        // strip and once for the grid.
        if (choiceInfo.getColor() != null && !TextUtils.isEmpty(choiceInfo.getColor()))
        {
            choiceLinear.setBackgroundColor(Color.parseColor(choiceInfo.getColor()));
            gridView.setBackgroundColor(Color.parseColor(choiceInfo.getColor()));
        }
        else
        {
            choiceLinear.setBackgroundColor(0xFFFFFF);
            gridView.setBackgroundColor(0xFFFFFF);
        }
        getList();
    }
    
    /**
     * 获取商品信息
     */
    private void getList()
    {
        RequestParams params = new RequestParams();
        
        Log.e("adId", choiceInfo.getAdId());
        
        params.addQueryStringParameter("adId", choiceInfo.getAdId());
        // pageNo++ sends the current value and then increments it, so the first request asks for
        // page 1 and the field then holds 2.
        params.addQueryStringParameter("pageNo", String.valueOf(pageNo++));
        
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/choiceGoodsList", params,
                new RequestCallBack<String>()
        {
            
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                logMsg("精选商品列表", responseInfo.result);
                if (isSuccess(responseInfo.result))
                {
                    // The field is replaced by the list parsed from the data array, which drops
                    // the preset items, and the grid is then made visible.
                    productList =
                            JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("data").toString(),
                                    ProductInfo.class);
                    productAdapter.updateData(productList);
                    gridView.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void onFailure(HttpException error, String msg)
            {
                // On failure only a network toast is shown, and the grid keeps its current items.
                toastMsg("请检查网络连接");
            }

        });
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
    {
        // The item comes from the clicked view's adapter at that position and is passed to
        // ProductDetails under productInfo.
        ProductInfo productInfo = (ProductInfo) adapter.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("productInfo", productInfo);
        startActivity(this, ProductDetails.class, bundle);
    }
}
