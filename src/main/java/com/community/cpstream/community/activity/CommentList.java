/*
 * Shows the user reviews of one product in a pull-to-refresh list that loads more pages on demand.
 * onCreate binds the list and fetches page 1. A pull resets PAGE to 1 and replaces the list, while
 * a load-more advances PAGE and appends. Each response also decides whether load-more stays
 * enabled.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.CommentAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.CommentInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CommentList extends BaseActivity implements XListView.IXListViewListener
{
    
    @ViewInject(R.id.commListview)
    private XListView xListView;
    
    private CommentAdapter commentAdapter = null;
    
    /**
     * The product whose reviews are requested, taken from the intent extra productId.
     */
    private String productId = null;
    
    /**
     * Initial backing list for the adapter. The page parsed in the callback is a separate local
     * variable with the same name.
     */
    private List<CommentInfo> list = new ArrayList<CommentInfo>();
    
    /**
     * Page number sent with each request. A refresh sets it to 1, a load-more increments it before
     * the request, and a load-more that fails at the network level steps it back.
     */
    private int PAGE = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_list);
        setTitleText("用户评价");
        productId = getIntent().getStringExtra("productId");
        commentAdapter = new CommentAdapter(this, list);
        xListView.setAdapter(commentAdapter);
        // Load-more stays off until a response holds at least one full page.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(this);
        xListView.setAutoRefreshing();
        getCommentList(1);
    }
    
    /**
     * type 1 replaces the list, any other value appends to it
     */
    private void getCommentList(final int type)
    {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("productId", productId);
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("page", PAGE + "");
        // This fixed type parameter belongs to the request and is unrelated to the method's own
        // type argument.
        params.addQueryStringParameter("type", "0");
        
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/productCommentList", params,
                new RequestCallBack<String>()
        {
            
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                Log.i("商品评论列表", responseInfo.result);
                if (isSuccess(responseInfo.result))
                {
                    // The reviews sit in data.judgeList of the response body.
                    List<CommentInfo> list =
                            JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONObject("data")
                                    .getJSONArray("judgeList").toString(), CommentInfo.class);
                    
                    // Fifteen or more reviews enable load-more, and fewer disable it: a page of 15
                    // allows another request, while a page of 9 ends paging.
                    if (list.size() >= 15)
                        xListView.setPullLoadEnable(true);
                    else
                        xListView.setPullLoadEnable(false);
                    
                    if (type == 1)
                    {
                        commentAdapter.updateData(list);
                    }
                    else
                    {
                        commentAdapter.addData(list);
                    }
                }
                // Both indicators are stopped on every outcome, whichever gesture started the
                // request.
                xListView.stopRefresh();
                xListView.stopLoadMore();
            }
            
            @Override
            public void onFailure(HttpException error, String msg)
            {
                // Undoing the increment makes a retry ask for the same page. For example, a failed
                // page 3 leaves PAGE at 2, so the next load-more sends 3 again.
                if (type != 1)
                    PAGE--;
                toastMsg("请检查网络连接");
                xListView.stopRefresh();
                xListView.stopLoadMore();
            }
        });
    }
    
    @Override
    public void onRefresh()
    {
        PAGE = 1;
        getCommentList(1);
    }
    
    @Override
    public void onLoadMore()
    {
        PAGE++;
        getCommentList(2);
    }
}
