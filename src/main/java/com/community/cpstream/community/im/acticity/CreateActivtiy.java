/*
 * Form for publishing an activity: title, content, start and end times picked from one shared
 * wheel dialog, and at most one picture from the camera or the gallery. submit validates the
 * fields and converts both times through TimeUtil.changeToTimestamp. Without a picture it posts
 * them through HttpUtil on the main thread. With a picture, a background thread compresses it to a
 * cache file, uploads it, and hands the result back through mHandler. Both paths end in onResult,
 * which on success flags ActvitiyFragment for a refresh and finishes with RESULT_OK.
 */
package com.community.cpstream.community.im.acticity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.PhotoInfo;
import com.community.cpstream.community.config.Config;
import com.community.cpstream.community.im.fragment.ActvitiyFragment;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.BitmapUtil;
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

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 发布活动：标题、内容、开始和结束时间，可配一张图片
 */
public class CreateActivtiy extends BaseActivity {

    /**
     * Both submission paths post to this same address.
     */
    private static final String URL = "http://app.community.example:8080/community/zone/createActivity";
    /**
     * Only field text in this exact form is parsed back when the picker reopens. Any other text
     * starts the picker at the current time.
     */
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";

    @ViewInject(R.id.caTitle)
    private EditText caTitle;
    @ViewInject(R.id.caContent)
    private EditText caContent;
    @ViewInject(R.id.caStartTime)
    private TextView caStartTime;
    @ViewInject(R.id.caEndTime)
    private TextView caEndTime;
    @ViewInject(R.id.caImg)
    private ImageView caImg;

    private Dialog photoDialog;
    private Uri photoUri = null;
    /** 选中的图片，最多一张，上传时的字段名为 img */
    private List<PhotoInfo> photoList = new ArrayList<>();

    private Dialog timeDialog;
    private WheelMain wheelMain = null;
    private TextView timeYear;
    /** 时间选择器正在为哪个时间框选择 */
    private TextView timeTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_activity);
        setTitleText("发布活动");
        setRightText("发布");
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        initPhotoDialog();
        initTimeDialog();
    }

    /**
     * 初始化照片选择框
     */
    public void initPhotoDialog() {
        View cameraView = getLayoutInflater().inflate(R.layout.dialog_drawer, null);
        TextView photograph = (TextView) cameraView.findViewById(R.id.photograph);
        TextView localPhoto = (TextView) cameraView.findViewById(R.id.localPhoto);
        TextView photoCancel = (TextView) cameraView.findViewById(R.id.photoCancel);
        // The current photoDialog field, null on the first call, is handed to
        // DrawerDialog.getDialog and replaced by what it returns.
        photoDialog = DrawerDialog.getDialog(this, cameraView, photoDialog);
        photograph.setOnClickListener(ocl);
        localPhoto.setOnClickListener(ocl);
        photoCancel.setOnClickListener(ocl);
    }

    /**
     * 初始化时间选择框，开始和结束时间共用
     */
    public void initTimeDialog() {
        View timepickerview = getLayoutInflater().inflate(R.layout.timepicker, null);
        TextView ok = (TextView) timepickerview.findViewById(R.id.time_dialog_ok);
        timeYear = (TextView) timepickerview.findViewById(R.id.time_dialog_year);
        wheelMain = new WheelMain(timepickerview);
        // The picker gets the screen height held in mHeight from BaseActivity.
        wheelMain.screenheight = mHeight;
        timeDialog = DrawerDialog.getDialog(this, timepickerview, timeDialog);
        // Only the OK button goes through ocl. Closing the dialog any other way leaves the target
        // field unchanged.
        ok.setOnClickListener(ocl);
    }

    /**
     * 弹出时间选择框，从时间框里已有的时间（没有则现在）开始
     */
    private void showDateDialog(TextView target) {
        // Stored before the dialog opens so the OK handler knows which field to fill.
        timeTarget = target;
        Calendar calendar = Calendar.getInstance();
        String time = target.getText().toString();
        // If the text is not a date in TIME_PATTERN, or parsing still fails, the calendar keeps
        // the current time.
        if (JudgeDate.isDate(time, TIME_PATTERN)) {
            try {
                calendar.setTime(new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // MONTH is passed zero-based, as Calendar returns it; for example, March is passed as 2.
        wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), timeYear);
        timeDialog.show();
    }

    /**
     * One listener serves the photo dialog buttons and the time dialog's OK. Any click closes the
     * photo dialog first if it is showing.
     */
    View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (photoDialog != null && photoDialog.isShowing()) {
                photoDialog.dismiss();
            }
            switch (v.getId()) {
                case R.id.localPhoto:// 从本地选择
                    BitmapUtil.localUpload(CreateActivtiy.this);
                    break;
                case R.id.photograph://拍照
                    // Kept because the TAKE_PICTURE branch of onActivityResult reads the file path
                    // from this Uri and not from the result intent.
                    photoUri = BitmapUtil.openCamera3(CreateActivtiy.this);
                    break;
                case R.id.time_dialog_ok:
                    if (timeDialog.isShowing()) {
                        timeDialog.dismiss();
                    }
                    if (timeTarget != null) {
                        // The picked time is written to whichever field opened the dialog last,
                        // start or end.
                        timeTarget.setText(wheelMain.getTime());
                    }
                    break;
            }
        }
    };

    @OnClick({R.id.caStartTime, R.id.caEndTime, R.id.caImg})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.caStartTime:
                showDateDialog(caStartTime);
                break;
            case R.id.caEndTime:
                showDateDialog(caEndTime);
                break;
            case R.id.caImg:
                // Prevents showing the dialog a second time while it is already open.
                if (!photoDialog.isShowing()) {
                    photoDialog.show();
                }
                break;
        }
    }

    /**
     * 检查填写的内容，有图片时在子线程里上传，否则直接提交
     */
    private void submit() {
        String title = caTitle.getText().toString().trim();
        String content = caContent.getText().toString().trim();
        // An empty converted time is treated below as a time that was never picked.
        String startTime = TimeUtil.changeToTimestamp(caStartTime.getText().toString());
        String endTime = TimeUtil.changeToTimestamp(caEndTime.getText().toString());
        if (TextUtils.isEmpty(title)) {
            toastMsg("活动标题不能为空");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            toastMsg("活动内容不能为空");
            return;
        }
        if (TextUtils.isEmpty(startTime)) {
            toastMsg("请选择开始时间");
            return;
        }
        if (TextUtils.isEmpty(endTime)) {
            toastMsg("请选择结束时间");
            return;
        }
        // Equal times are rejected as well; for example, start 1000 and end 1000 fail, and end
        // 1001 passes.
        if (Long.parseLong(endTime) <= Long.parseLong(startTime)) {
            toastMsg("结束时间要晚于开始时间");
            return;
        }
        // Final because the upload thread captures it.
        final Map<String, String> params = new HashMap<>();
        params.put("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.put("title", title);
        params.put("content", content);
        params.put("startTime", startTime);
        params.put("endTime", endTime);

        // Shown before either path. Each path's result or failure handling dismisses it.
        showDefaulProgress(this);
        // The picture path runs off the main thread because it writes a file and uploadSubmit
        // returns the server reply synchronously.
        if (photoList.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    upload(params);
                }
            }).start();
        } else {
            RequestParams requestParams = new RequestParams();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each field is sent as a query string parameter on the POST.
                requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
            HttpUtil.getInstance(this).post(URL, requestParams, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    logMsg("发布活动", responseInfo.result);
                    onResult(responseInfo.result);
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
     * 带图片提交，在子线程里运行，结果经 mHandler 回到主线程
     */
    private void upload(Map<String, String> params) {
        Map<Integer, File> map = new HashMap<>();
        // Starts as what 2, which only dismisses the progress. It becomes what 1 with the reply
        // only after the upload returns, so a missing photo or an exception still clears the
        // progress.
        Message message = mHandler.obtainMessage(2);
        try {
            Bitmap bitmap = BitmapUtil.compressSmallBmp(photoList.get(0).getUrl());
            if (bitmap == null) {
                toastMsg("未找到该照片");
            } else {
                // A file named from the current milliseconds in the app cache directory,
                // compressed at JPEG quality 50.
                File file = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
                fileOutputStream.close();
                // The bitmap is recycled once its JPEG bytes are written, since only the file is
                // uploaded.
                bitmap.recycle();
                // Keyed by 0, the index of the single photo in photoList that is passed with it.
                map.put(0, file);
                String result = HttpUtil.uploadSubmit(URL, params, photoList, map);
                logMsg("发布活动有图片", result);
                message.what = 1;
                message.obj = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            toastMsg("请检查网络连接");
        }
        /**释放上传文件**/
        for (File file : map.values()) {
            if (file.exists()) {
                file.delete();
            }
        }
        // Always sent last, so the main thread sees exactly one result message per upload.
        mHandler.sendMessage(message);
    }

    /**
     * 提交的结果：成功时刷新活动列表并返回 RESULT_OK
     */
    private void onResult(String result) {
        dismissTheProgress();
        httpToast(result);
        if (isSuccess(result)) {
            // A static flag on the list fragment, raised only on success.
            ActvitiyFragment.isRefresh = true;
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public void handMessage(Message msg) {
        switch (msg.what) {
            case 1:
                onResult((String) msg.obj);
                break;
            case 2:
                dismissTheProgress();
                break;
        }
    }

    // 照相或选图之后回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled camera or gallery picks are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        String realFilePath = null;
        switch (requestCode) {
            case Config.TAKE_PICTURE:// 相机拍照
                if (photoUri == null) {
                    toastMsg("未找到该照片");
                    return;
                }
                realFilePath = BitmapUtil.getRealFilePath(this, photoUri);
                break;
            case Config.RESULT_LOAD_IMAGE:// 本地图片
                // Gallery results without data leave the path null, and the bitmap check below
                // then reports the photo as missing.
                if (data != null && data.getData() != null) {
                    realFilePath = BitmapUtil.getFilePathFromContentUri(data.getData(), this);
                }
                break;
        }
        // The compressed bitmap both checks that the path is readable and serves as the preview.
        Bitmap bitmap = BitmapUtil.compressSmallBmp(realFilePath);
        if (bitmap == null) {
            toastMsg("未找到该照片");
            return;
        }
        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setName("img");
        photoInfo.setUrl(realFilePath);
        // Clearing before adding keeps at most one photo, so a new pick replaces the old one.
        photoList.clear();
        photoList.add(photoInfo);
        caImg.setImageBitmap(bitmap);
    }
}
