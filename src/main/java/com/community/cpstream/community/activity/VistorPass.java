/*
 * Screen that collects visitor pass details, validates them and asks the server to issue a pass,
 * then opens the card screen with the returned data. onCreate fills the community name from the
 * logged-in user and builds the date-time dialog once. Tapping the validity field shows that
 * dialog, and its OK button writes the wheels' chosen time back into the field. Tapping the create
 * button runs createID, which checks the fields in a fixed order, converts the chosen time with
 * TimeUtil and posts every field plus the user id. The progress indicator shown before the post is
 * closed in both the success and the failure callback.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.VisitorCardInfo;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 访客通行
 */
public class VistorPass extends BaseActivity {

    @ViewInject(R.id.visCommName)
    private TextView visCommName;

    @ViewInject(R.id.visCommNum)
    private EditText visCommNum;

    @ViewInject(R.id.visInvitePe)
    private EditText visInvitePe;

    @ViewInject(R.id.visPhone)
    private EditText visPhone;

    @ViewInject(R.id.visUseNum)
    private EditText visUseNum;

    @ViewInject(R.id.visValidTime)
    private TextView visValidTime;

    @ViewInject(R.id.visIDCreate)
    private Button visIDCreate;

    /**
     * Built once in initTimeDialog and reused for every tap on the validity field; onClick checks
     * it for null before showing it.
     */
    private Dialog timeDialog;
    /**
     * Created together with the dialog's view; its getTime is read when OK is tapped.
     */
    private WheelMain wheelMain = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vistor);
        setTitleText("访客通行");
        setRightText("生成记录");
        // The title bar's right-hand text opens the list of issued passes, with no bundle.
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VistorPass.this.startActivity(VistorPass.this, VisitorRecord.class, null);
            }
        });

        // The community name comes from the logged-in user's stored info, yet createID still
        // checks it for emptiness like the typed fields.
        visCommName.setText(CommunityApplication.getInstance().getUserInfo().getCommunityName());

        //初始化选择时间的dialog
        initTimeDialog();
    }

    /**
     * 生成访客通行证
     */
    private void createID(){
        String commName = visCommName.getText().toString();
        String commNum = visCommNum.getText().toString();
        String invitePeople = visInvitePe.getText().toString();
        String phone = visPhone.getText().toString();
        String useNum = visUseNum.getText().toString();
        String time = visValidTime.getText().toString();
        // Checks run top to bottom and stop at the first failure, so only one toast appears; e.g.
        // with both phone and use count empty, only the phone prompt shows. The phone format is
        // checked only after the phone is known to be non-empty.
        if(TextUtils.isEmpty(commName)){
            toastMsg("请输入小区名称");
        }else if(TextUtils.isEmpty(commNum)){
            toastMsg("请输入户号");
        }else if(TextUtils.isEmpty(invitePeople)){
            toastMsg("请输入邀请人姓名");
        }else if(TextUtils.isEmpty(phone)){
            toastMsg("请输入联系电话");
        }else if(!CommonUtil.isMobileNumber(phone)){
            toastMsg("请输入正确的电话号码");
        }else if(TextUtils.isEmpty(useNum)){
            toastMsg("请输入使用次数");
        }else if(TextUtils.isEmpty(time)){
            toastMsg("请输入有效时间");
        }else{
            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("userId",CommunityApplication.getInstance().getUserInfo().getUserId());
            requestParams.addQueryStringParameter("community",commName);
            requestParams.addQueryStringParameter("number",commNum);
            requestParams.addQueryStringParameter("inviter",invitePeople);
            requestParams.addQueryStringParameter("phone",phone);
            requestParams.addQueryStringParameter("several",useNum);
            // The time is sent after conversion by TimeUtil, not as the text shown in the field.
            requestParams.addQueryStringParameter("date", TimeUtil.changeToTimestamp(time));

            logMsg("生成通行证",requestParams.getQueryStringParams());
            showDefaulProgress(this);
            HttpUtil.getInstance(this).post("http://server.example:8080/community/app/VistorPass", requestParams, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    logMsg("生成通行证",responseInfo.result);
                    // Only a response that isSuccess accepts is parsed; its data object becomes a
                    // VisitorCardInfo, passed as a serializable extra under "visitorCardInfo" to
                    // the card screen.
                    if(isSuccess(responseInfo.result)){
                        JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                        VisitorCardInfo visitorCardInfo = JSON.parseObject(jsonObject.getJSONObject("data").toString(),
                                VisitorCardInfo.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("visitorCardInfo",visitorCardInfo);
                        VistorPass.this.startActivity(VistorPass.this,VisitorCard.class, bundle);
                    }
                    // The server's message is toasted for both accepted and rejected responses,
                    // and the progress is closed only after the card screen is launched.
                    httpToast(responseInfo.result);
                    dismissTheProgress();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // On a network failure no response is read; the progress closes and a generic
                    // connection message appears.
                    dismissTheProgress();
                    toastMsg("请检查网络连接");
                }
            });
        }
    }


    /**
     * 初始化时间选择dialog
     */
    public void initTimeDialog(){
        // Same pattern that JudgeDate is asked to check below, so a string that passes the check
        // should also parse here.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        View timepickerview = getLayoutInflater().inflate(R.layout.timepicker, null);
        TextView dialog_bt_ok = (TextView) timepickerview.findViewById(R.id.time_dialog_ok);
        TextView dialog_tv_year = (TextView) timepickerview.findViewById(R.id.time_dialog_year);
        wheelMain = new WheelMain(timepickerview);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The wheel is given the screen height in pixels.
        wheelMain.screenheight = dm.heightPixels;
        Calendar calendar = Calendar.getInstance();
        String timestr = visValidTime.getText().toString();
        // The wheels start from the field's current text when it matches the pattern; otherwise
        // the Calendar keeps the current moment.
        if (JudgeDate.isDate(timestr, "yyyy-MM-dd HH:mm")) {
            try {
                calendar.setTime(formatter.parse(timestr));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so March arrives as 2; the value is passed on exactly as
        // read.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        wheelMain.initDateTimePicker(year, month, day, hour, minute, dialog_tv_year);
        // The year label is set from the same year the wheels start at.
        dialog_tv_year.setText(year+"");
        timeDialog = DrawerDialog.getDialog(this, timepickerview, timeDialog);

        // The shared ocl listener is attached only to the OK button, so it is the only view that
        // writes the time back.
        dialog_bt_ok.setOnClickListener(ocl);
    }

    /**
     * Closes the dialog first, if showing, and then, for the OK button, copies the wheel's time
     * into the validity field.
     */
    View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (timeDialog != null && timeDialog.isShowing()) {
                timeDialog.dismiss();
            }
            switch (v.getId()) {
                case R.id.time_dialog_ok:
                    visValidTime.setText(wheelMain.getTime());
                    break;
            }
        }
    };

    /**
     * Handles taps on the validity field, which opens the time dialog, and on the create button,
     * which runs createID.
     */
    @OnClick({R.id.visValidTime, R.id.visIDCreate})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.visValidTime:
                if(timeDialog != null){
                    timeDialog.show();
                }
                break;

            case R.id.visIDCreate:
                createID();
                break;
            default:
                break;
        }
    }
}
