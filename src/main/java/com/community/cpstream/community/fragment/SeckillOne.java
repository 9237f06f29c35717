/*
 * Shows one flash-sale round: the products of the first sort in the application's sort list, below
 * a header with an ad banner, a countdown and a status label. onCreateView inflates and attaches
 * the header, then initData sets an empty adapter and, if a sort exists, requests that sort's sale
 * with the user id. The success callback fills the adapter, starts the countdown from the
 * remaining milliseconds, sets the status label from the started code, and shows the first ad or a
 * default banner. Tapping a product opens ProductDetails.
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

public class SeckillOne extends BaseFragment implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.seckillList)
    private ListView listView;
    /**
     * The ad image, countdown and status live in the header and are found by hand in initHeader,
     * not injected.
     */
    private ImageView adImg;
    private SeckillAdapter seckillAdapter = null;
    private TimeDownView timeDownView = null;
    private TextView status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seckill, null);
        ViewUtils.inject(this, view);
        // The header is added before initData calls setAdapter, an order that older Android
        // ListView versions require for header views.
        initHeader();
        initData();
        return view;
    }

    public void initData(){
        List<ProductInfo> productInfoList = new ArrayList<>();
        seckillAdapter = new SeckillAdapter(getActivity(),productInfoList);
        listView.setAdapter(seckillAdapter);
        listView.setOnItemClickListener(this);

        // Only the sort at index 0 is used; with an empty sort list no request is made and the
        // list stays empty.
        List<SortInfo> sortList = CommunityApplication.getInstance().getSortList();
        if( sortList.size() > 0 ){
            getSeckillList(sortList.get(0).getSortId());
        }
    }

    private void initHeader(){
        View view = getActivity().getLayoutInflater().inflate(R.layout.header_seckill, null);
        adImg = (ImageView)view.findViewById(R.id.seckillAd);
        timeDownView = (TimeDownView)view.findViewById(R.id.seckillTimeDown);
        status = (TextView)view.findViewById(R.id.seckillStatus);
        listView.addHeaderView(view);
    }

    // splits the remaining milliseconds into hours, minutes and seconds for the countdown
    private void startCountdown(long remaining){
        // A zero or negative value leaves the countdown untouched, keeping whatever it last
        // showed.
        if( remaining > 0 ){
            // Example: for 5,430,000 ms, h = 1, the remainder 1,830,000 gives m = 30, and the last
            // 30,000 gives s = 30. Hours are not capped, so 90,000,000 ms gives h = 25.
            int h = (int) (remaining / (60 * 60 * 1000));
            int m = (int) (remaining % (60 * 60 * 1000) / (60 * 1000));
            int s = (int) (remaining % (60 * 60 * 1000) % (60 * 1000) / 1000);
            // The first slot is always 0 here; hours, minutes and seconds fill the other three.
            int times[] = {0,h,m,s};
            timeDownView.setTimes(times);
            // A countdown that is already running only gets the new times and is not started a
            // second time.
            if( !timeDownView.isRun() ){
                timeDownView.run();
            }
        }
    }

    /**
     * Posts the sort id and the current user id; on success the header and the product list are
     * both filled from the single reply.
     */
    private void getSeckillList(String sortId){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sortId", sortId);
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());

        HttpUtil.getInstance(getActivity()).post("http://shop.example:8080/community/app/SeckillList", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("秒杀列表",responseInfo.result);
                if( isSuccess(responseInfo.result) ){
                    // Here data is a single object, mapped whole to SeckillInfo, which carries the
                    // products, remaining time, started code and ads.
                    final SeckillInfo seckillInfo = JSON.parseObject(JSON.parseObject(responseInfo.result).getJSONObject("data").toString(),SeckillInfo.class);
                    seckillAdapter.updateData(seckillInfo.getCommodity());
                    startCountdown(seckillInfo.getRemaining());

                    // Codes 0, 1 and 2 each set their own label; any other value leaves the
                    // previous label unchanged.
                    switch (seckillInfo.getStarted()){
                        case 0:
                            status.setText("已结束");
                            break;
                        case 1:
                            status.setText("抢购中");
                            break;
                        case 2:
                            status.setText("未开始");
                            break;
                    }

                    // Only the first ad is used: its url goes to the shared bitmap loader, and its
                    // title and content go to AdDetailsActivtiy on tap. A null or empty ad list
                    // shows the bundled banner instead.
                    if( seckillInfo.getAd() != null && seckillInfo.getAd().size() > 0 ){
                        CommunityApplication.getInstance().getBitmapUtils().display(adImg,seckillInfo.getAd().get(0).getUrl());
                        adImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), AdDetailsActivtiy.class);
                                intent.putExtra("title",seckillInfo.getAd().get(0).getTitle());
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
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list's header
        if( position > 0 ){
            // Reads the product through the parent's adapter, which includes the header offset,
            // and passes it to ProductDetails as the productInfo extra.
            ProductInfo productInfo =  (ProductInfo) parent.getAdapter().getItem(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("productInfo",productInfo);
            startActivity(getActivity(), ProductDetails.class,bundle);
        }
    }
}
