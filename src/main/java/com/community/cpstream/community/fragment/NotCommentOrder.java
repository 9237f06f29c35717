/*
 * Shows the user's shop orders that still await a review and opens the comment screen for a tapped
 * one. onCreateView injects the views and builds an adapter over an empty list. Each onResume
 * shows the refresh header and fetches; a pull-down refresh fetches again. The request carries the
 * user id, the shop list type and the not-commented order status. A successful reply replaces the
 * adapter's rows and toggles a placeholder text when no orders come back, and a tap opens
 * CommentAcitivity with the tapped ProductInfo.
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
import com.community.cpstream.community.activity.CommentAcitivity;
import com.community.cpstream.community.adapter.OrderItemAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.ProductInfo;
import com.community.cpstream.community.config.Config;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.personal.OrderActivity;
import com.community.cpstream.community.view.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class NotCommentOrder extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener
{

    /**
     * Shared across all instances; getInstance creates one only when it is null, and onCreateView
     * re-points it to the instance that inflated a view.
     */
    public static NotCommentOrder notCommentOrder;
    /**
     * Placeholder whose visibility is set only after a successful reply: shown for an empty list,
     * hidden otherwise, and left unchanged on failure.
     */
    @ViewInject(R.id.notOrderText)
    private TextView notOrderText;
    @ViewInject(R.id.shoplistview)
    private XListView shoplistview;

    private OrderItemAdapter orderItemAdapter = null;

    public static NotCommentOrder getInstance()
    {
        if (notCommentOrder == null)
        {
            notCommentOrder = new NotCommentOrder();
        }
        return notCommentOrder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_shop_order, null);
        ViewUtils.inject(this, view);
        // Re-pointing the static field here makes getInstance return the instance actually on
        // screen, even one the system created itself.
        notCommentOrder = this;
        initData();
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Shows the refresh header right away, since getList on the next line starts a fetch whose
        // reply or failure stops it.
        shoplistview.setAutoRefreshing();
        getList();
    }

    public void initData()
    {
        List<ProductInfo> productList = new ArrayList<>();
        orderItemAdapter = new OrderItemAdapter(getActivity(), productList);
        shoplistview.setAdapter(orderItemAdapter);
        shoplistview.setPullRefreshEnable(true);
        shoplistview.setPullLoadEnable(false);
        // Pull-down refresh calls onRefresh, and row taps go to onItemClick.
        shoplistview.setXListViewListener(this);
        shoplistview.setOnItemClickListener(this);
    }

    private void getList()
    {
        RequestParams params = new RequestParams();
        // The request is keyed by the current user's id, read from the application singleton's
        // stored user info.
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        // The type value Config.SHOP_ORDER_LIST_FLAG selects the shop order list.
        params.addQueryStringParameter("type", "" + Config.SHOP_ORDER_LIST_FLAG);
        // This key is spelled "Status" with a capital S; changing its case changes the parameter
        // name sent to the server.
        params.addQueryStringParameter("Status", "" + OrderActivity.ORDER_NOT_COMMENT_FLAG);
        HttpUtil.getInstance(getActivity())
                .post("http://api.example:8080/community/app/OrderList", params, new RequestCallBack<String>()
                {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        logMsg("未评价订单列表",responseInfo.result);
                        if (isSuccess(responseInfo.result))
                        {
                            // The "data" array is re-serialised and parsed as a typed ProductInfo
                            // list.
                            List<ProductInfo> list = JSON.parseArray(JSON.parseObject(responseInfo.result)
                                    .getJSONArray("data").toString(), ProductInfo.class);
                            // An empty "data" array gives a list of size 0, which shows the
                            // no-pending-review text over the list.
                            if (list.size() <= 0)
                            {
                                notOrderText.setText("暂无待评价订单");
                                notOrderText.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                // Hidden again once orders arrive, so the placeholder does not
                                // linger after a refresh that finds some.
                                notOrderText.setVisibility(View.GONE);
                            }
                            // Called for empty lists too, so rows from an earlier fetch are
                            // cleared.
                            orderItemAdapter.updateData(list);
                        }
                        // Closes the refresh header started in onResume, whatever the reply
                        // status.
                        shoplistview.stopRefresh();
                    }

                    @Override
                    public void onFailure(HttpException e, String s)
                    {
                        // On a network failure the old rows and placeholder state stay, and a
                        // toast asks the user to check the connection.
                        shoplistview.stopRefresh();
                        toastMsg(getActivity(), "请检查网络连接");
                    }
                });
    }

    @Override
    public void onRefresh()
    {
        getList();
    }

    @Override
    public void onLoadMore()
    {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Taps at position 0 are ignored; for a later position the item is read through
        // parent.getAdapter(), the adapter the list view actually holds.
        if (position > 0)
        {
            ProductInfo productInfo = (ProductInfo) parent.getAdapter().getItem(position);
            Bundle bundle = new Bundle();
            // putSerializable accepts the order because ProductInfo is Serializable; the comment
            // screen must read it back under the same "productInfo" key.
            bundle.putSerializable("productInfo",productInfo);
            // Goes through BaseFragment.startActivity, which does nothing when no activity
            // resolves the intent.
            startActivity(getActivity(), CommentAcitivity.class, bundle);
        }
    }
}
