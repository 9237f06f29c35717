/*
 * Shows a flash-sale product list whose ListView header holds an ad image, a countdown view and a
 * status label. onCreateView injects the views, adds the header, then installs an empty
 * SeckillAdapter. When the application's sort list has at least two entries, it requests the list
 * for the second entry's sortId. The response fills the adapter, starts the countdown from the
 * remaining milliseconds, sets the status label and shows either the first ad or a default banner.
 * Tapping a product row opens ProductDetails with that ProductInfo.
 */
package com.community.cpstream.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.AdDetailsActivtiy;
import com.community.cpstream.community.activity.ProductDetails;
import com.community.cpstream.community.adapter.SeckillAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.ProductInfo;
import com.community.cpstream.community.bean.SeckillInfo;
import com.community.cpstream.community.bean.SortInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.TimeDownView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class SeckillTwo extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Filled by ViewUtils.inject in onCreateView and null before that, so initHeader and initData
     * must run after the inject call.
     */
    @ViewInject(R.id.seckillList)
    private ListView listView;
    private SeckillAdapter seckillAdapter = null;

    private ImageView adImg;
    private TimeDownView timeDownView = null;
    private TextView  status;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seckill, null);
        ViewUtils.inject(this, view);
        // The header is added before initData calls setAdapter, because older Android versions
        // reject addHeaderView after setAdapter. The header becomes list position 0.
        initHeader();
        initData();
        return view;
    }

    public void initData(){

        // Starts empty; rows arrive only through updateData in the success callback of
        // getSeckillList.
        List<ProductInfo> infoList = new ArrayList<ProductInfo>();
        seckillAdapter = new SeckillAdapter(getActivity(), infoList);
        listView.setAdapter(seckillAdapter);
        listView.setOnItemClickListener(this);

        List<SortInfo> sortList = CommunityApplication.getInstance().getSortList();
        // With fewer than two sorts no request is made, and both the list and the header stay
        // empty.
        if (sortList.size()>1)getSeckillList(sortList.get(1).getSortId());

    }

    private void initHeader(){
        View view = getActivity().getLayoutInflater().inflate(R.layout.header_seckill, null);
        adImg = (ImageView) view.findViewById(R.id.seckillAd);
        timeDownView = (TimeDownView) view.findViewById(R.id.seckillTimeDown);
        status = (TextView) view.findViewById(R.id.seckillStatus);
        listView.addHeaderView(view);

    }


    /**
     * Splits milliseconds into hours, minutes and seconds for TimeDownView. For example, 3,725,000
     * ms gives hour 1, restOfHour 125,000, minute 2 and second 5, so times is {0,1,2,5}. The first
     * slot is always 0, so hours are never folded into it: 90,000,000 ms gives hour 25. A value of
     * zero or less leaves the view untouched.
     */
    private void startCountdown(long remaining){
        if (remaining>0){
            int hour = (int) (remaining/60/60/1000);
            int restOfHour = (int) (remaining%(60*60*1000));
            int minute = restOfHour/60/1000;
            int second = restOfHour%(60*1000)/1000;
            int[] times={0,hour,minute,second};
            timeDownView.setTimes(times);
            // run is started only when the view is not already running; later calls just hand new
            // times to the running view.
            if ( ! timeDownView.isRun()) {
                timeDownView.run();//开始倒计时
            }
        }
    }

    /**
     * 秒杀列表
     */
    private void getSeckillList(String sortId){
        // Posts the sortId and the current user's id. The callback writes to the header views and
        // the adapter, so it relies on initHeader and initData having set them up.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sortId",sortId);
        params.addQueryStringParameter("userId",CommunityApplication.getInstance().getUserInfo().getUserId());
        String url="http://app.community.example:8080/community/app/SeckillList";
        HttpUtil.getInstance(getActivity()).post(url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                Log.i("秒杀列表", info.result);
                if (isSuccess(info.result)) {
                    JSONObject jsonObject =   JSON.parseObject(info.result);
                    // The data object carries the commodity rows, remaining milliseconds, a
                    // started code and an ad list, and each is used below.
                    final SeckillInfo seckillInfo = JSON.parseObject(jsonObject.getJSONObject("data").toString(),SeckillInfo.class);
                    seckillAdapter.updateData(seckillInfo.getCommodity());

                    startCountdown(seckillInfo.getRemaining());

                    // started 1 shows the in-progress text, 0 the ended text and 2 the not-started
                    // text. Any other code leaves the label unchanged.
                    switch (seckillInfo.getStarted()){

                        case 1:
                            status.setText("抢购中");
                            break;
                        case 0:
                            status.setText("已结束");
                            break;
                        case 2:
                            status.setText("未开始");
                            break;

                    }


                    // Only the first ad is used. Its image URL is displayed, and a tap opens
                    // AdDetailsActivtiy with that ad's title and content. With no ads, the bundled
                    // banner is shown instead.
                    if ( seckillInfo.getAd() != null && seckillInfo.getAd().size()>0) {
                        CommunityApplication.getInstance().getBitmapUtils().display(adImg, seckillInfo.getAd().get(0).getUrl());

                        adImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(getActivity(),AdDetailsActivtiy.class);
                                intent.putExtra("title", seckillInfo.getAd().get(0).getTitle() );
                                intent.putExtra("content",seckillInfo.getAd().get(0).getContent());
                                getActivity().startActivity(intent);
                            }
                        });
                    }else {
                        adImg.setImageResource(R.mipmap.seckill_banner);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Position 0 is the header, so only i > 0 is a product. The item is read from the adapter
        // the ListView actually holds, which accounts for the header offset.
        if (i>0) {
            ProductInfo info = (ProductInfo) adapterView.getAdapter().getItem(i);
            Bundle bundle = new Bundle();
            bundle.putSerializable("productInfo", info);
            startActivity(getActivity(), ProductDetails.class, bundle);
        }
    }


}
