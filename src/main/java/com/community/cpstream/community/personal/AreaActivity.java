/*
 * Lets the user pick a district through three linked lists. Each level is fetched with its level
 * number and the parent's id. Choosing a province clears the city and district lists and loads
 * cities, and choosing a city clears the districts and loads them. Choosing a district returns,
 * with RESULT_OK, the province, city and district names joined by spaces as addr and the district
 * id as aid. The province and city fields hold the current choices and feed both the header text
 * and the returned address.
 */
package com.community.cpstream.community.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.adapter.AreaAdapter;
import com.community.cpstream.community.adapter.PCAdapter;
import com.community.cpstream.community.bean.AreaInfo;
import com.community.cpstream.community.bean.PcBean;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区：依次选省（直辖市）、市、区县，选中区县后以 addr（省 市 区县）和 aid（区县ID）返回
 */
public class AreaActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Sent as the level parameter and used in the reply handler to choose which list to fill.
     */
    private static final int LEVEL_PROVINCE = 1;
    private static final int LEVEL_CITY = 2;
    private static final int LEVEL_DISTRICT = 3;

    @ViewInject(R.id.areaChoice)
    private TextView areaChoice;
    @ViewInject(R.id.areaProvince)
    private ListView provinceListView;
    @ViewInject(R.id.areaCity)
    private ListView cityListView;
    @ViewInject(R.id.areaDistrict)
    private ListView districtListView;

    private PCAdapter provinceAdapter;
    private PCAdapter cityAdapter;
    private AreaAdapter districtAdapter;
    private PcBean province;
    private PcBean city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area);
        setTitleText("选择地区");
        initData();
    }

    @Override
    public void initData() {
        provinceAdapter = new PCAdapter(this, new ArrayList<PcBean>());
        cityAdapter = new PCAdapter(this, new ArrayList<PcBean>());
        // All three adapters start empty and are refilled through updateData as replies arrive.
        districtAdapter = new AreaAdapter(this, new ArrayList<AreaInfo>());
        provinceListView.setAdapter(provinceAdapter);
        cityListView.setAdapter(cityAdapter);
        districtListView.setAdapter(districtAdapter);
        provinceListView.setOnItemClickListener(this);
        cityListView.setOnItemClickListener(this);
        districtListView.setOnItemClickListener(this);
        showChoice();
        // Provinces have no parent, so an empty parentId is sent, which encodes as "parentId=".
        queryArea(LEVEL_PROVINCE, "");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        if (parent == provinceListView) {
            province = check(provinceAdapter, (PcBean) item);
            // A new province makes the old city choice invalid, so it is cleared before the header
            // is redrawn.
            city = null;
            cityAdapter.updateData(new ArrayList<PcBean>());
            districtAdapter.updateData(new ArrayList<AreaInfo>());
            showChoice();
            queryArea(LEVEL_CITY, province.getId());
        } else if (parent == cityListView) {
            city = check(cityAdapter, (PcBean) item);
            districtAdapter.updateData(new ArrayList<AreaInfo>());
            showChoice();
            queryArea(LEVEL_DISTRICT, city.getId());
        } else {
            // A district can only be tapped after a city was chosen, since the district list is
            // emptied whenever the province or city changes, so province and city are set here.
            AreaInfo district = (AreaInfo) item;
            Intent intent = new Intent();
            // For example, names "A", "B" and "C" give "A B C".
            intent.putExtra("addr", province.getName() + " " + city.getName() + " " + district.getAname());
            intent.putExtra("aid", district.getAid());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    // 只让选中的一项高亮
    private PcBean check(PCAdapter adapter, PcBean checked) {
        // Compares by reference, which works because the clicked item comes from this same
        // adapter; only that bean ends up checked.
        for (int i = 0; i < adapter.getCount(); i++) {
            PcBean bean = (PcBean) adapter.getItem(i);
            bean.setChecked(bean == checked);
        }
        adapter.notifyDataSetChanged();
        return checked;
    }

    private void showChoice() {
        // With province "X" and no city the header reads "X 请选择"; with nothing chosen it reads
        // "请选择".
        areaChoice.setText((province == null ? "" : province.getName() + " ")
                + (city == null ? "" : city.getName() + " ") + "请选择");
    }

    /**
     * @param level    1 省（直辖市），2 市，3 区县
     * @param parentId 上一级的ID，查省时为空
     */
    private void queryArea(final int level, String parentId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("level", String.valueOf(level));
        params.addQueryStringParameter("parentId", parentId);
        // The progress dialog is dismissed first in both callbacks.
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/queryArea", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("查询区域", responseInfo.result);
                dismissTheProgress();
                if (!isSuccess(responseInfo.result)) {
                    httpToast(responseInfo.result);
                    return;
                }
                String data = JSON.parseObject(responseInfo.result).getJSONArray("data").toString();
                // The captured level, not the current selection, decides which list the reply
                // fills.
                if (level == LEVEL_PROVINCE) {
                    provinceAdapter.updateData(JSON.parseArray(data, PcBean.class));
                } else if (level == LEVEL_CITY) {
                    cityAdapter.updateData(JSON.parseArray(data, PcBean.class));
                } else {
                    districtAdapter.updateData(JSON.parseArray(data, AreaInfo.class));
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("网络异常，请稍后再试");
            }
        });
    }
}
