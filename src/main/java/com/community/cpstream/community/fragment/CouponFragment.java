/*
 * Lists the user's coupons in the can-use status and lets the user pick one to hand back to the
 * host activity. A static field tracks the live instance: getInstance creates one only when it is
 * null, and onCreateView re-points it to whichever instance inflated a view. Each onResume and
 * pull-down refresh posts the user id and status, and a successful reply replaces the adapter's
 * list. A tap either refuses the coupon with a toast or returns its id, reach, sum and full amount
 * in a RESULT_OK intent and finishes the host activity.
 */
package com.community.cpstream.community.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.CouponAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.CouponInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.personal.CouponActivity;
import com.community.cpstream.community.view.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：未使用
 * 
 */
public class CouponFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener
{

    /**
     * Shared across all instances; getInstance hands it out and onCreateView overwrites it.
     */
    public static CouponFragment couponFragment;

    @ViewInject(R.id.couponListView)
    private XListView couponListView;

    private CouponAdapter couponAdapter = null;

    public static CouponFragment getInstance()
    {
        if (couponFragment == null)
        {
            couponFragment = new CouponFragment();
        }
        return couponFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_coupon, null);
        ViewUtils.inject(this, view);
        // Re-pointing the static field here makes getInstance return the instance actually on
        // screen, even one the system created itself.
        couponFragment = this;
        initData();
        return view;
    }

    @Override
    public void onResume(){
    	super.onResume();
    	// Reloads on every resume so the list reflects coupons spent or expired while the user was
    	// elsewhere.
    	getList();
    }

    public void initData()
    {
        List<CouponInfo> list = new ArrayList<>();
        couponAdapter = new CouponAdapter(getActivity(), list);
        couponListView.setAdapter(couponAdapter);
        couponListView.setXListViewListener(this);
        couponListView.setPullLoadEnable(false);
        couponListView.setPullRefreshEnable(true);
        couponListView.setXListViewListener(this);
        // Row taps go to onItemClick, which decides whether the coupon may be returned.
        couponListView.setOnItemClickListener(this);
    }

    private void getList(){
    	RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        // The status value selects which coupons the server returns; this fragment asks for
        // COUPON_STATUS_CAN_USE, while CouponFragment2 asks for used and CouponFragment3 for
        // expired ones.
        params.addQueryStringParameter("status", "" + CouponActivity.COUPON_STATUS_CAN_USE);
        HttpUtil.getInstance(getActivity()).post("http://api.example:8080/community/app/CouponList", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        logMsg("优惠券列表", responseInfo.result);
                        if (isSuccess(responseInfo.result)) {
                            // The "data" array is re-serialised and parsed as a typed CouponInfo
                            // list before it replaces the adapter's rows.
                            List<CouponInfo> list = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("data").toString(), CouponInfo.class);
                            couponAdapter.updateData(list);
                        }
                        // Closes the refresh header whatever the reply status, so an error reply
                        // does not leave it showing.
                        couponListView.stopRefresh();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On a network failure the old list stays and a toast asks the user to
                        // check the connection.
                        couponListView.stopRefresh();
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
        // The item is read through parent.getAdapter(), the adapter the list view actually holds,
        // rather than through couponAdapter directly.
        CouponInfo couponInfo = (CouponInfo) (parent.getAdapter().getItem(position));
        // Not-applicable coupons are checked first; a usable coupon reads status 0, used or expired
        // ones below 0.
        if (couponInfo.isNotUse())
        {
            toastMsg(getActivity(), "不满足满减条件");
        }
        else if (couponInfo.getStatus() < 0)
        {
            toastMsg(getActivity(), "该优惠券已失效");
        }
        else
        {
            Intent intent = new Intent();
            // Four extras describe the chosen coupon: its id, reach, sum and full amount, under
            // the keys "couponId", "reach", "sum" and "full".
            intent.putExtra("couponId", couponInfo.getCouponsId());
            intent.putExtra("reach", couponInfo.getReach());
            intent.putExtra("sum", couponInfo.getSum());
            intent.putExtra("full" , couponInfo.getFullAmount());
            // The result has to be set before finish() so the host activity delivers it to
            // whatever started it for a result.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }
}
