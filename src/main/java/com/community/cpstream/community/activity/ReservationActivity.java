/*
 * Books a visit with a business passed in the intent: the user enters a name, picks a time from a
 * wheel picker in a drawer dialog, enters a phone and requests an SMS code for it. sendCode posts
 * the phone and, on success, remembers it in codePhone and starts the countdown; nowReservation
 * refuses to submit unless the phone field still equals codePhone. The submission posts business
 * id, user id, name, the time as a timestamp, phone and code, and closes the screen when the
 * server reports success.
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
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.CommonUtil;
import com.community.cpstream.community.util.CountDownUtil;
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
public class ReservationActivity extends BaseActivity {
    @ViewInject(R.id.reservation)
    private Button reservation;
    @ViewInject(R.id.reservationName)
    private EditText reservationName;
    @ViewInject(R.id.reservationTime)
    private TextView reservationTime;
    @ViewInject(R.id.reservationPhone)
    private EditText reservationPhone;
    @ViewInject(R.id.reservationCode)
    private EditText reservationCode;
    @ViewInject(R.id.resSendCode)
    private Button sendCode;
    /**
     * Built with 60000 and 1000 and bound to the send button; started only after a successful code
     * request.
     */
    private CountDownUtil countdown = null;
    //弹出对话框
    private Dialog timeDialog;
    /**
     * Read from the "businessInfo" intent extra; its id is sent with the booking, so the screen
     * must be opened with that extra.
     */
    private BusinessInfo businessInfo = null;
    //当前滚动时间
    private WheelMain wheelMain = null;
    //手机号
    private String codePhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);
        setTitleText("登记预约");
        initData();
        // Runs after setContentView because it reads the injected reservationTime field to seed
        // the picker.
        initTimeDialog();
    }

    @Override
    public void initData() {
        countdown = new CountDownUtil(60000, 1000, sendCode);
        businessInfo = (BusinessInfo) getIntent().getSerializableExtra("businessInfo");
    }


    //初始化弹出窗体
    public void initTimeDialog() {
        // Seeds the picker: when reservationTime already holds text in "yyyy-MM-dd HH:mm" form it
        // is parsed, otherwise the calendar keeps the current time, e.g. an empty field opens the
        // picker at now.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        View timepickerview = getLayoutInflater().inflate(R.layout.timepicker, null);
        TextView ok = (TextView) timepickerview.findViewById(R.id.time_dialog_ok);
        TextView year = (TextView) timepickerview.findViewById(R.id.time_dialog_year);
        wheelMain = new WheelMain(timepickerview);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Passes the display height in pixels to the wheel picker.
        wheelMain.screenheight = dm.heightPixels;
        Calendar calendar = Calendar.getInstance();
        String time = reservationTime.getText().toString();
        if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
            // A ParseException is only printed, leaving the calendar at the current time.
            try {
                calendar.setTime(dateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year1 = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0) and is passed on unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        // The year TextView is given to the picker and also set directly to the starting year.
        wheelMain.initDateTimePicker(year1, month, day, hour, min, year);
        year.setText("" + year1);
        // The built dialog is stored in timeDialog, which onClick later shows and hides.
        timeDialog = DrawerDialog.getDialog(this, timepickerview, timeDialog);
        ok.setOnClickListener(ocl);
    }

    //时间对话框监听
    View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses the dialog, then copies the wheel's time into the field;
            // TimeUtil.changeToTimestamp later converts that text on submit.
            if (timeDialog != null && timeDialog.isShowing()) {
                timeDialog.dismiss();
            }
            reservationTime.setText(wheelMain.getTime());
        }
    };

    @OnClick({R.id.reservationTime, R.id.resSendCode, R.id.reservation})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reservationTime:
                // Toggles the picker; timeDialog is set in onCreate by initTimeDialog, so it
                // exists when this runs.
                if (timeDialog.isShowing()) {
                    timeDialog.dismiss();
                } else {
                    timeDialog.show();
                }
                break;
            case R.id.resSendCode:
                sendCode();
                break;
            case R.id.reservation:
                nowReservation();
                break;
        }
    }

    //预约
    private void nowReservation() {
        // Checks run in order: name, time, phone present, phone format, code present, phone equals
        // codePhone; the first failure toasts and returns. E.g. a code requested for one phone,
        // then the field edited to another valid phone, fails only at the last check.
        String uname = reservationName.getText().toString();
        String utime = reservationTime.getText().toString();
        String uphone = reservationPhone.getText().toString();
        String ucode = reservationCode.getText().toString();
        //姓名不能为空
        if (TextUtils.isEmpty(uname)) {
            toastMsg("请输入联系人姓名");
            return;
        }
        //上门时间不能为空
        if (TextUtils.isEmpty(utime)) {
            toastMsg("请选择上门时间");
            return;
        }
        //手机号不能为空
        if (TextUtils.isEmpty(uphone)) {
            toastMsg("请输入联系电话");
            return;
        }
        //不是正确的手机号
        if (!CommonUtil.isMobileNumber(uphone)) {
            toastMsg("请输入正确的电话号码");
            return;
        }
        //验证码不能为空
        if (TextUtils.isEmpty(ucode)) {
            toastMsg("请输入验证码");
            return;
        }
        //手机号与获取验证码的手机号不一致
        if (!codePhone.equals(uphone)) {
            toastMsg("验证码有误");
            return;
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("businessId", businessInfo.getBusinessId());//商家ID
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());//用户ID
        params.addQueryStringParameter("name", uname);//姓名
        // Sends the picked time text converted to a timestamp by TimeUtil.
        params.addQueryStringParameter("time", TimeUtil.changeToTimestamp(utime));//时间
        params.addQueryStringParameter("phone", uphone);//手机
        // The code goes as a body parameter while the other values go in the query string.
        params.addBodyParameter("code", ucode);//验证码，由服务器核对
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/CheckIn", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("登记预约", responseInfo.result);
                // On success the activity finishes, but the server's message is toasted in both
                // cases and the progress is then dismissed.
                if (isSuccess(responseInfo.result)) {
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

    //发送验证码
    private void sendCode() {
        // final so the response callback can store this exact value in codePhone.
        final String phone = reservationPhone.getText().toString();
        //手机号不能为空
        if (TextUtils.isEmpty(phone)) {
            toastMsg("请输入手机号");
            return;
        }
        //不是正确的手机号
        if (!CommonUtil.isMobileNumber(phone)) {
            toastMsg("请输入正确的电话号码");
            return;
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("phone", phone);
        params.addQueryStringParameter("type", "1");
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/getSerCode", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("发送验证码", responseInfo.result);
                if(isSuccess(responseInfo.result)){
                    // Records the phone only after the server accepts the request; nowReservation
                    // compares the phone field against this value.
                    codePhone = phone;
                    countdown.start();
                }
                httpToast(responseInfo.result);
                dismissTheProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On network failure no countdown starts and codePhone keeps its previous value.
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }
}
