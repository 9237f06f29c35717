/*
 * Shows a paged feed of status posts fetched from the getStatusList endpoint for the user held by
 * CommunityApplication. PAGE holds the page to request: pull-to-refresh and the reload in onResume
 * set it to 1 and replace the adapter's rows, while pull-up loading increments it and appends.
 * Pull-up loading is enabled only while the latest page holds at least 15 items, and a failed
 * load-more rolls PAGE back. The static isRefresh flag limits the reload in onResume to the first
 * resume after it is set, and onDestroy sets it again. Tapping any row except the header opens
 * StatusDetails.
 */
package com.community.cpstream.community.im.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.fragment.BaseFragment;
import com.community.cpstream.community.im.acticity.StatusDetails;
import com.community.cpstream.community.im.adapter.StatusAdapter;
import com.community.cpstream.community.im.bean.StatusInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来展示朋友圈动态
 */
public class StatusFragment extends BaseFragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener {

    /**
     * Lazily created by getInstance and overwritten in onCreateView with whichever instance most
     * recently built its view.
     */
    public static StatusFragment statusFragment;
    /**
     * Static, so it is shared across instances; true means the next onResume reloads page 1. It
     * starts true, is cleared after that reload, and is set again in onDestroy.
     */
    public static boolean isRefresh = true;
    @ViewInject(R.id.statusListview)
    private XListView xListView;
    private StatusAdapter statusAdapter = null;
    private List<StatusInfo> list = new ArrayList<>();
    /**
     * Page number sent as pageNo, starting at 1; it is incremented before a load-more request and
     * decremented if that request fails.
     */
    private int PAGE = 1;

    public static StatusFragment getInstance() {
        if (statusFragment == null) {
            statusFragment = new StatusFragment();
        }
        return statusFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status, null);
        ViewUtils.inject(this, view);
        statusFragment = this;
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload happens only when the flag is set, so returning to this screen does not fetch
        // the feed again each time.
        if (isRefresh) {
            PAGE = 1;
            getList(1);
            isRefresh = false;
        }

    }

    public void initData() {
        statusAdapter = new StatusAdapter(getActivity(), list);
        xListView.setAdapter(statusAdapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled; getList enables it once a page arrives with 15 or more items.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        xListView.setAutoRefreshing();
    }

    /**
     * 获得动态列表
     * @param flag 1 为刷新，其它为加载更多
     */
    private void getList(final int flag) {
        logMsg("PAGE", PAGE);
        RequestParams params = new RequestParams();
        // userId comes from the application's stored user info, so a user must be set there before
        // any request is made.
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("pageNo", Integer.toString(PAGE));
        HttpUtil.getInstance(getActivity()).post("http://api.example:8080/community/zone/getStatusList", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        logMsg("动态列表", responseInfo.result);
                        if (isSuccess(responseInfo.result)) {
                            // list now holds only the returned page; updateData replaces the
                            // adapter's rows with it, while addData appends it.
                            list = JSON.parseArray((JSON.parseObject(responseInfo.result)).getJSONArray("data").toString(), StatusInfo.class);
                            // For example, a page of 15 items enables pull-up loading and a page
                            // of 14 disables it.
                            if (list.size() >= 15) {
                                xListView.setPullLoadEnable(true);
                            } else {
                                xListView.setPullLoadEnable(false);
                            }
                            if (flag == 1) {
                                statusAdapter.updateData(list);
                            } else {
                                statusAdapter.addData(list);
                            }
                        }
                        // Both indicators are stopped whichever gesture started the request,
                        // including when isSuccess is false.
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                        // For example, loading more from page 2 sets PAGE to 3; if that request
                        // fails PAGE returns to 2, so the next pull asks for page 3 again. A
                        // failed refresh leaves PAGE at 1.
                        if (flag != 1) {
                            PAGE--;
                        }
                        toastMsg(getActivity(), "请检查网络连接");
                    }


                });
    }

    @Override
    public void onRefresh() {
        PAGE = 1;
        getList(1);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the call, so getList sends the new page number.
        PAGE++;
        getList(2);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /**
         * position 0 是列表头部，不处理
         */
        if (position != 0) {
            // The item is read through the list view's adapter using the raw position, which
            // counts the header row.
            StatusInfo statusInfo = (StatusInfo) parent.getAdapter().getItem(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("statusInfo", statusInfo);
            startActivity(getActivity(), StatusDetails.class, bundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting isRefresh again makes the next instance reload its feed on its first resume.
        PAGE = 1;
        isRefresh = true;
    }
}
