/*
 * Lists the tracking entries of one order, passed in as the "orderInfo" intent extra, and reloads
 * them on pull-to-refresh. getInfo posts the order id and replaces the list field with the parsed
 * "data" array. It then notifies ExpAdapter, which reads that same field, so the new entries
 * appear without building a new adapter. Both the success and the failure path close the progress
 * dialog and end the refresh animation.
 */
package com.community.cpstream.community.personal;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.bean.LogisticsInfo;
import com.community.cpstream.community.bean.OrderInfo;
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

/**
 * 物流信息
 *
 */
public class ExpInfoActivity extends BaseActivity implements XListView.IXListViewListener{
    /**
     * Must be present in the starting intent; getInfo reads its order id on every load, including
     * each refresh.
     */
    private OrderInfo orderInfo=null;
    @ViewInject(R.id.expListview)private XListView xListView;
    private ExpAdapter expAdapter=null;
    /**
     * Shared with ExpAdapter; getInfo replaces the reference instead of adding to it, so each
     * refresh shows only the latest reply.
     */
    private List<LogisticsInfo> list=new ArrayList<LogisticsInfo>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exp_info);
        setTitleText("物流信息");
        orderInfo= (OrderInfo) getIntent().getSerializableExtra("orderInfo");
        expAdapter=new ExpAdapter();
        xListView.setAdapter(expAdapter);
        xListView.setPullRefreshEnable(true);
        // Only pull-down refresh is offered; load-more is switched off, and onLoadMore does
        // nothing.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        getInfo();
    }

    private void getInfo(){
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("orderId",orderInfo.getOrderId());
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/orderLogistics", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("物流信息",responseInfo.result);
                if(isSuccess(responseInfo.result)){
                    JSONObject jsonObject= JSON.parseObject(responseInfo.result);
                    list= JSON.parseArray(jsonObject.getJSONArray("data").toString(),LogisticsInfo.class);
                    expAdapter.notifyDataSetChanged();
                }else{
                    // A rejected reply keeps the previous entries on screen and passes the reply
                    // to httpToast.
                    httpToast(responseInfo.result);
                }
                dismissTheProgress();
                // Ends the pull-down animation, which would otherwise stay open after a pull; the
                // failure path does the same.
                xListView.stopRefresh();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
                xListView.stopRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        getInfo();
    }

    @Override
    public void onLoadMore() {

    }

    class ExpAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A null list counts as empty, so the list can render before any data has loaded.
            return list!=null?list.size():0;
        }

        @Override
        public LogisticsInfo getItem(int position) {
            return list!=null?list.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            // Rows carry no stable id; every position reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a row only when no recycled view is given and stores its two text views in
            // an Info holder tag, so later binds skip findViewById.
            if(convertView==null){
                convertView=getLayoutInflater().inflate(R.layout.item_logistics,null);
                Info info=new Info();
                info.msg= (TextView) convertView.findViewById(R.id.logistMsg);
                info.date= (TextView) convertView.findViewById(R.id.logistDate);
                convertView.setTag(info);
            }
            Info info= (Info) convertView.getTag();
            LogisticsInfo logisticsInfo=list.get(position);
            info.msg.setText(logisticsInfo.getContent());
            info.date.setText(TimeUtil.getTime(logisticsInfo.getAdd_time()));
            return convertView;
        }

        class Info{
            TextView date,msg;
        }
    }
}
