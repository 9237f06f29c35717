/*
 * Shows one service order, found by the id in the launching Intent. It is fetched once when the
 * screen opens and its fields fill the detail rows. Each optional field that comes back empty
 * hides its whole row instead of showing a blank; the two times are always shown.
 */
package com.community.cpstream.community.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.bean.ServiceOrderInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.TimeUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ServiceOrderDetails extends BaseActivity {

    @ViewInject(R.id.orderNum)
    private TextView orderNum;
    @ViewInject(R.id.orderNum_ll)
    private LinearLayout orderNum_ll;
    @ViewInject(R.id.addTime)
    private TextView addTime;
    @ViewInject(R.id.addTime_ll)
    private LinearLayout addTime_ll;
    @ViewInject(R.id.orderTime)
    private TextView orderTime;
    @ViewInject(R.id.orderTime_ll)
    private LinearLayout orderTime_ll;
    @ViewInject(R.id.telphone)
    private TextView telphone;
    @ViewInject(R.id.telphone_ll)
    private LinearLayout telphone_ll;
    @ViewInject(R.id.memo)
    private TextView memo;
    @ViewInject(R.id.memo_ll)
    private LinearLayout memo_ll;
    @ViewInject(R.id.shopName)
    private TextView shopName;
    @ViewInject(R.id.shopName_ll)
    private LinearLayout shopName_ll;
    @ViewInject(R.id.goodsName)
    private TextView goodsName;
    @ViewInject(R.id.goodsName_ll)
    private LinearLayout goodsName_ll;
    @ViewInject(R.id.orderMoney)
    private TextView orderMoney;
    @ViewInject(R.id.orderMoney_ll)
    private LinearLayout orderMoney_ll;

    /**
     * Read from the "orderId" extra and sent as the only request parameter.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_service_order);

        setTitleText("订单详情");

        orderId = getIntent().getStringExtra("orderId");

        getJsonData();
    }

    private void getJsonData() {

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);

        // Dismissed in both callbacks, so the progress dialog cannot stay up after the request
        // ends.
        showDefaulProgress(this);

        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/serviceOrderDetail", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("服务订单", responseInfo.result);
                if (isSuccess(responseInfo.result)) {
                    // The "data" object is parsed into ServiceOrderInfo; all fields below come
                    // from it.
                    ServiceOrderInfo serviceOrderInfo = JSON.parseObject(JSON.parseObject(responseInfo.result).getJSONObject("data").toString(), ServiceOrderInfo.class);
                    // The order number and each of the rows below follow the same pattern: an
                    // empty value hides the row, otherwise its text is set.
                    if (TextUtils.isEmpty(serviceOrderInfo.getOrderId())) {
                        orderNum_ll.setVisibility(View.GONE);
                    } else {
                        orderNum.setText(serviceOrderInfo.getOrderId());
                    }
                    // The add time and booking time have no empty check and are always formatted
                    // by TimeUtil.
                    addTime.setText(TimeUtil.getTime(serviceOrderInfo.getAddTime()));
                    orderTime.setText(TimeUtil.getTime(serviceOrderInfo.getBookTime()));
                    if (TextUtils.isEmpty(serviceOrderInfo.getPhone())) telphone_ll.setVisibility(View.GONE);
                    else telphone.setText(serviceOrderInfo.getPhone());

                    if (TextUtils.isEmpty(serviceOrderInfo.getMemo())) memo_ll.setVisibility(View.GONE);
                    else memo.setText(serviceOrderInfo.getMemo());

                    if (TextUtils.isEmpty(serviceOrderInfo.getShopName())) shopName_ll.setVisibility(View.GONE);
                    else shopName.setText(serviceOrderInfo.getShopName());

                    if (TextUtils.isEmpty(serviceOrderInfo.getGoodsName())) goodsName_ll.setVisibility(View.GONE);
                    else goodsName.setText(serviceOrderInfo.getGoodsName());

                    // The price string is shown as-is, with no formatting or unit.
                    if (TextUtils.isEmpty(serviceOrderInfo.getPrice())) orderMoney_ll.setVisibility(View.GONE);
                    else orderMoney.setText(serviceOrderInfo.getPrice());

                }

                // Also runs when the server reports failure, in which case the rows keep their
                // layout defaults and no toast is shown.
                dismissTheProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }
}
