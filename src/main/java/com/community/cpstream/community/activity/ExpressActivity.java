/*
 * Runs a screen where a resident asks for a courier pickup, filling in name, household number,
 * phone, courier company and visit time, then posting the request. On creation it builds the
 * time-picker dialog and fetches the courier companies, whose names fill the `items` array and
 * whose ids are kept in `expList` at the same indices. Choosing a company in the list dialog
 * stores its id in `expressId`, and the picker's OK listener copies the chosen time into the time
 * field. `post()` reads all of this shared state when the submit button is pressed.
 */
package com.community.cpstream.community.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.ExpressInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.CommonUtil;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 快递收发
 */
public class ExpressActivity extends BaseActivity {

    @ViewInject(R.id.requestExpNick)
    private EditText requestExpNick;
    @ViewInject(R.id.requestExpNum)
    private EditText requestExpNum;
    @ViewInject(R.id.requestExpPhone)
    private EditText requestExpPhone;
    @ViewInject(R.id.requestExpCompany)
    private TextView requestExpCompany;
    @ViewInject(R.id.requestExpTime)
    private TextView requestExpTime;
    @ViewInject(R.id.requestExpSubmit)
    private Button requestExpSubmit;

    /**
     * Built once in `initTimeDialog()` and only shown again later, so the picker keeps its wheel
     * state between openings.
     */
    private Dialog timeDialog;
    private WheelMain wheelMain = null;
    /**
     * Starts empty, so a company dialog opened before the company list arrives, or after a failed
     * fetch, shows no entries.
     */
    private String[] items = new String[]{};
    private List<ExpressInfo> expList = null;
    /**
     * Stays empty until a company is picked, and is sent as-is with the request.
     */
    private String expressId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express);
        setTitleText("快递收发");

        // The time dialog is built before the company fetch starts. The fetch is asynchronous and
        // only fills `items` and `expList` later.
        initData();
        initTimeDialog();
        getCompanyList();
    }

    @Override
    public void initData() {

    }

    /**
     * The picker starts at the time already in the time field if it parses as "yyyy-MM-dd HH:mm".
     * Otherwise it starts at the current time.
     */
    public void initTimeDialog() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        View timepickerview = getLayoutInflater().inflate(R.layout.timepicker, null);
        TextView ok = (TextView) timepickerview.findViewById(R.id.time_dialog_ok);
        TextView year = (TextView) timepickerview.findViewById(R.id.time_dialog_year);
        wheelMain = new WheelMain(timepickerview);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        wheelMain.screenheight = metric.heightPixels; //获得屏幕高
        Calendar calendar1 = Calendar.getInstance();
        String time = requestExpTime.getText().toString();
        // `JudgeDate.isDate` gates the parse, so the catch below is reached only if the two checks
        // disagree. In that case the calendar keeps the current time.
        if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
            try {
                calendar1.setTime(dateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year1 = calendar1.get(Calendar.YEAR);
        // `Calendar.MONTH` is zero-based, January being 0, and is passed to the picker without
        // adjustment.
        int month1 = calendar1.get(Calendar.MONTH);
        int day = calendar1.get(Calendar.DATE);
        int hour = calendar1.get(Calendar.HOUR_OF_DAY); //默认当前时间
        int minute = calendar1.get(Calendar.MINUTE);
        // The year label is handed to the picker, presumably so it can update it, and is also set
        // here with the starting year.
        wheelMain.initDateTimePicker(year1, month1, day, hour, minute, year);
        year.setText(year1 + "");

        // The current field, which is null on the first call, is passed in, and the returned
        // dialog replaces it.
        timeDialog = DrawerDialog.getDialog(this, timepickerview, timeDialog);
        ok.setOnClickListener(ocl);
    }

    /**
     * Any click first closes the dialog. Only the OK button then writes the picker's time into the
     * time field.
     */
    View.OnClickListener ocl = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (timeDialog != null && timeDialog.isShowing())
                timeDialog.dismiss();
            switch (v.getId()) {
                case R.id.time_dialog_ok:
                    requestExpTime.setText(wheelMain.getTime());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks run in order and stop at the first failure with a toast. For example, a filled name
     * and number with phone "12345" that `CommonUtil.isMobileNumber` rejects shows the "correct
     * phone number" message, and no request is sent.
     */
    private void post() {
        String nick = requestExpNick.getText().toString();
        String num = requestExpNum.getText().toString();
        String phone = requestExpPhone.getText().toString();
        String company = requestExpCompany.getText().toString();
        String time = requestExpTime.getText().toString();

        if (TextUtils.isEmpty(nick)) {
            toastMsg("请输入联系人姓名");
        } else if (TextUtils.isEmpty(num)) {
            toastMsg("请输入户号");
        } else if (TextUtils.isEmpty(phone)) {
            toastMsg("请输入联系人电话");
        } else if (!CommonUtil.isMobileNumber(phone)) {
            toastMsg("请输入正确的电话号码");
        } else if (TextUtils.isEmpty(company)) {
            toastMsg("请选择快递公司");
        } else if (TextUtils.isEmpty(time)) {
            toastMsg("请选择上门时间");
        } else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
            params.addQueryStringParameter("expressId", expressId);
            params.addQueryStringParameter("name", nick);
            params.addQueryStringParameter("phone", phone);
            // The household number entered in `requestExpNum` is sent as the `address` parameter.
            params.addQueryStringParameter("address", num);
            // The displayed time text is converted by `TimeUtil.changeToTimestamp` before sending.
            params.addQueryStringParameter("sendTime", TimeUtil.changeToTimestamp(time));
            showDefaulProgress(this);
            HttpUtil.getInstance(this).post("http://app.community-host.example:8080/community/app/javaMail", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    logMsg("发快递申请", responseInfo.result);
                    // The screen closes only when `isSuccess` accepts the response. The server
                    // message is toasted in either case.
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
    }

    /**
     * Parses the `data` array into `ExpressInfo` objects. Index `i` of `items` holds the name of
     * `expList.get(i)`, which is what lets the dialog map a tapped row back to an id.
     */
    private void getCompanyList() {
        showDefaulProgress(this);
        HttpUtil.getInstance(this).get("http://app.community-host.example:8080/community/app/expressCompany", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("快递公司列表", responseInfo.result);
                if (isSuccess(responseInfo.result)) {
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    JSONArray ary = obj.getJSONArray("data");
                    expList = JSON.parseArray(ary.toString(), ExpressInfo.class);
                    items = new String[expList.size()];
                    for (int i = 0; i < expList.size(); i++) {
                        items[i] = expList.get(i).getName();
                    }
                }
                // The progress indicator is dismissed on both success and failure paths.
                dismissTheProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }

    @OnClick({R.id.requestExpCompany, R.id.requestExpTime, R.id.requestExpSubmit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.requestExpCompany:  //选择快递公司
                AlertDialog.Builder dia = new AlertDialog.Builder(ExpressActivity.this);
                dia.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // `which` indexes both arrays, so the displayed name and the stored
                        // `expressId` always come from the same entry.
                        requestExpCompany.setText(items[which]);
                        expressId = expList.get(which).getId();
                    }
                });
                dia.create().show();

                break;
            case R.id.requestExpTime:
                // The null check covers the case where `initTimeDialog()` did not assign a dialog.
                if (timeDialog != null)
                    timeDialog.show();
                break;
            case R.id.requestExpSubmit:  //提交
                post();
                break;
        }
    }
}
