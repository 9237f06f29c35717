/*
 * Shows the signed-in user's followed activities in a pull-to-refresh list. onCreateView inflates
 * the layout, injects the annotated view and builds an adapter over an empty list. Each onResume
 * and each pull-down refresh then posts the user id to the server. A reply whose status passes
 * isSuccess has its "data" array parsed into ActivityInfo objects, which replace the adapter's
 * contents. The refresh header is stopped in both the success and the failure callback.
 */
package com.community.cpstream.community.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.ActivitiesAdapter;
import com.community.cpstream.community.application.CommunityApplication;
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

public class ActivityMark extends BaseFragment implements XListView.IXListViewListener
{

    /**
     * Filled by ViewUtils.inject in onCreateView and null until then, so initData, which uses it,
     * has to run after injection.
     */
    @ViewInject(R.id.activityListView)
    private XListView xListView;

    /**
     * Created with an empty list in initData and refilled through updateData on every successful
     * fetch; the constructor's third argument 1 is passed through as is.
     */
    private ActivitiesAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_newest, null);
        // Injection comes before initData because initData dereferences xListView straight away.
        ViewUtils.inject(this, view);
        initData();
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Fetching here rather than in onCreateView reloads the list each time the fragment comes
        // back into view, for example after returning from another screen.
        getList();
    }

    /**
     * 初始化数据
     */
    public void initData()
    {
        List<ActivityInfo> list = new ArrayList<>();
        adapter = new ActivitiesAdapter(getActivity(), list, 1);
        xListView.setAdapter(adapter);
        xListView.setPullRefreshEnable(true);
        // Only pull-down refresh is enabled; a pull-down reaches onRefresh, which re-runs getList.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
    }

    private void getList()
    {
        RequestParams params = new RequestParams();
        // The request is keyed by the current user's id, read from the application singleton's
        // stored user info.
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        // addQueryStringParameter puts userId in the URL's query string even though the request is
        // sent as a POST.
        HttpUtil.getInstance(getActivity())
                .post("http://api.example:8080/community/app/Activity", params, new RequestCallBack<String>()
                {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        logMsg("关注的活动",responseInfo.result);
                        // isSuccess reads the body's "status" field; on any other status the
                        // adapter keeps whatever list it already showed.
                        if (isSuccess(responseInfo.result))
                        {
                            // The "data" array is turned back into a string and parsed again as a
                            // typed ActivityInfo list.
                            List<ActivityInfo> list = JSON.parseArray(JSON.parseObject(responseInfo.result)
                                    .getJSONArray("data").toString(), ActivityInfo.class);
                            adapter.updateData(list);
                        }
                        // Runs whether or not the status check passed, so an error reply also
                        // closes the refresh header.
                        xListView.stopRefresh();
                    }

                    @Override
                    public void onFailure(HttpException e, String s)
                    {
                        // The header is closed before the toast so a network failure does not
                        // leave the list looking busy.
                        xListView.stopRefresh();
                        toastMsg(getActivity(), "请检查网络连接");
                    }
                });
    }

    @Override
    public void onRefresh()
    {
        getList();
    }

    @Override
    public void onLoadMore()
    {

    }
    
}
