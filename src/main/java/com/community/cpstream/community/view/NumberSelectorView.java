/*
 * Cart quantity stepper. A tap on plus or minus reads the number shown and sends an edit request
 * with the cart id. Only when that request succeeds does the displayed count change by one and get
 * reported to the registered listener. When discount is set, plus is refused with a toast, and
 * minus is ignored at 1.
 */
package com.community.cpstream.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.community.cpstream.community.R;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 购物车中的数量加减控件，加减成功后通过监听回调当前数量
 */
public class NumberSelectorView extends LinearLayout {


    /**
     * These type codes are passed to the listener. They differ from the 0/1 type values that
     * editNum sends to the server.
     */
    public static int PLUS = 1;
    public static int MINUS = 2;
    // 输入数量
    TextView inputNumber;
    // 加号
    ImageView plus;
    // 减号
    ImageView minus;
    // 选择的号码数量
    int number = 1;
    // 实例化的上下文
    Context context;

    /**
     * Sent as the cartId query parameter with every edit request. It is set through
     * setPlusMinusListener, which has to be called before the first tap.
     */
    private String cartId;

    // 接口唯一的方法
    public interface PlusMinusListener {
        void getNumber(int type, int number);
    }

    PlusMinusListener plusMinusListener;


    /**
     * Unlike the two-argument constructor, this one inflates no layout, so plus, minus and
     * inputNumber stay unset.
     */
    public NumberSelectorView(Context context) {
        super(context);
        this.context = context;

    }

    /**
     * 构造方法 实例化上下文，初始化控件
     *
     * @param context
     * @param attrs
     */
    public NumberSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this as root attaches number_selector inside this LinearLayout, so the
        // children are found on the returned view.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.number_selector, this);
        plus = (ImageView) view.findViewById(R.id.plus);
        minus = (ImageView) view.findViewById(R.id.minus);
        inputNumber = (TextView) view.findViewById(R.id.inputNumber);
        plus.setOnClickListener(onClickListener);
        minus.setOnClickListener(onClickListener);

    }

    // 判断商品是否是秒杀价格
    public boolean discount=false;

    public void setDiscount(boolean discount) {
        this.discount = discount;
    }

    /**
     * 加减按钮点击监听，最少1个，秒杀商品不能增加
     */
    OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // 用户录入的数量
            int number = getInputNumber();

            // 小于等于1不让减
            switch (view.getId()) {
                case R.id.minus:
                    // At 1 no request is sent, so this button cannot take the count below 1.
                    if (number > 1) {
                        editNum(0);
                    }
                    break;
                case R.id.plus:
                    // Only plus is blocked for discount items; minus still sends its request.
                    if(discount){
                        Toast.makeText(context,"秒杀商品限购1个",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    editNum(1);
                    break;
            }
        }

    };

    /**
     * type 0 means decrease and 1 means increase. The new count is applied only in onSuccess, so a
     * failed request leaves the display unchanged.
     */
    private void editNum(final int type) {
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("cartId",cartId);
        params.addQueryStringParameter("type",String.valueOf(type));

        HttpUtil.getInstance(context).post("http://api.shop.example:8080/community/app/editCart", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The count is re-read when the response arrives, not captured at click time. Two
                // quick plus taps from 3 each add one to whatever is shown then, giving 4 and then
                // 5, reported as getNumber(PLUS, 4) and getNumber(PLUS, 5).
                int number = getInputNumber();
                if (type == 0) {
                    number--;
                    inputNumber.setText(number+"");
                    if (plusMinusListener != null) {
                        plusMinusListener.getNumber(MINUS, (number));
                    }
                }else {
                    number++;
                    inputNumber.setText(number+"");
                    if (plusMinusListener != null) {
                        plusMinusListener.getNumber(PLUS, (number));
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

    }

    /**
     * Gets the number entered by the user
     *
     * @return
     */
    public int getInputNumber() {
        // Integer.parseInt throws NumberFormatException if the text is not a plain integer, and
        // the click handler does not catch it.
        return Integer.parseInt(inputNumber.getText().toString());
    }

    /**
     * 设置显示的数量
     */
    public void setNumber(int number) {
        // This only updates the display; it sends no server request and calls no listener.
        this.inputNumber.setText(number + "");
    }

    /**
     * 注册加减监听
     */
    public void setPlusMinusListener(PlusMinusListener plusMinusListener,String cartId) {
        this.plusMinusListener = plusMinusListener;
        this.cartId=cartId;
    }
}
