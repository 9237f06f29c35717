/*
 * Shows one order's details and offers actions that depend on its status. onCreate runs initData,
 * which takes the OrderInfo passed in the intent, attaches an empty item adapter and labels the
 * two buttons from that status. onResume then calls getDetails, which fetches the order again,
 * replaces orderInfo and fills the text views and item list. The second button runs ocl and the
 * first runs OnClick. Both switch on orderInfo's current status to confirm receipt, open payment,
 * show logistics or delete through changeStatus, which finishes the screen on success.
 */
package com.community.cpstream.community.personal;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.activity.ProductDetails;
import com.community.cpstream.community.adapter.OrderItemAdapter;
import com.community.cpstream.community.bean.OrderInfo;
import com.community.cpstream.community.bean.ProductInfo;
import com.community.cpstream.community.config.Config;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.TimeUtil;
import com.community.cpstream.community.view.NoScrollListView;
import com.community.cpstream.community.view.RemindDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class OrderDetails extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Holds the action buttons. changeViewStatus makes it visible for the three statuses it
     * handles; any other status leaves it untouched.
     */
    @ViewInject(R.id.orderDetailLinear) private LinearLayout orderDetailLinear;
    @ViewInject(R.id.orderDetailsList) private NoScrollListView noScrollListView;
    @ViewInject(R.id.orderNum) private TextView orderNum;//编号
    @ViewInject(R.id.orderDate) private TextView orderDate;//日期
    @ViewInject(R.id.orderRecName) private TextView orderRecName;//收件人
    @ViewInject(R.id.orderRecPhone) private TextView orderRecPhone;//收件电话
    @ViewInject(R.id.orderRecAddr) private TextView orderRecAddr;//收件地址
    @ViewInject(R.id.orderSum) private TextView orderSum;//总金额
    @ViewInject(R.id.orderReduceAmount) private TextView orderReduceAmount;
    @ViewInject(R.id.orderActualAmount) private TextView orderActualAmount;//实付款
    @ViewInject(R.id.orderPayType) private TextView orderPayType; //付款类型
    @ViewInject(R.id.orderDetailsScroll)  private ScrollView  scrollView;

    /**
     * Starts as the intent's copy and is replaced by the server's copy after each successful
     * getDetails. Both button handlers read its status at click time.
     */
    private OrderInfo orderInfo=null;
    private OrderItemAdapter adapter=null;
    @ViewInject(R.id.orderDetailsBtn1) private Button button1;
    @ViewInject(R.id.orderDetailsBtn2) private Button button2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        setTitleText("订单详情");
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getDetails();
    }

    @Override
    public void initData() {
        // The launching intent must carry a serializable OrderInfo under the key orderInfo,
        // because changeViewStatus below and getDetails both dereference it.
        orderInfo=(OrderInfo)getIntent().getSerializableExtra("orderInfo");
        List<ProductInfo> list=new ArrayList<>();
        // Starts with an empty list so the list view has an adapter before data arrives.
        // getDetails fills it through updateData.
        adapter=new OrderItemAdapter(this,list);
        noScrollListView.setAdapter(adapter);
        scrollView.smoothScrollTo(0,0);
        noScrollListView.setOnItemClickListener(this);
        // Only button2 is wired here; button1 gets its handler through the @OnClick annotation on
        // OnClick.
        button2.setOnClickListener(ocl);
        // Labels are set once from the intent's status. They are not recomputed after getDetails
        // replaces orderInfo.
        changeViewStatus();
    }

    /**
     * Runs on every onResume, so coming back from the payment or logistics screen fetches the
     * order again.
     */
    private void getDetails(){
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("orderId",orderInfo.getOrderId());
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.example:8080/community/app/orderDetail", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("订单详情",responseInfo.result);
                // Only a success body replaces orderInfo and the views; otherwise the previous
                // values stay. The progress indicator is dismissed either way.
                if(isSuccess(responseInfo.result)){
                    JSONObject jsonObject= JSON.parseObject(responseInfo.result);
                    orderInfo= JSON.parseObject(jsonObject.getJSONObject("data").toString(),OrderInfo.class);
                    orderNum.setText(orderInfo.getOrderId());
                    orderDate.setText(TimeUtil.getTime(orderInfo.getOrderDate()));
                    orderRecPhone.setText(orderInfo.getPhone());
                    orderRecName.setText(orderInfo.getConsignee());
                    orderRecAddr.setText(orderInfo.getAddress());
                    // Amounts are joined as given. For example, a sum of 30.5 shows as ¥, a tab,
                    // then 30.5, and a reduce amount of 5 shows as -, a tab, then ¥5.
                    orderSum.setText("¥\t"+orderInfo.getSum());
                    orderReduceAmount.setText("-\t¥"+orderInfo.getReduceAmount());
                    orderActualAmount.setText("¥"+orderInfo.getActualAmount());
                    // Payment type codes are 4 cash on delivery, 2 WeChat Pay, 1 Alipay and 0
                    // balance; any other code leaves the previous text. Codes 0 to 2 match the
                    // BUY_TYPE values in PayActivity.
                    switch (orderInfo.getBuyType()){
                        case 4:
                            orderPayType.setText("货到付款");
                            break;
                        case 2:
                            orderPayType.setText("微信支付");
                            break;
                        case 1:
                            orderPayType.setText("支付宝");
                            break;
                        case 0:
                            orderPayType.setText("余额支付");
                            break;
                    }
                    // Replaces the adapter's items with the order's commodities, which onItemClick
                    // later reads back by position.
                    adapter.updateData(orderInfo.getCommodity());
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
     * Stored from the return value of RemindDialog.showRemindDialog so that each confirm listener
     * can check the dialog it belongs to.
     */
    private Dialog deleDialog=null;
    private Dialog recDialog=null;
    /**
     * REC and SEND statuses get the same logistics and confirm-receipt labels, and PAY gets delete
     * and pay-now labels. These must stay in step with the branches in ocl and OnClick, which
     * switch on the same three statuses.
     */
    private void changeViewStatus() {
        switch (orderInfo.getStatus()){
            case Config.ORDER_STATUS_REC_FLAG:
                button1.setText("查看物流");
                button2.setText("确认收货");
                orderDetailLinear.setVisibility(View.VISIBLE);
                break;
            case Config.ORDER_STATUS_SEND_FLAG:
                button1.setText("查看物流");
                button2.setText("确认收货");
                orderDetailLinear.setVisibility(View.VISIBLE);
                break;
            case Config.ORDER_STATUS_PAY_FLAG:
                button1.setText("删除订单");
                button2.setText("立即支付");
                orderDetailLinear.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * Status values sent by changeStatus: 0 delete, 1 received, 2 cancel. This class sends only 0
     * and 1.
     */
    public  static  final int ORDER_CHANGE_STATUS_DELE=0;
    public  static  final int ORDER_CHANGE_STATUS_RECE=1;
    public  static  final int ORDER_CHANGE_STATUS_CANCEL=2;

    /**
     * Posts the order id and the flag as a decimal string; for example, ORDER_CHANGE_STATUS_RECE
     * sends status=1. On success the screen finishes rather than refreshing. On failure it stays
     * open with a network toast.
     */
    private void changeStatus(int flag){
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("orderId",orderInfo.getOrderId());
        params.addQueryStringParameter("status",""+flag);
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.example:8080/community/app/ChangeOrderStatus", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("删除订单",responseInfo.result);
                dismissTheProgress();
                httpToast(responseInfo.result);
                if(isSuccess(responseInfo.result)){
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


    /**
     * Handler for button2, chosen by the current status. REC and SEND ask for receipt
     * confirmation, and PAY opens PayActivity with orderInfo. Any other status does nothing.
     */
    View.OnClickListener ocl=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=null;
            Bundle bundle=null;
            switch (orderInfo.getStatus()){
                case Config.ORDER_STATUS_REC_FLAG:
                    recDialog=RemindDialog.showRemindDialog(OrderDetails.this, "确定已收到商品",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Sends the received status; changeStatus closes the screen if
                                    // the server accepts it.
                                    if(recDialog!=null){
                                        changeStatus(ORDER_CHANGE_STATUS_RECE);
                                    }

                                }
                            });
                    break;
                case Config.ORDER_STATUS_SEND_FLAG:
                    recDialog=RemindDialog.showRemindDialog(OrderDetails.this, "确定已收到商品",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(recDialog!=null){
                                        changeStatus(ORDER_CHANGE_STATUS_RECE);
                                    }

                                }
                            });
                    break;
                case Config.ORDER_STATUS_PAY_FLAG:
                    // PayActivity reads the same orderInfo key. Returning here triggers onResume
                    // and a new getDetails.
                    intent=new Intent(OrderDetails.this,PayActivity.class);
                    bundle=new Bundle();
                    bundle.putSerializable("orderInfo",orderInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }
    };


    /**
     * Handler for button1. REC and SEND open ExpInfoActivity with orderInfo, and PAY asks for
     * confirmation before deleting.
     */
    @OnClick(R.id.orderDetailsBtn1) public void OnClick(View view){
        Intent intent=new Intent(this,ExpInfoActivity.class);
        Bundle bundle=new Bundle();
        switch (orderInfo.getStatus()){
            case Config.ORDER_STATUS_REC_FLAG://查看物流
                bundle.putSerializable("orderInfo",orderInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case Config.ORDER_STATUS_SEND_FLAG:
                bundle.putSerializable("orderInfo",orderInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case Config.ORDER_STATUS_PAY_FLAG://删除订单
                deleDialog=RemindDialog.showRemindDialog(OrderDetails.this, "确定要删除该订单",
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses the confirm dialog before sending delete status 0.
                        if(deleDialog!=null){
                            deleDialog.dismiss();
                        }
                        changeStatus(ORDER_CHANGE_STATUS_DELE);
                    }
                });
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item back from the adapter, which holds the list set by getDetails, and passes
        // it to ProductDetails under productInfo.
        ProductInfo productInfo=(ProductInfo)parent.getAdapter().getItem(position);
        Bundle bundle=new Bundle();
        bundle.putSerializable("productInfo",productInfo);
        startActivity(this,ProductDetails.class,bundle);
    }
}
