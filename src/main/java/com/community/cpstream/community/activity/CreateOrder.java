/*
 * Order-confirmation screen for either a cart purchase (type 1) or a points exchange (type 2),
 * both read with the product list from the launching Intent. initData lists the items and totals
 * count and price locally; onCreate then loads the default address and, for type 1 only, asks the
 * server for the real totals. Address and coupon come back through onActivityResult, and the radio
 * group sets BUY_TYPE. submitOrder posts to one of two endpoints, joins the returned order ids
 * into orders, and then hands off to balance payment through a confirm dialog, Alipay, WeChat Pay,
 * or simply closes. The static CUR_TOTAL_COST is shared state that onDestroy resets to zero.
 */
package com.community.cpstream.community.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.OrderItemAdapter;
import com.community.cpstream.community.adapter.ShopOrdeAdapter;
import com.community.cpstream.community.alipy.AlipayClass;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.AddressInfo;
import com.community.cpstream.community.bean.OrderInfo;
import com.community.cpstream.community.bean.ProductInfo;
import com.community.cpstream.community.listener.AlipayListener;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.personal.AddressManager;
import com.community.cpstream.community.personal.CouponActivity;
import com.community.cpstream.community.util.CommonUtil;
import com.community.cpstream.community.view.NoScrollListView;
import com.community.cpstream.community.wxpay.WxPayClass;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建订单
 */
public class CreateOrder extends BaseActivity implements RadioGroup.OnCheckedChangeListener, AlipayListener {

    /**
     * Static handle assigned to the running instance in onCreate.
     */
    public static CreateOrder createOrder;

    @ViewInject(R.id.createOrderName)
    private TextView createOrderName;

    @ViewInject(R.id.createOrderPhone)
    private TextView createOrderPhone;

    @ViewInject(R.id.createOrderAddr)
    private TextView createOrderAddr;

    @ViewInject(R.id.choiceAddr)
    private LinearLayout choiceAddr;

    @ViewInject(R.id.createOrderListView)
    private NoScrollListView listView;

    @ViewInject(R.id.shopTotalCost)
    private TextView totalCost;

    @ViewInject(R.id.shopTotalNum)
    private TextView totalNum;

    @ViewInject(R.id.createOrderCoupon)
    private LinearLayout createOrderCoupon;

    @ViewInject(R.id.createOrderTotalCost)
    private TextView totalCost2;

    @ViewInject(R.id.createOrderSubmit)
    private Button submit;

    @ViewInject(R.id.createOrderGroup)
    private RadioGroup radioGroup;

    @ViewInject(R.id.choicedCoupon)
    private TextView choicedCoupon;

    //生活券
    @ViewInject(R.id.createOrderArr)
    private RadioButton createOrderArr;

    @ViewInject(R.id.createOrderScroll)
    private ScrollView scrollView;

    @ViewInject(R.id.cutPrice)
    private TextView cutPrice;

    @ViewInject(R.id.freight)
    private TextView freight;

    @ViewInject(R.id.cutintegral)
    private TextView cutintegral;

    @ViewInject(R.id.integralLinear)
    private LinearLayout integralLinear;

    private ShopOrdeAdapter shopOrdeAdapter = null;

    private List<ProductInfo> productList = null;

    /**
     * Request code matched in onActivityResult for the address picker.
     */
    private final int ADDR_REQUEST_CODE = 50;
    /**
     * Request code matched in onActivityResult for the coupon picker.
     */
    private final int COUPON_REQUEST_CODE = 60;

    /**
     * Stays empty until the default address loads or the user picks one; submitOrder refuses to
     * send while it is empty.
     */
    private String addrId = "";

    //优惠券id
    private String couponId = "0";

    //购买类型（0:余额，1：支付宝，2：微信，4：生活券）
    private int BUY_TYPE = 0;

    /**
     * Comma-separated order ids from the latest submit, later passed to payYE or to the payment
     * helpers.
     */
    private String orders = "";

    /**
     * Holds the totals returned by getTotalCost; the submit callback uses a separate local
     * variable with the same name.
     */
    private OrderInfo orderInfo = null;

    /**
     * Defaults to 1 and is overwritten from the Intent in initData.
     */
    private int type = 1;

    //支付宝回调接口
    private final String callBackUrl = "http://server.example:8080/community/notify_url.jsp";

    //请求地址
    private String HTTPADDRESS;

    //当前总费用
    public static float CUR_TOTAL_COST = 0.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_create_order);
        setTitleText("提交订单");
        // initData must come before the type check below, because that is where type is read from
        // the Intent.
        createOrder = this;
        initData();

        //加载默认地址
        getAddDefault();

        // Only cart purchases fetch server totals; a points exchange keeps the locally computed
        // sum.
        if (type == 1) {
            getTotalCost();
        }
    }

    @Override
    public void initData() {

        //商品信息
        productList = (List<ProductInfo>) getIntent().getSerializableExtra("productList");
        //购买类型 1：商品，2：积分兑换
        type = getIntent().getIntExtra("type", 1);
        if (type == 2) {
            createOrderArr.setVisibility(View.GONE);
            //立即兑换的积分
            integralLinear.setVisibility(View.VISIBLE);
            // A points exchange is treated as a single product: only the first item's integral is
            // shown, and submitOrder also reads only item 0.
            cutintegral.setText("-" + productList.get(0).getIntegral());
        }

        //显示商品信息
        OrderItemAdapter orderItemAdapter = new OrderItemAdapter(this, productList);
        listView.setAdapter(orderItemAdapter);
        //商品数量
        int num = 0;
        //总金额
        double totalPrice = 0;
        // Sums quantity and quantity × price. For example, two items at 3.5 and one at 10 give num
        // 3 and total 17.0. The label is rewritten on each pass and ends up showing the full sum;
        // for type 1, getTotalCost's result replaces it later.
        for (int i = 0; i < productList.size(); i++) {
            ProductInfo info = productList.get(i);
            num += info.getNum();
            totalPrice += info.getPrice() * info.getNum();
            totalCost.setText("商品总额：¥" + totalPrice);
        }
        totalNum.setText("共计" + num + "件商品");

        //选择支付方式
        scrollView.smoothScrollTo(0, 0);
        radioGroup.setOnCheckedChangeListener(this);
        if (type == 2) {
            // Narrows the double sum to a float by way of its string form, e.g. 17.0 becomes
            // 17.0f.
            CUR_TOTAL_COST = Float.parseFloat(String.valueOf(totalPrice));
            totalCost2.setText("¥" + String.valueOf(CUR_TOTAL_COST));
        }
    }

    private void submitOrder() {

        if (TextUtils.isEmpty(addrId)) {
            toastMsg("请选择收货地址");
        } else {
            RequestParams params = new RequestParams();
            // Cart orders send the full goods JSON, voucher and cost. Points orders send only the
            // first product's score id and no voucher or cost.
            if (type == 1) {
                params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());

                params.addQueryStringParameter("goodsList", changeArrayDateToJson(productList));
                params.addQueryStringParameter("addressId", addrId);
                params.addQueryStringParameter("buyType", BUY_TYPE + "");
                params.addQueryStringParameter("voucherId", couponId);
                params.addQueryStringParameter("cost", CUR_TOTAL_COST + "");
                HTTPADDRESS = "http://server.example:8080/community/app/CreateOrder";
            } else if (type == 2) {
                params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
                params.addQueryStringParameter("id", productList.get(0).getScoreId());
                params.addQueryStringParameter("addressId", addrId);
                params.addQueryStringParameter("buyType", BUY_TYPE + "");
                HTTPADDRESS = "http://server.example:8080/community/app/CreateScoreOrder";
            }
            showDefaulProgress(this);
            HttpUtil.getInstance(this).post(HTTPADDRESS, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    logMsg("创建订单", responseInfo.result);
                    if (isSuccess(responseInfo.result)) {
                        // The "data" object is re-parsed into an OrderInfo. Cart orders read its
                        // orderIds list, and points orders read a single orderId.
                        OrderInfo orderInfo = JSON.parseObject(JSON.parseObject(responseInfo.result).getJSONObject("data").toString(), OrderInfo.class);
                        if (type == 1) {
                            // Cleared first so ids from an earlier submit don't carry over. For
                            // example, ids A and B become "A,B".
                            orders = "";
                            List<OrderInfo> orderIds = orderInfo.getOrderIds();
                            for (int i = 0; i < orderIds.size(); i++) {
                                OrderInfo info = orderIds.get(i);
                                if (TextUtils.isEmpty(orders)) {
                                    orders = info.getOrderId();
                                } else {
                                    orders += "," + info.getOrderId();
                                }
                            }
                        } else {
                            orders = orderInfo.getOrderId();
                        }

                        // 0 shows a confirm dialog whose OK button runs payYE. 1 and 2 start the
                        // Alipay or WeChat helper, but only when the matching app check passes. 4
                        // closes the screen with no payment step.
                        switch (BUY_TYPE) {
                            case 0:
                                showRemindDialog(CreateOrder.this,"需要支付金额：" + orderInfo.getActualAmount() + "元", ocl);
                                break;
                            case 1:
                                if (CommonUtil.isInstallAlipay(CreateOrder.this)) {
                                    // The amount goes through String.valueOf and then
                                    // Double.parseDouble to turn the returned value into a double.
                                    AlipayClass alipayClass = new AlipayClass(CreateOrder.this, "悟空·社区管家账单商品购买", orders, Double.parseDouble(String.valueOf(orderInfo.getActualAmount())), callBackUrl, CreateOrder.this);
                                    alipayClass.pay();
                                }
                                break;
                            case 2:
                                if (CommonUtil.isInstallWxpay(CreateOrder.this)) {
                                    CommunityApplication.wxPayFlag = 3;
                                    WxPayClass wxPayClass = new WxPayClass(CreateOrder.this, orders, "悟空·社区管家账单商品购买", Double.parseDouble(String.valueOf(orderInfo.getActualAmount())), "http://server.example:8080/community/app/paySuccess");
                                    wxPayClass.WxPayClass();
                                }
                                break;
                            //生活券
                            case 4:
                                // Life-voucher orders need no payment step here, so the screen
                                // simply closes.
                                finish();
                                break;
                            default:
                                break;
                        }
                    }

                    // Shows the server message on both success and failure responses, after any
                    // payment dispatch has started.
                    httpToast(responseInfo.result);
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

    /**
     * 获取商品总费用
     */
    private void getTotalCost() {

        RequestParams params = new RequestParams();

        // Sends the same goods JSON as submitOrder so the server prices the same cart.
        params.addQueryStringParameter("goodsList", changeArrayDateToJson(productList));

        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://server.example:8080/community/app/orderTotalAmount", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                logMsg("商品费用合计", responseInfo.result);

                if (isSuccess(responseInfo.result)) {
                    // The server's figures replace the locally computed label. CUR_TOTAL_COST
                    // takes actualAmount exactly as returned; the reduction and freight are only
                    // displayed.
                    orderInfo = JSON.parseObject(JSON.parseObject(responseInfo.result).getJSONObject("data").toString(), OrderInfo.class);
                    totalCost.setText("商品总额：¥" + orderInfo.getSum());
                    cutPrice.setText("-\t¥" + orderInfo.getReduceAmount());
                    freight.setText("+\t¥" + orderInfo.getFreight());
                    totalCost2.setText("¥" + orderInfo.getActualAmount());
                    CUR_TOTAL_COST = orderInfo.getActualAmount();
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

    /**
     * 加载默认地址
     */
    private void getAddDefault() {

        RequestParams params = new RequestParams();

        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());

        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://server.example:8080/community/app/defaultAddress", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                logMsg("默认地址", responseInfo.result);

                if (isSuccess(responseInfo.result)) {
                    // Uses the first entry of the "data" array as the default address; get(0)
                    // throws if the array is empty.
                    AddressInfo addressInfo = JSON.parseObject(JSON.parseObject(responseInfo.result).getJSONArray("data").get(0).toString(), AddressInfo.class);
                    addrId = addressInfo.getAddressId();
                    createOrderName.setText(addressInfo.getConsignee());
                    createOrderPhone.setText(addressInfo.getPhone());
                    createOrderAddr.setText(addressInfo.getAddress());
                } else {
                    // addrId stays empty here, so a later submit stops with the address prompt.
                    createOrderPhone.setText("点击新增收货地址");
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

    /**
     * 余额支付
     */
    private void payYE(String orderId) {

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("orderId", orderId);

        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://server.example:8080/community/app/payByBalance", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                logMsg("余额支付", responseInfo.result);
                httpToast(responseInfo.result);
                dismissTheProgress();
                // The server message is shown either way, but the screen closes only on success.
                if (isSuccess(responseInfo.result)) {
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }

    @OnClick({R.id.choiceAddr, R.id.createOrderCoupon, R.id.createOrderSubmit})
    public void onClick(View view) {

        switch (view.getId()) {
            //选择地址
            case R.id.choiceAddr:
                Intent intent = new Intent(this, AddressManager.class);
                startActivityForResult(intent, ADDR_REQUEST_CODE, null);
                break;
            //选择优惠券
            case R.id.createOrderCoupon:
                Intent intent2 = new Intent(this, CouponActivity.class);
                startActivityForResult(intent2, COUPON_REQUEST_CODE, null);
                break;
            //提交订单
            case R.id.createOrderSubmit:
                submitOrder();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker keeps the previous address or coupon.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case ADDR_REQUEST_CODE:
                    Bundle bundle = data.getExtras();
                    String rec = bundle.getString("rec");
                    String phone = bundle.getString("phone");
                    String addr = bundle.getString("addr");
                    // Replacing addrId here is what lets submitOrder go ahead.
                    addrId = bundle.getString("addrId");
                    createOrderName.setText(rec);
                    createOrderPhone.setText(phone);
                    createOrderAddr.setText(addr);
                    break;
                case COUPON_REQUEST_CODE:
                    Bundle bundle1 = data.getExtras();
                    couponId = bundle1.getString("couponId");
                    String reach = bundle1.getString("reach");
                    choicedCoupon.setText(reach);
                    // Only the label changes. For example, 50 minus 5 shows "¥45.0", while
                    // CUR_TOTAL_COST keeps 50 and the coupon reaches the server as voucherId.
                    float sum = bundle1.getFloat("sum");
                    totalCost2.setText("¥" + (CUR_TOTAL_COST - sum));
                    break;
            }
        }
    }

    /**
     * Builds {"data":[{productId, priceId, num, businessId}, ...]}, one entry per product; an
     * empty list gives {"data":[]}. On JSONException it returns null.
     */
    public static String changeArrayDateToJson(List<ProductInfo> productList) {

        String str = null;
        try {
            JSONArray jsonArray1 = new JSONArray();
            JSONObject jsonObject1 = new JSONObject();
            int length = productList.size();
            for (int i = 0; i < length; i++) {
                ProductInfo info = productList.get(i);
                String productId = info.getProductId();
                String priceId = info.getPriceId();
                String businessId = info.getBusinessId();
                int num = info.getNum();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("productId", productId);
                jsonObject.put("priceId", priceId);
                jsonObject.put("num", num);
                jsonObject.put("businessId", businessId);
                jsonArray1.put(jsonObject);
            }
            jsonObject1.put("data", jsonArray1);
            str = jsonObject1.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Maps each radio id to the BUY_TYPE codes; no button maps to 3, and an unmatched id
        // leaves the previous value.
        switch (checkedId) {
            case R.id.createOrderYE:
                BUY_TYPE = 0;
                break;
            case R.id.createOrderAli:
                BUY_TYPE = 1;
                break;
            case R.id.createOrderWX:
                BUY_TYPE = 2;
                break;
            case R.id.createOrderArr:
                BUY_TYPE = 4;
                break;
        }
    }

    /**
     * Confirm-button action for balance payment; it reads orders at click time, so it uses the ids
     * from the latest submit.
     */
    View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            payYE(orders);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset because the value is static and would otherwise carry over to the next order
        // screen.
        CUR_TOTAL_COST = 0.0f;
    }

    @Override
    public void alipaySuccess() {
        toastMsg("购买成功");
        finish();
    }

    @Override
    public void alipayError() {
        toastMsg("购买失败");
        startActivity(this, ShopOrderList.class, null);
        // A failed payment sends the user to the order list and closes this screen.
        finish();
    }

    /**
     * 提醒提示框
     *
     * @param context  上下文
     * @param msg      提示信息
     * @param listener 监听事件
     * @return Dialog 返回对话框
     */
    private Dialog showRemindDialog(Activity context, String msg, View.OnClickListener listener) {

        // Builds a custom dialog showing msg as HTML, sized to the screen width divided by 1.2
        // (e.g. 1080 px gives 900 px). The OK button only runs the given listener and does not
        // dismiss the dialog here; Cancel dismisses it, opens the order list and closes this
        // screen.
        View view = context.getLayoutInflater().inflate(R.layout.dialog_remind, null);
        TextView msgView = (TextView) view.findViewById(R.id.remindMsg);
        Button ok = (Button) view.findViewById(R.id.remindOk);
        Button cancel = (Button) view.findViewById(R.id.remindCancel);
        msgView.setText(Html.fromHtml(msg));
        ok.setOnClickListener(listener);
        final Dialog dialog = new Dialog(context, R.style.remind_dialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                startActivity(CreateOrder.this, ShopOrderList.class, null);
                finish();
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width / 1.2), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.addContentView(view, params);
        dialog.show();
        return dialog;
    }
}
