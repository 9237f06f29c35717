/*
 * Lists the user's delivery addresses in a pull-to-refresh list and lets the user pick one to
 * return to the calling screen. Pages come from one POST endpoint. A refresh resets PAGE to 1 and
 * calls getAddress(0), and load-more increments PAGE and calls getAddress(1). The flag decides
 * whether the adapter is handed the result through updateData or addData. Tapping a row puts its
 * fields into a result Intent and closes the screen.
 */
package com.community.cpstream.community.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.activity.NewAddress;
import com.community.cpstream.community.adapter.AddressAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.AddressInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class AddressManager extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * The adapter wraps mlist, which is created in initData; both stay null until initData runs.
     */
    private AddressAdapter addressAdapter = null;
    private List<AddressInfo> mlist = null;
    /**
     * Current page number sent as pageNo: set to 1 by onRefresh and raised by one on each
     * onLoadMore.
     */
    private int PAGE = 1;
    @ViewInject(R.id.addrListview)
    private XListView addrListview;

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        setTitleText("地址管理");
        setRightImg(R.mipmap.add);
        // The right-hand image opens NewAddress with flag set to 1 in its bundle.
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle=new Bundle();
                bundle.putInt("flag",1);
                startActivity(AddressManager.this, NewAddress.class,bundle);
            }
        });
        initData();
        // onResume always follows onCreate and calls onRefresh, so page 1 is requested again right
        // after this call.
        getAddress(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
       // Runs on every return to this screen, including after NewAddress closes, so the list
       // resets to page 1 and the adapter gets a fresh first page.
       onRefresh();
    }

    @Override
    public void initData() {
        mlist = new ArrayList<>();
        addressAdapter = new AddressAdapter(this, mlist);
        addrListview.setAdapter(addressAdapter);
        addrListview.setOnItemClickListener(this);
        // Load-more starts disabled and is switched on only in getAddress, once a page returns
        // more than 10 items.
        addrListview.setPullLoadEnable(false);
        addrListview.setPullRefreshEnable(true);
        addrListview.setXListViewListener(this);
        addrListview.setAutoRefreshing();
    }


    /**
     * 获取收货地址列表
     */
    private void getAddress(final int flag){

        RequestParams params = new RequestParams();
        // The user id is read from the application's user info without a check, so a logged-in
        // user must be stored there.
        params.addQueryStringParameter("userId",  CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("pageNo", PAGE+"");
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/AddressList", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("收货地址列表",responseInfo.result);
                if(isSuccess(responseInfo.result)){
                    JSONObject object= JSON.parseObject(responseInfo.result);
                    // The reply's "data" array is parsed straight into AddressInfo objects.
                    List<AddressInfo> list= JSON.parseArray(object.getJSONArray("data").toString(), AddressInfo.class);
                    if(flag==0){
                       addressAdapter.updateData(list);
                    }else{
                        addressAdapter.addData(list);
                    }
                    // With 10 items on a page load-more stays as it was, and with 11 it is
                    // enabled. Nothing here turns it off again, so once enabled it stays on.
                    if(list.size()>10){
                        addrListview.setPullLoadEnable(true);
                    }
                }
                // Both indicators are stopped whatever isSuccess decides, so a rejected reply
                // still ends the pull animation.
                pullStop();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request leaves PAGE at the value onLoadMore already set, so the next
                // load-more skips ahead one more page.
                pullStop();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is ignored. Any other row is looked up through parent.getAdapter(), so the
        // position is resolved by the list's own adapter rather than by index into mlist.
        if(position!=0){
            AddressInfo addressInfo= (AddressInfo) parent.getAdapter().getItem(position);
            Intent intent=new Intent();
            intent.putExtra("rec",addressInfo.getConsignee());
            intent.putExtra("phone",addressInfo.getPhone());
            // Area and address are joined with no separator, so "North District" and "5 Lake Road"
            // become "North District5 Lake Road".
            intent.putExtra("addr",addressInfo.getArea()+addressInfo.getAddress());
            intent.putExtra("addrId",addressInfo.getAddressId());
            // The caller receives RESULT_OK with the extras rec, phone, addr and addrId, and this
            // screen then finishes.
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public void onRefresh() {
        PAGE=1;
        getAddress(0);
    }

    @Override
    public void onLoadMore() {
        // PAGE is raised before the request is made, so the new page number is the one sent.
        PAGE++;
        getAddress(1);
    }

    /**
     * Both stops are called each time, because the same callback serves refresh and load-more
     * requests.
     */
    private void pullStop(){
        addrListview.stopRefresh();
        addrListview.stopLoadMore();
    }
}
