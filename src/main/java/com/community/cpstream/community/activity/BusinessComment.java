/*
 * Paged list of user reviews for one business, which arrives in the intent as businessInfo. PAGE
 * holds the page to request: refresh resets it to 1, load-more increments it, and getCommentList
 * posts businessId and pageNo. Page 1 replaces the adapter's data and later pages append to it.
 * Load-more is enabled only when a page returns at least Config.PAGE_NUMBER items, so a short page
 * marks the end. On failure PAGE steps back so the next load-more asks for the same page again.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.CommentAdapter;
import com.community.cpstream.community.bean.BusinessInfo;
import com.community.cpstream.community.bean.CommentInfo;
import com.community.cpstream.community.config.Config;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class BusinessComment extends BaseActivity  implements XListView.IXListViewListener {
    @ViewInject(R.id.bcListview)
    private XListView xListView ;

    private BusinessInfo businessInfo = null  ;
    private CommentAdapter commentAdapter = null ;

    private List<CommentInfo> list = new ArrayList<>() ;

    /**
     * Page number sent as pageNo. It starts at 1 and the failure path never takes it below 1.
     */
    private  int PAGE = 1 ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_comment);
        setTitleText("用户评价");

        // getCommentList reads businessId from this object, so the intent must carry a
        // businessInfo extra.
        businessInfo = (BusinessInfo)getIntent().getSerializableExtra("businessInfo");

        commentAdapter = new CommentAdapter(this,list) ;
        xListView.setAdapter(commentAdapter);
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(this);
        xListView.setAdapter(commentAdapter);
        getCommentList();
    }

    private void getCommentList(){
        RequestParams params = new RequestParams() ;
        params.addQueryStringParameter("businessId",businessInfo.getBusinessId());
        params.addQueryStringParameter("pageNo", PAGE + "");
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://server.example:8080/community/app/BusinessCommentList", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("商家评论列表", responseInfo.result);
                if (isSuccess(responseInfo.result)) {
                    List<CommentInfo> data = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("data").toString(), CommentInfo.class);
                    // Page 1, whether first load or refresh, replaces the list. Pages 2 and up are
                    // appended after the existing comments.
                    if (PAGE == 1) commentAdapter.updateData(data); else commentAdapter.addData(data);
                    // For example, if PAGE_NUMBER were 10, a page of 10 keeps load-more on, while
                    // a page of 7 hides it as the last page.
                    xListView.setPullLoadEnable(data.size() >= Config.PAGE_NUMBER);
                }
                dismissTheProgress();
                xListView.stopRefresh();
                xListView.stopLoadMore();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // For example, load-more moves PAGE from 2 to 3. If that request fails, it returns
                // to 2, so the next load-more asks for 3 again. Page 1 is left as is.
                if (PAGE > 1) PAGE-- ;
                dismissTheProgress();
                toastMsg("请检查网络连接");
                xListView.stopRefresh();
                xListView.stopLoadMore();
            }
        }) ;
    }

    @Override
    public void onRefresh() {
        PAGE = 1 ;
        getCommentList();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request, so pageNo already names the next page.
        PAGE++ ;
        getCommentList();
    }
}
