/*
 * Shows the flash-sale screen, with up to three time-slot tabs that each page to a fragment.
 * onCreate first posts the request for time slots, then initData creates the three fragments and
 * attaches the radio-group and pager listeners. On success the full slot list is stored on the
 * application object. The first three names label the radio buttons and unused buttons are hidden.
 * The pager gets one fragment for each slot, up to three. Checking a radio button moves the pager,
 * and swiping the pager checks the matching button, so the two stay in step.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.SeckillAdapter;
import com.community.cpstream.community.adapter.ViewPagerAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.SortInfo;
import com.community.cpstream.community.fragment.SeckillOne;
import com.community.cpstream.community.fragment.SeckillThree;
import com.community.cpstream.community.fragment.SeckillTwo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品秒杀主界面
 */
public class SecKillActivity extends BaseActivity
        implements RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener
{

    @ViewInject(R.id.seckillGroup)
    private RadioGroup radioGroup;

    @ViewInject(R.id.seckillRadio1)
    private RadioButton radioButton1;

    @ViewInject(R.id.seckillRadio2)
    private RadioButton radioButton2;

    @ViewInject(R.id.seckillRadio3)
    private RadioButton radioButton3;

    @ViewInject(R.id.seckillPager)
    private ViewPager viewPager;

    /**
     * Created in initData, not at declaration. getSortime's callback puts them into the pager, so
     * they must exist by the time the response is handled.
     */
    private SeckillOne seckillOne ;

    private SeckillTwo seckillTwo;

    private SeckillThree seckillThree;

    private SeckillAdapter seckillAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sec_kill);
        setTitleText("商品秒杀");
        // The request is sent before initData runs. The fragments it needs are created in initData
        // right after, ahead of the response being handled.
        getSortime();
        initData();

    }

    @Override
    public void initData() {
        seckillOne = new SeckillOne();
        seckillTwo = new SeckillTwo();
        seckillThree = new SeckillThree();
        radioGroup.setOnCheckedChangeListener(this);
        // With both listeners set, a radio check calls setCurrentItem, which triggers
        // onPageSelected and checks that same button again. The selection comes to rest once both
        // sides agree.
        viewPager.setOnPageChangeListener(this);
    }


    /**
     * Loads the time slots for the current user, then builds the tabs and pages from them. The
     * progress is closed on every outcome.
     */
    private void getSortime(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/SeckillSortList", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("秒杀时间段",responseInfo.result);
                if (isSuccess(responseInfo.result)){
                    List<SortInfo> sortList = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("data").toString(),SortInfo.class);
                    // The whole list is stored on the application object, even past three entries.
                    // Only the first three get tabs here.
                    CommunityApplication.getInstance().setSortList(sortList);
                    // With an empty list no adapter is set, the pager stays empty and all three
                    // buttons keep their layout state.
                    if (sortList.size() > 0) {
                        radioButton1.setText(sortList.get(0).getName());
                        // Example: two slots label buttons 1 and 2 and hide button 3. The pager
                        // then gets seckillOne and seckillTwo, so tabs and pages both count two.
                        if (sortList.size() > 1) radioButton2.setText(sortList.get(1).getName()); else radioButton2.setVisibility(View.GONE);
                        if (sortList.size() > 2) radioButton3.setText(sortList.get(2).getName()); else radioButton3.setVisibility(View.GONE);

                        List<Fragment> list = new ArrayList<Fragment>();
                        list.add(seckillOne);
                        if (sortList.size() > 1) list.add(seckillTwo);
                        if (sortList.size() > 2) list.add(seckillThree);
                        // Pages are dropped only from the end, so page index i always matches the
                        // i-th slot.
                        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), list);
                        viewPager.setAdapter(adapter);
                    }
                }else {
                    httpToast(responseInfo.result);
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




    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Each button maps to a fixed page index, 0 to 2. A hidden button cannot be checked by
        // tapping, so it never points past the pages that exist.
        switch (id){
            case R.id.seckillRadio1:
                viewPager.setCurrentItem(0);
                break;

            case R.id.seckillRadio2:
                viewPager.setCurrentItem(1);
                break;

            case R.id.seckillRadio3:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    /**
     * Page i checks child i of the radio group. This relies on the three buttons being the group's
     * first children, in page order. Hidden buttons stay children, so the indices still line up.
     */
    @Override
    public void onPageSelected(int i) {
        ((RadioButton) radioGroup.getChildAt(i)).setChecked(true);

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
