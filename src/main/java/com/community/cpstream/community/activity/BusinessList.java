/*
 * Shows the businesses for one service category in a list sorted by a value the user picks from a
 * radio group. onCreate reads the category from the launching intent in initData, wires an empty
 * adapter and the listeners, then requests the default order. Each radio change stores a new
 * sequence value and requests again. The parsed response goes to the adapter, and tapping a row
 * opens StoreDetails with that row's BusinessInfo.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.BusinessAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.BusinessInfo;
import com.community.cpstream.community.bean.ServiceInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class BusinessList extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
    @ViewInject(R.id.businessListView)
    private ListView listView;
    
    @ViewInject(R.id.notBusiness)
    private TextView notBusiness;
    
    @ViewInject(R.id.businGroup)
    private RadioGroup radioGroup;
    
    /**
     * Sequence value sent to the server. It starts at 2, the same value the sales button sets, so
     * the first load and a sales selection ask for the same order.
     */
    private int TYPE = 2;
    
    /**
     * Sent as pageNo; nothing in this class changes it, so every request asks for page 1.
     */
    private int PAGE = 1;
    
    private int BUSINESS_TYPE = 1;
    
    private ServiceInfo serviceInfo = null;
    
    private BusinessAdapter adapter = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_list);
        // initData has to run first, because getList reads serviceInfo for the sortId and its
        // callback writes to the adapter, and initData sets both.
        initData();
        getList(TYPE);
    }
    
    @Override
    public void initData()
    {
        // The intent must carry a ServiceInfo under serviceInfo; its name becomes the title and
        // its sortId goes into every request.
        serviceInfo = (ServiceInfo) getIntent().getSerializableExtra("serviceInfo");
        // Bundle.getInt yields 0 when the type key is absent.
        BUSINESS_TYPE = getIntent().getExtras().getInt("type");
        
        setTitleText(serviceInfo.getName());
        
        // The adapter starts empty and is filled only when the server answers.
        List<BusinessInfo> list = new ArrayList<BusinessInfo>();
        adapter = new BusinessAdapter(this, list);
        
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }
    
    /**
     * 获取商家列表
     */
    public void getList(int sequence)
    {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("sequence", sequence + "");
        params.addQueryStringParameter("sortId", serviceInfo.getSortId());
        params.addQueryStringParameter("pageNo", PAGE + "");
        
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/BusinessList", params,
                new RequestCallBack<String>()
        {
            
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                logMsg("附近商家列表", responseInfo.result);
                // Only a body that isSuccess accepts is parsed; any other body is handed to
                // httpToast.
                if (isSuccess(responseInfo.result))
                {
                    // The body is read as an object whose data field is an array; that array is
                    // serialised again and parsed into BusinessInfo objects.
                    List<BusinessInfo> list =
                            JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("data").toString(), BusinessInfo.class);
                    // The parsed page goes to the adapter through updateData; the activity keeps
                    // no copy of it.
                    adapter.updateData(list);
                    // An empty data array reveals the notBusiness text instead of the list.
                    if (list.size() > 0)
                        listView.setVisibility(View.VISIBLE);
                    else
                        notBusiness.setVisibility(View.VISIBLE);
                }
                else
                {
                    httpToast(responseInfo.result);
                }
                // The progress shown before the request is dismissed on every path: after the UI
                // update here, and before the toast on failure.
                dismissTheProgress();
            }
            
            @Override
            public void onFailure(HttpException error, String msg)
            {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkId)
    {
        // Each button maps to a sequence value: price 1, sales 2, distance 3. An id outside these
        // three leaves TYPE as it was, and the list is still requested again.
        switch (checkId)
        {
            case R.id.price:
                TYPE = 1;
                break;
            case R.id.distance:
                TYPE = 3;
                break;
            case R.id.sales:
                TYPE = 2;
                break;
        }
        getList(TYPE);
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {        
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The row is taken from the AdapterView's own adapter at the clicked position and passed
        // to StoreDetails under businessInfo.
        BusinessInfo info = (BusinessInfo) parent.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("businessInfo", info);
        startActivity(this, StoreDetails.class, bundle);
    }
    
}
