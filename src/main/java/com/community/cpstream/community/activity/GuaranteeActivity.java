/*
 * Collects a property repair request (location, service type, visit time, phone, description and
 * up to six photos) and submits it to the server. On creation the screen lays out the photo grid,
 * fetches the service types and turns them into radio buttons, and builds the photo and time
 * drawer dialogs. Pictures come back through onActivityResult, which records an upload path in
 * photoList, adds a thumbnail to bmp and rebuilds the grid. The repair button checks the fields,
 * then runs post on a new thread; post compresses each photo to a temporary JPEG, uploads, and
 * reports back through mHandler to handMessage.
 */
package com.community.cpstream.community.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.BXType;
import com.community.cpstream.community.bean.PhotoInfo;
import com.community.cpstream.community.config.Config;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.BitmapUtil;
import com.community.cpstream.community.util.CommonUtil;
import com.community.cpstream.community.util.TimeUtil;
import com.community.cpstream.community.view.DrawerDialog;
import com.community.cpstream.community.wheelview.JudgeDate;
import com.community.cpstream.community.wheelview.WheelMain;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 物业报修提交
 */
public class GuaranteeActivity extends BaseActivity implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.noScrollgridview)
    private GridView gridview;

    /**
     * Replaced by a fresh instance on every gridviewInit call, so no adapter outlives a grid
     * rebuild.
     */
    private GridAdapter adapter;
    @ViewInject(R.id.guaraHorizontalScrollView)
    private HorizontalScrollView horizontalScrollView;
    @ViewInject(R.id.guaraDate)
    private TextView guaraDate;
    @ViewInject(R.id.guaraDescription)
    private EditText description;
    @ViewInject(R.id.indoor)
    private RadioButton indoor;
    @ViewInject(R.id.publicArea)
    private RadioButton publicArea;
    @ViewInject(R.id.repairBtn)
    private Button repairBtn;
    //资源中定义的dp尺寸
    private float dp;

    /**
     * Both are built once in onCreate; the show helpers toggle them, and clickListener closes any
     * open one before handling a click.
     */
    private Dialog photoDialog, timeDialog;
    private WheelMain wheelMain = null;  //时间选择器

    @ViewInject(R.id.guara_rg)
    private RadioGroup radioGroup;
    /**
     * Set when the camera is launched from clickListener and read in onActivityResult for
     * Config.TAKE_PICTURE; if it is still null there, the result is dropped with a toast.
     */
    private Uri photoUri = null;  //图片Uri
    /**
     * Latest compressed thumbnail from onActivityResult, which appends it to bmp after an OK
     * result.
     */
    private Bitmap bitmap = null;

    /**
     * Sent as the type parameter; onCheckedChanged keeps it in step with the indoor and publicArea
     * radios, and the starting 1 holds until a change fires.
     */
    private int GUARA_LOCATION = 1;     //报修地点 0 公共区域，1 室内
    @ViewInject(R.id.guaraPhone)
    private EditText guaraPhone;   //手机

    @ViewInject(R.id.radioType)
    private com.community.cpstream.community.view.RadioGroup radioType;       //物业报修类型
    /**
     * Stays null until getServiceName gets a successful response; post's loop checks for null and
     * then sends an empty code.
     */
    private List<BXType> typeList = null;
    /**
     * Label of the checked service-type button, written by occl; while it is empty, post uses the
     * first type's code.
     */
    private String selectName = "";     //选中名称

    /**
     * Thumbnails shown in the grid; its size fixes both the add tile's index and the number of
     * columns.
     */
    public List<Bitmap> bmp = new ArrayList<>();  //本地图片存放数组（要显示的）
    /**
     * Filled by displayImg with the real file paths; post compresses each entry to a temporary
     * file keyed by its index.
     */
    public List<PhotoInfo> photoList = new ArrayList<>();  //上传图片集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guarantee);
        setTitleText("物业报修");
        // initData must run first because gridviewInit needs dp; getServiceName only starts an
        // asynchronous request, so its buttons arrive after the listeners set up in
        // initPhotoDialog.
        initData();
        getServiceName();
        initPhotoDialog();
        initTimeDialog();
    }

    @Override
    public void initData() {

        dp = getResources().getDimension(R.dimen.dp);
        // A transparent selector, so tapped cells show no highlight.
        gridview.setSelector(new ColorDrawable(0));

        gridviewInit();
        guaraDate.setOnClickListener(clickListener);
    }

    /**
     * Every entry in the photo drawer (camera, gallery, cancel) goes to clickListener; this method
     * also registers the listeners for the location group and the service-type group.
     */
    public void initPhotoDialog() {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_drawer, null);
        TextView photograph = (TextView) contentView.findViewById(R.id.photograph);
        TextView localPhoto = (TextView) contentView.findViewById(R.id.localPhoto);
        TextView photoCancel = (TextView) contentView.findViewById(R.id.photoCancel);

        photoDialog = DrawerDialog.getDialog(this, contentView, photoDialog);

        photograph.setOnClickListener(clickListener);
        localPhoto.setOnClickListener(clickListener);
        photoCancel.setOnClickListener(clickListener);

        radioGroup.setOnCheckedChangeListener(this);

        radioType.setOnCheckedChangeListener(occl);
    }

    /**
     * Seeds the wheel with the time already in guaraDate when it parses as yyyy-MM-dd HH:mm,
     * otherwise with the current time; the OK button then copies wheelMain.getTime() into
     * guaraDate through clickListener.
     */
    public void initTimeDialog() {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        View timepickerview = getLayoutInflater().inflate(R.layout.timepicker, null);
        TextView ok = (TextView) timepickerview.findViewById(R.id.time_dialog_ok);
        TextView year = (TextView) timepickerview.findViewById(R.id.time_dialog_year);
        wheelMain = new WheelMain(timepickerview);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        wheelMain.screenheight = dm.heightPixels;
        // 时间选择
        Calendar c1 = Calendar.getInstance();
        String time = guaraDate.getText().toString();
        // Checking the format first means blank or other text leaves c1 at the current time
        // instead of reaching the parse.
        if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
            try {
                c1.setTime(sdf.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        int year1 = c1.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (March is 2) and is passed on unchanged to
        // initDateTimePicker.
        int month1 = c1.get(Calendar.MONTH);
        int day1 = c1.get(Calendar.DAY_OF_MONTH);
        int hour = c1.get(Calendar.HOUR_OF_DAY);
        int minute = c1.get(Calendar.MINUTE);
        //调用时间控件
        wheelMain.initDateTimePicker(year1, month1, day1, hour, minute, year);

        year.setText("" + year1);


        timeDialog = DrawerDialog.getDialog(this, timepickerview, timeDialog);

        ok.setOnClickListener(clickListener);
    }

    /**
     * 获取服务类型名称
     */
    private void getServiceName() {
        // The progress shown here is dismissed in both callbacks, also when isSuccess fails.
        showDefaulProgress(this);
        HttpUtil.getInstance(this).get("http://app.community.example:8080/community/app/servicingType", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("物业报修类型", responseInfo.result);
                if (isSuccess(responseInfo.result)) {

                    // Reads the response's data array into BXType items, whose name and code post
                    // later matches against.
                    typeList = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("data").toString(), BXType.class);
                    //此处动态添加RadioButton
                    LinearLayout linearGroup = new LinearLayout(GuaranteeActivity.this);  //线性布局
                    linearGroup.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout linearGroup2 = new LinearLayout(GuaranteeActivity.this);  //线性布局
                    linearGroup2.setOrientation(LinearLayout.HORIZONTAL);
                    linearGroup2.setPadding(0, 15, 0, 0);

                    // Buttons are split into two horizontal rows: the first four go to the first
                    // row and every later type to the second, so six types give rows of 4 and 2.
                    for (int i = 0; i < typeList.size(); i++) {

                        final RadioButton rb = new RadioButton(GuaranteeActivity.this);
                        final com.community.cpstream.community.view.RadioGroup.LayoutParams params = new com.community.cpstream.community.view.RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                        params.setMargins(10, 0, 10, 0);
                        rb.setLayoutParams(params);
                        // Ids are the list indexes 0..n-1, one per type.
                        rb.setId(i);
                        rb.setText(typeList.get(i).getName());
                        rb.setGravity(Gravity.CENTER);  //居中
                        rb.setBackgroundResource(R.drawable.selector_sort);  //选择器
                        rb.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));  //去掉系统默认图标
                        // Pre-checking the first type matches post, which falls back to
                        // typeList.get(0) while selectName is empty.
                        if (i == 0) {
                            rb.setChecked(true);  //默认选中
                        }

                        if (linearGroup.getChildCount() < 4) {  //第一行只添加4个
                            linearGroup.addView(rb);
                        } else {
                            linearGroup2.addView(rb);
                        }

                    }

                    // Both rows are added even when the second is empty; occl relies on every
                    // child of radioType being one of these LinearLayouts.
                    radioType.addView(linearGroup);
                    radioType.addView(linearGroup2);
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
     * Runs on a background thread started from onClick, so it must not touch views directly; the
     * result reaches the UI only through mHandler with what = 1, which handMessage turns into a
     * toast and finish(), or what = 2 when the upload failed.
     */
    private void post(String date, String phone, String des) {
        String code = "";
        // The code falls back to the first type when nothing has been selected yet; otherwise the
        // last entry whose name equals selectName wins, and if no name matches (or the types have
        // not come), code stays "".
        for (int i = 0; typeList != null && i < typeList.size(); i++) {
            BXType bxType = typeList.get(i);
            if (TextUtils.isEmpty(selectName)) {  //名称为空
                code = typeList.get(0).getCode();
            } else {
                if (bxType.getName().equals(selectName)) {
                    code = bxType.getCode();
                }
            }
        }

        // Maps each photoList index to the temporary JPEG written for it; the cleanup below walks
        // keys 0..size-1, so the keys must stay consecutive from 0.
        Map<Integer, File> map = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        // userId and communityId come from the logged-in user held by CommunityApplication.
        params.put("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.put("type", GUARA_LOCATION + "");  //报修地点
        params.put("code", code);  // 服务类型编码
        params.put("communityId", CommunityApplication.getInstance().getUserInfo().getCommunityId());  // 小区ID
        //处理上门时间
        params.put("time", TimeUtil.changeToTimestamp(date));
        params.put("phone", phone); //联系手机号
        params.put("description", des); //描述内容

        try {
            String httpUrl = "http://app.community.example:8080/community/app/RropertyRepair";
            String result;
            if (photoList.size() > 0) {   //有图片上传
                for (int i = 0; i < photoList.size(); i++) {
                    Bitmap bitmap = BitmapUtil.compressSmallBmp(photoList.get(i).getUrl());
                    // Each temporary file sits in the external storage root, named after the
                    // current time in milliseconds.
                    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                    FileOutputStream fos = new FileOutputStream(new File(filePath));
                    // Re-encodes the compressed bitmap at JPEG quality 50 to shrink the upload;
                    // the bitmap is recycled right after, since only the file is sent.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    File file = new File(filePath);
                    map.put(i, file);
                    if (!bitmap.isRecycled())
                        bitmap.recycle();
                }

                // uploadSubmit returns the response body directly, which is why post must run off
                // the main thread.
                result = HttpUtil.uploadSubmit(httpUrl, params, photoList, map);

                logMsg("报修有图片访问", result);

            } else {
                result = HttpUtil.uploadSubmit(httpUrl, params, null, null);
                logMsg("报修无图片访问", result);
            }

            // Sent only when the upload returns without throwing; on any exception what = 2 is
            // sent instead, which closes the progress and keeps the screen open.
            Message msg = new Message();
            msg.what = 1;
            Bundle bundle = new Bundle();
            // The server's msg field becomes the success toast in handMessage.
            bundle.putString("msg", JSON.parseObject(result).getString("msg"));
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(2);
        }


        //执行完，删除本地生成的文件
        if (map != null) {
            for (int i = 0; i < map.size(); i++) {
                File mfile = map.get(i);
                if (mfile.exists())
                    mfile.delete();
            }
        }
    }

    /**
     * 照相选项对话框
     */
    private void showPhotoDialog() {
        // Toggles: an open dialog is closed, otherwise it is shown.
        if (photoDialog != null && photoDialog.isShowing()) {
            photoDialog.dismiss();
        } else {
            photoDialog.show();
        }
    }

    /**
     * 时间对话框
     */
    private void showDateDialog() {
        // Same toggle as showPhotoDialog, applied to the time picker.
        if (timeDialog != null && timeDialog.isShowing()) {
            timeDialog.dismiss();
        } else {
            timeDialog.show();
        }
    }

    /**
     * 动态调用gridview
     */
    public void gridviewInit() {
        // Rebuilds the grid from scratch after each add or delete and makes it exactly one column
        // per cell wide, so it scrolls inside horizontalScrollView. With 2 photos listSize is 3
        // (two thumbnails plus the add tile); at 6 photos the add tile is dropped and listSize
        // stays 6.
        adapter = new GridAdapter(this);
        adapter.setSelectedPosition(0);
        int listSize;
        if (bmp.size() < 6) {
            listSize = bmp.size() + 1; //多一个显示加号
        } else {
            listSize = bmp.size();
        }
        float length = 9.4F;
        ViewGroup.LayoutParams params = gridview.getLayoutParams();

        // The cast truncates each cell before multiplying: with dp 2.0 a cell is 18.8, cut to 18,
        // so 3 cells give 54 pixels.
        int width = listSize * (int) (dp * length);
        params.width = width;

        gridview.setLayoutParams(params);
        gridview.setColumnWidth((int) (dp * length));
        gridview.setStretchMode(GridView.NO_STRETCH);
        gridview.setNumColumns(listSize);

        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(this);

        // Scrolls to the end once, just before the next draw, so the newest picture and the add
        // tile are visible; the listener removes itself and returns false, which cancels that
        // frame so it is drawn again at the new position.
        horizontalScrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 滚动到最后
                horizontalScrollView.scrollTo(width, 0);

                horizontalScrollView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than these two leave GUARA_LOCATION unchanged.
        switch (checkedId) {
            case R.id.indoor:
                GUARA_LOCATION = 1;   //室内
                break;
            case R.id.publicArea:
                GUARA_LOCATION = 0;   //公共区域
                break;
        }
    }

    @OnClick(R.id.repairBtn)
    public void onClick(View view) {

        // The values are read here on the main thread and captured as finals, so post never
        // touches views from its worker thread.
        final String des = description.getText().toString();
        final String phone = guaraPhone.getText().toString();  //请求参数
        final String date = guaraDate.getText().toString();

        // Checks run in a fixed order: visit time, phone present, phone format via
        // CommonUtil.isMobileNumber, then description; only the first failure is shown, and
        // nothing is sent until all pass.
        if (TextUtils.isEmpty(date)) {
            toastMsg("请选择上门时间");
        } else if (TextUtils.isEmpty(phone)) {
            toastMsg("请填写联系电话");
        } else {
            if (!CommonUtil.isMobileNumber(phone)) {  //手机号不正确
                toastMsg("请输入正确的电话号码");
            } else {
                if (TextUtils.isEmpty(des)) {
                    toastMsg("请填写问题描述");
                } else {
                    showDefaulProgress(GuaranteeActivity.this);

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            post(date, phone, des);
                        }
                    };
                    new Thread(runnable).start();
                }
            }
        }


    }

    /**
     * 所有点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any open dialog is closed first, so choosing camera, gallery or a time also closes
            // its drawer.
            if (photoDialog != null && photoDialog.isShowing())
                photoDialog.dismiss();
            if (timeDialog != null && timeDialog.isShowing())
                timeDialog.dismiss();
            switch (v.getId()) {
                case R.id.guaraDate:
                    showDateDialog();
                    break;
                case R.id.photograph:
                    // Keeps the URI the camera writes to, because the result intent for
                    // Config.TAKE_PICTURE is read through this field.
                    photoUri = BitmapUtil.openCamera3(GuaranteeActivity.this);
                    break;
                case R.id.localPhoto:
                    BitmapUtil.localUpload(GuaranteeActivity.this);
                    break;
                case R.id.photoCancel:
                    if (photoDialog != null && photoDialog.isShowing())
                        photoDialog.dismiss();
                    break;
                case R.id.time_dialog_ok:
                    // guaraDate receives the wheel's time; onClick requires it to be non-empty and
                    // post converts it.
                    guaraDate.setText(wheelMain.getTime());
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the add tile reacts; it sits at index bmp.size(), right after the thumbnails.
        // Choosing a photo needs mounted external storage.
        if (position == bmp.size()) {   //点击添加
            String sdStatus = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {// 检测sd是否可用
                showPhotoDialog();  //照相选择对话框
            } else {
                Toast.makeText(getApplicationContext(), "sdcard已拔出，不能选择照片", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String realPath;
        // Results other than RESULT_OK (a cancelled camera, for example) change nothing. For
        // either request the real path goes to photoList through displayImg and a compressed copy
        // becomes the thumbnail.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Config.TAKE_PICTURE:
                    // 判断拍照前是否选择了图片
                    if (photoUri == null) {
                        toastMsg("未找到该照片");
                        return;
                    }

                    realPath = BitmapUtil.getRealFilePath(GuaranteeActivity.this, photoUri);
                    displayImg(realPath);
                    bitmap = BitmapUtil.compressSmallBmp(realPath);
                    break;
                case Config.RESULT_LOAD_IMAGE:
                    Uri imgUri = data.getData();
                    if (imgUri != null) {
                        realPath = BitmapUtil.getRealFilePath(GuaranteeActivity.this, imgUri);
                        displayImg(realPath);
                        bitmap = BitmapUtil.compressSmallBmp(realPath);
                    }
                    break;
            }
            // The grid is rebuilt after the append so the new cell and the wider layout appear.
            bmp.add(bitmap);  //本地添加
            gridviewInit(); // 刷新
        }
    }

    /**
     * 显示图片
     *
     * @param path 图片地址
     */
    private void displayImg(String path) {
        // Records the path as an upload entry named imgs for post; the picture itself is shown
        // through the bmp thumbnail and gridviewInit.
        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setName("imgs");
        photoInfo.setUrl(path);

        photoList.add(photoInfo);
    }

    /**
     * 监听RadioButton选中状态
     */
    com.community.cpstream.community.view.RadioGroup.OnCheckedChangeListener occl = new com.community.cpstream.community.view.RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(com.community.cpstream.community.view.RadioGroup group, int checkedId) {
            // Ignores checkedId and scans both rows for the checked button, storing its label in
            // selectName, which post matches against the type names.
            int len = radioType.getChildCount();
            for (int i = 0; i < len; i++) {
                LinearLayout linearLayout = (LinearLayout) radioType.getChildAt(i);  //遍历子控件
                for (int j = 0; j < linearLayout.getChildCount(); j++) {
                    RadioButton radioButton = (RadioButton) linearLayout.getChildAt(j);  //遍历子控件
                    if (radioButton.isChecked()) {  //选中状态
                        selectName = radioButton.getText().toString();  //获取RadioButton名称
                        logMsg("selectName", selectName);
                    }
                }
            }

        }
    };

    /**
     * Cells come from the activity's bmp list: thumbnails at 0..size-1, then the add tile while
     * there are fewer than six photos.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater listContainer;
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        private int selectedPosition = -1;// 选中的位置

        public GridAdapter(Context context) {
            listContainer = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // For example, 3 photos give 4 cells, while 6 give 6 and leave no add tile.
            return bmp.size() < 6 ? bmp.size() + 1 : bmp.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }


        /**
         * GridView Item设置
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled views keep their holder in the tag, so the layout is inflated only for new
            // cells.
            ViewHolder holder = null;
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = listContainer.inflate(R.layout.item_published_grida, null);
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                holder.bt = (Button) convertView.findViewById(R.id.item_grida_bt);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            // 最后一个item，添加图片
            if (position == bmp.size()) {
                // The add tile reuses the thumbnail layout, so its delete button is hidden here.
                holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_addpic_unfocused));
                holder.bt.setVisibility(View.GONE);
                if (position == 6) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(bmp.get(position));
                // Deleting removes the same index from photoList and bmp, then rebuilds the grid
                // so every cell gets a listener with its new position.
                holder.bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (photoList != null && photoList.size() > 0)
                            photoList.remove(position);  //删除

                        if (bmp != null && bmp.size() > 0)
                            bmp.remove(position);  //删除
                        gridviewInit();
                    }
                });
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image; //显示图片
            public Button bt;  //删除按钮
        }

    }

    /**
     * 处理相应消息
     *
     * @param msg
     */
    @Override
    public void handMessage(Message msg) {
        // Both cases close the progress shown in onClick; only case 1 closes the screen, so after
        // case 2 the form keeps its input and photos for another try.
        switch (msg.what) {
            case 1:
                dismissTheProgress();
                toastMsg(msg.getData().getString("msg"));
                finish();
                break;
            case 2:
                dismissTheProgress();
                toastMsg("请检查网络连接");
                break;
        }
    }
}
