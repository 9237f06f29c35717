/*
 * Shows the user's point balance and avatar in a list header above the history of point changes,
 * with a title-bar link to the exchange rules. onCreate starts three independent loads in turn.
 * setHead downloads the avatar on a background thread and hands it back through mHandler to
 * handMessage; getIntegral fills in the balance under a progress dialog; getRecord replaces the
 * list field that RecordAdapter reads. The avatar URL comes from the "userInfo" intent extra,
 * while both requests use the user id from the application-wide user record. Pull-to-refresh and
 * load-more are both switched off.
 */
package com.community.cpstream.community.personal;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.activity.IntegralRuleActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.IntegralInfo;
import com.community.cpstream.community.bean.UserInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.BitmapUtil;
import com.community.cpstream.community.util.TimeUtil;
import com.community.cpstream.community.view.CircleImageView;
import com.community.cpstream.community.view.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的积分
 *
 */
public class IntegralActivity extends BaseActivity implements XListView.IXListViewListener{
    /**
     * Balance text view inside the inflated header, filled in by getIntegral.
     */
    private TextView num;
    @ViewInject(R.id.excRecordList)private XListView xListView;
    private List<IntegralInfo> list=new ArrayList<IntegralInfo>();
    private RecordAdapter recordAdapter=null;
    private CircleImageView head=null;
    private UserInfo userInfo=null;
    /**
     * Written by the download thread and read by handMessage; it stays null if the download
     * throws.
     */
    private Bitmap bmpHead=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral);
        setTitleText("我的积分");
        setRightText("兑换规则");
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntegralActivity.this,IntegralRuleActivity.class,null);
            }
        });
        // The header is inflated without a parent and added before setAdapter, so it sits above
        // the record rows.
        View view=getLayoutInflater().inflate(R.layout.header_integral,null);
        num= (TextView) view.findViewById(R.id.myIntegralNum);
        head= (CircleImageView) view.findViewById(R.id.myIntegralHead);
        // Must be present in the intent; setHead's thread reads its avatar URL.
        userInfo= (UserInfo) getIntent().getSerializableExtra("userInfo");
        xListView.addHeaderView(view);
        recordAdapter=new RecordAdapter();
        xListView.setAdapter(recordAdapter);
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);
        xListView.setXListViewListener(this);
        setHead();
        getIntegral();
        getRecord();
    }

    private void getIntegral(){
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/integration", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("我的积分",responseInfo.result);
                if(isSuccess(responseInfo.result)){
                    JSONObject jsonObject= JSON.parseObject(responseInfo.result);
                    // The balance is read as a string from data.integral and shown unchanged.
                    String integral=jsonObject.getJSONObject("data").getString("integral");
                    num.setText(integral);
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

    private void getRecord(){
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("userId",CommunityApplication.getInstance().getUserInfo().getUserId());
        // Sent without a progress dialog of its own, so it runs alongside getIntegral; a failed or
        // rejected reply is ignored and the list stays empty.
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/IntegralRecord", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("积分记录",responseInfo.result);
                if(isSuccess(responseInfo.result)){
                    JSONObject jsonObject= JSON.parseObject(responseInfo.result);
                    // RecordAdapter reads this field directly, so reassigning it and then
                    // notifying is enough to show the records.
                    list= JSON.parseArray(jsonObject.getJSONArray("data").toString(),IntegralInfo.class);
                    recordAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Only stops the load-more footer; no further records are requested.
        xListView.stopLoadMore();
    }

    class RecordAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list!=null?list.size():0;
        }

        @Override
        public IntegralInfo getItem(int position) {
            return list!=null?list.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Row views are recycled; the Info holder stored as the tag keeps the three text views
            // that were found once for each inflated row.
            if(convertView==null){
                convertView=getLayoutInflater().inflate(R.layout.item_integral_record,null);
                Info info=new Info();
                info.from= (TextView) convertView.findViewById(R.id.from);
                info.time= (TextView) convertView.findViewById(R.id.time);
                info.integral= (TextView) convertView.findViewById(R.id.integral);
                convertView.setTag(info);
            }
            Info info= (Info) convertView.getTag();
            IntegralInfo integralInfo=list.get(position);
            // The record's type text fills the "from" column, its time is formatted by
            // TimeUtil.getTime, and its integral value is shown unchanged.
            info.from.setText(integralInfo.getType());
            info.time.setText(TimeUtil.getTime(integralInfo.getTime()));
            info.integral.setText(integralInfo.getIntegral());
            return convertView;
        }

        class Info{
            TextView from,time,integral;
        }
    }

    private void setHead(){
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the new thread because getHttpBitmap fetches over the network; a
                    // malformed URL or an I/O error is only printed.
                    bmpHead= BitmapUtil.getHttpBitmap(userInfo.getHead());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The message is sent even after a failed download, so handMessage may apply a
                // null bitmap.
                mHandler.obtainMessage().sendToTarget();
            }
        };
        new Thread(runnable).start();
    }

    @Override
    public void handMessage(Message msg) {
        // Sets whatever bmpHead holds when the message arrives on the avatar in the header.
        head.setImageBitmap(bmpHead);
    }
}
