/*
 * Shows the paged activity list in a pull-to-refresh XListView backed by ActivityAdapter. A single
 * instance is kept in a static field, and the static isRefresh flag, set by other screens, makes
 * onResume reload page 1. getList fetches the page held in PAGE: flag 1 replaces the adapter data,
 * for pull refresh and onResume, and any other value appends it, for load more. Load-more is
 * switched on only when a page returns at least 15 items, and both list animations are stopped
 * whether the request succeeds or fails.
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
import com.community.cpstream.community.im.acticity.ActivityDetails;
import com.community.cpstream.community.im.adapter.ActivityAdapter;
import com.community.cpstream.community.im.bean.ActivityInfo;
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
 * 用来展示邻里活动（话题）
 */
public class ActvitiyFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * Static, so PersonalSpace's pager and other screens share one instance; onCreateView
     * reassigns it to the instance whose view is live.
     */
    public static ActvitiyFragment actvitiyFragment;
    /**
     * Starts true so the first onResume loads the list. It is cleared after that load and set to
     * true again in onDestroy.
     */
    public static boolean isRefresh = true;
    @ViewInject(R.id.activityListview)
    private XListView xListView;
    private ActivityAdapter activityAdapter = null;
    private List<ActivityInfo> list = new ArrayList<>();
    /**
     * One-based page number sent as pageNo; onRefresh resets it to 1, and onLoadMore increments it
     * before requesting.
     */
    private int PAGE = 1;

    public static ActvitiyFragment getInstance() {
        if (actvitiyFragment == null) {
            actvitiyFragment = new ActvitiyFragment();
        }
        return actvitiyFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_actvitiy, null);
        ViewUtils.inject(this, view);
        actvitiyFragment = this;
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isRefresh) {
            PAGE = 1;
            getList(1);
            isRefresh = false;
        }
    }

    public void initData() {
        activityAdapter = new ActivityAdapter(getActivity(), list);
        xListView.setAdapter(activityAdapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more stays off until the first response shows a full page.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        xListView.setAutoRefreshing();
    }

    /**
     * 获得活动列表
     * @param flag 1 为刷新，其它为加载更多
     */
    private void getList(final int flag) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("pageNo", Integer.toString(PAGE));
        HttpUtil.getInstance(getActivity()).post("http://app.community.example:8080/community/zone/getActivityList", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        logMsg("活动列表", responseInfo.result);
                        if (isSuccess(responseInfo.result)) {
                            // The field now holds only the page just fetched; pages build up
                            // inside the adapter through addData.
                            list = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("data").toString(), ActivityInfo.class);
                            // Fewer than 15 items is taken as the last page: 15 items keep
                            // load-more on, 9 switch it off.
                            xListView.setPullLoadEnable(list.size() >= 15);
                            if (flag == 1) {
                                activityAdapter.updateData(list);
                            } else {
                                activityAdapter.addData(list);
                            }
                        }
                        // Called on every response, including one that isSuccess rejects, so the
                        // refresh header and load-more footer never stay spinning.
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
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
        // The page is advanced before the request, so getList sends the next page number.
        PAGE++;
        getList(2);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /**
         * position 0 是列表头部，不处理
         */
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof ActivityInfo) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("activityInfo", (ActivityInfo) item);
            startActivity(getActivity(), ActivityDetails.class, bundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the static state so an instance created later starts from page 1 and reloads on
        // its first resume.
        PAGE = 1;
        isRefresh = true;
    }
}
