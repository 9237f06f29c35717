/*
 * Collects booking details for a service (contact name, phone, visit time and a remark) and
 * submits them as a service order. initData takes the business and product from the launching
 * intent and prefills the phone from the logged-in user. initTimeDialog then builds a wheel-based
 * date-time picker inside a dialog. Tapping the time field toggles that dialog, and its OK button
 * writes the picked time back into the field. The submit button validates the fields and posts the
 * order, closing the screen when the server accepts it.
 */
package com.community.cpstream.community.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.BusinessInfo;
import com.community.cpstream.community.bean.ProductInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.TimeUtil;
import com.community.cpstream.community.view.DrawerDialog;
import com.community.cpstream.community.wheelview.JudgeDate;
import com.community.cpstream.community.wheelview.WheelMain;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 预约
 */
public class EditServiceInfo extends BaseActivity {

    @ViewInject(R.id.editSerName)
    private EditText editSerName;

    @ViewInject(R.id.editSerPhone)
    private EditText editSerPhone;

    @ViewInject(R.id.editSerTime)
    private TextView editSerTime;

    @ViewInject(R.id.editSerRemark)
    private TextView editSerRemark;

    @ViewInject(R.id.editSerSubmit)
    private Button submit;

    private Dialog timeDialog;

    private WheelMain wheelMain = null;

    private BusinessInfo businessInfo = null;

    private ProductInfo productInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_service);
        setTitleText("预约信息");
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens CreateOrder with no extras, regardless of anything entered on this screen.
                startActivity(EditServiceInfo.this, CreateOrder.class, null);
            }
        });
        initData();
        // Runs after initData; the picker is built once here and reused by every showDateDialog
        // call.
        initTimeDialog();
    }

    @Override
    public void initData() {
        // createOrder reads the IDs of both objects, so the launching screen has to supply these
        // extras.
        businessInfo = (BusinessInfo) getIntent().getSerializableExtra("businessInfo");
        productInfo = (ProductInfo) getIntent().getSerializableExtra("productInfo");
        String phone = CommunityApplication.getInstance().getUserInfo().getPhone();
        editSerPhone.setText(phone);
    }

    // 初始化时间控件
    public void initTimeDialog() {
        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        final View timepickerview = getLayoutInflater().inflate(R.layout.timepicker, null);
        TextView ok = (TextView) timepickerview.findViewById(R.id.time_dialog_ok);
        final TextView year = (TextView) timepickerview.findViewById(R.id.time_dialog_year);
        wheelMain = new WheelMain(timepickerview);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The wheel view is given the full screen height in pixels.
        wheelMain.screenheight = metric.heightPixels;
        Calendar calendar1 = Calendar.getInstance();
        String time = editSerTime.getText().toString();
        // Seeds the picker from the field only when it already holds a yyyy-MM-dd HH:mm value;
        // otherwise the calendar keeps the current date and time.
        if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
            try {
                calendar1.setTime(dateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year1 = calendar1.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March is passed as 2.
        int month1 = calendar1.get(Calendar.MONTH);
        final int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
        int hour = calendar1.get(Calendar.HOUR_OF_DAY);
        int minute = calendar1.get(Calendar.MINUTE);
        wheelMain.initDateTimePicker(year1, month1, day1, hour, minute, year);
        year.setText(year1 + "");
        timeDialog = DrawerDialog.getDialog(this, timepickerview, timeDialog);
        // Only the OK button gets ocl, and ocl dismisses the dialog before copying the time.
        ok.setOnClickListener(ocl);
    }

    View.OnClickListener ocl = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (timeDialog != null && timeDialog.isShowing()) {
                timeDialog.dismiss();
            }
            switch (view.getId()) {
                case R.id.time_dialog_ok:
                    // Copies the wheel's current selection; the format getTime returns is what
                    // createOrder later converts.
                    editSerTime.setText(wheelMain.getTime());
                    break;
            }
        }
    };

    @OnClick({R.id.editSerSubmit, R.id.editSerTime})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editSerTime:
                showDateDialog();
                break;
            case R.id.editSerSubmit:
                createOrder();
                break;
        }
    }

    /**
     * 创建预约订单
     */
    private void createOrder() {
        String name = editSerName.getText().toString();
        String phone = editSerPhone.getText().toString();
        String time = editSerTime.getText().toString();
        String content = editSerRemark.getText().toString();
        // Checks stop at the first empty field, in the order name, phone, time; the remark may be
        // empty.
        if (TextUtils.isEmpty(name)) {
            toastMsg("请输入联系人姓名");
        } else if (TextUtils.isEmpty(phone)) {
            toastMsg("请输入联系人电话");
        } else if (TextUtils.isEmpty(time)) {
            toastMsg("请选择上门时间");
        } else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
            params.addQueryStringParameter("businessId", businessInfo.getBusinessId());
            params.addQueryStringParameter("productId", productInfo.getProductId());
            params.addQueryStringParameter("name", name);
            params.addQueryStringParameter("phone", phone);
            params.addQueryStringParameter("content", content);
            // The displayed time text is converted by TimeUtil.changeToTimestamp before it is
            // sent.
            params.addQueryStringParameter("bookTime", TimeUtil.changeToTimestamp(time));
            showDefaulProgress(this);
            HttpUtil.getInstance(this).post("http://app.service.example:8080/community/app/createServiceOrder", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    logMsg("创建服务订单", responseInfo.result);
                    if (isSuccess(responseInfo.result)) {
                        // The server's message is toasted whether or not it accepted the order;
                        // only acceptance closes the screen.
                        finish();
                    }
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
     * 点击更改时间
     */
    private void showDateDialog() {
        // Toggles the picker: a visible one is closed and a hidden one is shown. timeDialog is
        // expected to exist already from initTimeDialog.
        if (timeDialog != null && timeDialog.isShowing()) {
            timeDialog.dismiss();
        } else {
            timeDialog.show();
        }
    }


}
