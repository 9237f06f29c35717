/*
 * Shows the logged-in user's recharge history in a pull-to-refresh list. Each refresh posts the
 * user id and, on success, replaces the whole list with the response's data array. Load-more is
 * turned off.
 */
package com.community.cpstream.community.personal;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.IntegralInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.TimeUtil;
import com.community.cpstream.community.view.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class RechargeRecord extends BaseActivity implements XListView.IXListViewListener {


    @ViewInject(R.id.rechargeList)
    private XListView xListView;
    /**
     * Replaced wholesale on each successful load. The adapter reads this field on every call, so
     * notifying after the assignment shows the new list.
     */
    private List<IntegralInfo> list = new ArrayList<>();
    private RecordAdapter recordAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record);

        setTitleText("充值记录");

        recordAdapter = new RecordAdapter();
        xListView.setAdapter(recordAdapter);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setAutoRefreshing();
        // The first load is started directly here.
        getRecord();
    }

    @Override
    public void onRefresh() {
        getRecord();
    }

    /**
     * Left empty because pull-to-load is disabled in onCreate.
     */
    @Override
    public void onLoadMore() {

    }

    private void getRecord() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/RechargeRecord", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("充值记录", responseInfo.result);
                if (isSuccess(responseInfo.result)) {
                    // Parses the "data" array into IntegralInfo rows; a response that does not
                    // report success leaves the previous list in place.
                    list = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("data").toString(), IntegralInfo.class);
                    recordAdapter.notifyDataSetChanged();
                }
                // The spinner stops in every outcome, including a server-reported failure.
                xListView.stopRefresh();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                toastMsg("请检查网络连接");
                xListView.stopRefresh();
            }
        });
    }

    class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public IntegralInfo getItem(int position) {
            return list != null ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Rows need no ids, so every row returns 0.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            if (view == null) {
                // Inflates a row only when there is no view to reuse, and caches its TextViews in
                // the tag so reused rows skip the lookups.
                view = getLayoutInflater().inflate(R.layout.item_integral_record, null);
                Info info = new Info();
                info.from = (TextView) view.findViewById(R.id.from);
                info.time = (TextView) view.findViewById(R.id.time);
                info.integral = (TextView) view.findViewById(R.id.integral);
                view.setTag(info);
            }

            Info info = (Info) view.getTag();
            IntegralInfo integralInfo = list.get(position);
            // Reuses the points-record row layout: the source column is hidden and the sum is
            // shown with a currency suffix.
            info.from.setVisibility(View.GONE);
            info.time.setText(TimeUtil.getTime(integralInfo.getTime()));
            info.integral.setText(integralInfo.getSum()+"元");
            return view;
        }

        class Info {
            TextView from, time, integral;
        }
    }
}
