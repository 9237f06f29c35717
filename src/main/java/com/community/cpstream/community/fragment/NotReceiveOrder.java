/*
 * Shows the signed-in user's shop orders that are awaiting receipt in a pull-to-refresh list and
 * opens an order's details on tap. onCreateView injects the views and calls initData, which sets
 * up an empty adapter, the list listeners and the AppCallBack receipt-list hook. onResume, a
 * pull-down and listRefresh each call getList. getList posts the user id, the order-list type and
 * the awaiting-receipt status, and its callback refreshes the adapter, the empty-state text and
 * the refresh state.
 */
package com.community.cpstream.community.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.ShopOrdeAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.OrderInfo;
import com.community.cpstream.community.callback.AppCallBack;
import com.community.cpstream.community.config.Config;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.personal.OrderActivity;
import com.community.cpstream.community.personal.OrderDetails;
import com.community.cpstream.community.view.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class NotReceiveOrder extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener,AppCallBack.OrderRecListRefreshListener{
    @ViewInject(R.id.shoplistview)
    private XListView shoplistview;
    @ViewInject(R.id.notOrderText)
    private TextView notOrderText;

    /**
     * Built over an empty list in initData; each accepted reply swaps its rows through updateData.
     */
    private ShopOrdeAdapter shopOrdeAdapter = null;
    /**
     * Shared instance for getInstance; nothing else in this class assigns it.
     */
    public static NotReceiveOrder notReceiveOrder = null;
    /**
     * Lazily creates one fragment on the first call and returns the same object afterwards.
     */
    public static NotReceiveOrder getInstance(){
        if( notReceiveOrder == null ){
            notReceiveOrder =  new NotReceiveOrder();
        }
        return notReceiveOrder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_order, null);
        ViewUtils.inject(this, view);
        // Must follow ViewUtils.inject, since initData calls into the injected list view.
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on every resume, so the list reflects changes made while another screen
        // was in front.
        shoplistview.setAutoRefreshing();
        getList();
    }

    public void initData(){
        List<OrderInfo> orderInfoList = new ArrayList<>();
        shopOrdeAdapter = new ShopOrdeAdapter(getActivity(),orderInfoList);
        shoplistview.setAdapter(shopOrdeAdapter);
        shoplistview.setPullRefreshEnable(true);
        // Load-more is disabled and only pull-to-refresh is active, because one request returns
        // every order.
        shoplistview.setPullLoadEnable(false);
        shoplistview.setXListViewListener(this);
        shoplistview.setOnItemClickListener(this);
        // Lets AppCallBack trigger listRefresh on this fragment.
        AppCallBack.getInstance().setOrderRecListRefreshListener(this);
    }

    /**
     * Posts the current user id, Config's shop order-list type and the awaiting-receipt status;
     * the result is handled asynchronously below.
     */
    private void getList(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("type", "" + Config.SHOP_ORDER_LIST_FLAG);
        // Status 2: orders awaiting receipt
        params.addQueryStringParameter("Status", "" + OrderActivity.ORDER_NOT_REC_FLAG);

        HttpUtil.getInstance(getActivity()).post("http://shop.example:8080/community/app/OrderList", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("待收货订单列表",responseInfo.result);
                if( isSuccess(responseInfo.result) ){
                    // The data array is serialised back to text and then mapped element by element
                    // to OrderInfo objects.
                    List<OrderInfo> orderInfoList = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("data").toString(), OrderInfo.class);
                    // With zero orders the no-orders text is shown; otherwise it is hidden.
                    if( orderInfoList.size() <= 0 ){
                        notOrderText.setVisibility(View.VISIBLE);
                    }else{
                        notOrderText.setVisibility(View.GONE);
                    }

                    shopOrdeAdapter.updateData( orderInfoList );
                }

                // Placed outside the isSuccess check, so the refresh ends even when the reply is
                // rejected.
                shoplistview.stopRefresh();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The old rows stay in place on failure; the refresh stops and a network toast is
                // shown.
                shoplistview.stopRefresh();
                toastMsg(getActivity(), "请检查网络连接");
            }
        });
    }

    @Override
    public void onRefresh() {
        getList();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list's header
        if( position > 0 ){
            // Takes the item from the parent's adapter, whose positions include the header, and
            // sends it to OrderDetails as the orderInfo extra.
            OrderInfo orderInfo =  (OrderInfo) parent.getAdapter().getItem(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("orderInfo",orderInfo);
            startActivity(getActivity(), OrderDetails.class, bundle);
        }
    }

    @Override
    public void listRefresh() {
        shoplistview.setAutoRefreshing();
        getList();
    }
}
