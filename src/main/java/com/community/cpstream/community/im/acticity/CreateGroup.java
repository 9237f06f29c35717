/*
 * Lets the user name a new group, pick one icon from the camera or gallery, and send both to the
 * group-creation endpoint. The title bar's right action checks the name, shows a progress dialog
 * and starts a thread running post(). post() writes the icon to a temporary JPEG, uploads it with
 * HttpUtil.uploadSubmit and reports back to handMessage through mHandler. The icon reaches
 * photoList when the upload button opens the drawer dialog and onActivityResult hands the chosen
 * path to displayImg. Because displayImg clears the list first, photoList holds at most one entry,
 * and post() refuses to upload without it.
 */
package com.community.cpstream.community.im.acticity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.PhotoInfo;
import com.community.cpstream.community.config.Config;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.BitmapUtil;
import com.community.cpstream.community.view.DrawerDialog;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateGroup extends BaseActivity{
    /**
     * Built once by initPhotoDialog during onCreate; showPhotoDialog and ocl only show or dismiss
     * this instance.
     */
    private Dialog photoDialog;
    private float dp;
    /**
     * Set by ocl when the camera is chosen and read by onActivityResult for Config.TAKE_PICTURE;
     * if it is still null there, a toast is shown and nothing changes.
     */
    private Uri photoUri = null;
    /**
     * Last decoded icon; onActivityResult shows it in cgIcon and stores it as the single entry of
     * bmp.
     */
    private Bitmap bitmap = null;
    @ViewInject(R.id.cgName)
    private EditText cgName;
    @ViewInject(R.id.cgIcon)
    private ImageView cgIcon;
    @ViewInject(R.id.cgUpLoad)
    private Button cgUpLoad;
    /**
     * onActivityResult clears this before adding, so it holds one bitmap at most.
     */
    public List<Bitmap> bmp = new ArrayList<>();
    /**
     * Source of the upload: post() compresses each entry's url into a temporary file, and
     * displayImg keeps it at one entry.
     */
    public List<PhotoInfo> photoList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        setTitleText("创建群组");
        setRightText("保存");
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // post() reads cgName again on its own thread instead of receiving this value.
                final String groupName = cgName.getText().toString();
                // TextUtils.isEmpty rejects only null or "", so a name of spaces passes.
                if(TextUtils.isEmpty(groupName)){
                    toastMsg("群名称不能为空");
                }else{
                    // The progress dialog stays up until post() sends message 1 or 2 and
                    // handMessage dismisses it.
                    showDefaulProgress(CreateGroup.this);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            CreateGroup.this.post();
                        }
                    };
                    // The upload and JSON parsing run on a plain thread so the UI thread does not
                    // block on the network.
                    new Thread(runnable).start();
                }

            }
        });
        initData();
        // photoDialog must exist before the upload button is pressed, because showPhotoDialog only
        // shows or dismisses it.
        initPhotoDialog();
    }

    @Override
    public void initData() {
        dp = getResources().getDimension(R.dimen.dp);
    }
    /**
     * 弹出照片选择框
     */
    private void showPhotoDialog() {
        // Acts as a toggle: a showing dialog is dismissed, a hidden one is shown.
        if (photoDialog != null) {
            if (photoDialog.isShowing()) {
                photoDialog.dismiss();
            } else {
                photoDialog.show();
            }
        } else {
            photoDialog.show();
        }
    }
    /**
     * 初始化头像选择框
     */
    public void initPhotoDialog() {
        View cameraView = getLayoutInflater().inflate(R.layout.dialog_drawer,
                null);
        TextView photograph = (TextView) cameraView
                .findViewById(R.id.photograph);
        TextView localPhoto = (TextView) cameraView
                .findViewById(R.id.localPhoto);
        TextView photoCancel = (TextView) cameraView
                .findViewById(R.id.photoCancel);
        // The current photoDialog, null on the first call, is passed to DrawerDialog.getDialog
        // together with the inflated view.
        photoDialog = DrawerDialog.getDialog(this, cameraView, photoDialog);
        photograph.setOnClickListener(ocl);
        localPhoto.setOnClickListener(ocl);
        photoCancel.setOnClickListener(ocl);
    }

    /**
     * 点击头像，选择上传头像方式
     */
    View.OnClickListener ocl = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The dialog is closed first for every choice, including cancel, before the picker
            // starts.
            if (photoDialog != null) {
                if (photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }
            }
            switch (v.getId()) {
                case R.id.localPhoto:
                    // 从本地选择
                    BitmapUtil.localUpload(CreateGroup.this);
                    break;
                case R.id.photograph:
                    //SD卡拍摄照片
                    photoUri = BitmapUtil.openCamera3(CreateGroup.this);
                    break;
                case R.id.photoCancel:
                    if (photoDialog != null) {
                        if (photoDialog.isShowing()) {
                            photoDialog.dismiss();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * xUtils binds the cgUpLoad button's click to this method through the annotation.
     */
    @OnClick({R.id.cgUpLoad})
    public void onClick(View v) {//点击按钮上传图像
        showPhotoDialog();
    }

    /**
     * Runs on a worker thread; the result reaches the UI only through mHandler, a thrown
     * exception as message 2.
     */
    private void post(){
        String groupName = cgName.getText().toString();
        Map<Integer, File> map = new HashMap<Integer, File>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.put("name", groupName);
        try {
            // Without an icon nothing is sent: the user gets a toast and message 2 closes the
            // progress dialog.
            if (photoList.size() > 0) {
                // Each photo is decoded through compressSmallBmp, written as a quality-50 JPEG to
                // the external storage root under a millisecond-timestamp name, and stored under
                // its index; with one icon, map becomes {0: file}.
                for (int i = 0; i < photoList.size(); i++) {
                    Bitmap bitmap = BitmapUtil.compressSmallBmp(photoList.get(i).getUrl());
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(path));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
                    // The stream is closed before the upload so the file on disk is complete when
                    // HttpUtil reads it.
                    fileOutputStream.close();
                    File file = new File(path);
                    map.put(i, file);
                    /**释放资源**/
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                String url = "http://server.example:8080/community/im/createGroup";
                // uploadSubmit receives the text params, the PhotoInfo list and the index-to-file
                // map, and returns the raw response body.
                String result = HttpUtil.uploadSubmit(url, params, photoList, map);
                logMsg("创建群有图片访问",result);
                Message message = new Message();
                message.what=1;
                Bundle b = new Bundle();
                // The response must be JSON carrying a "msg" field; if parsing fails, the
                // exception sends message 2 instead.
                JSONObject jsonObject = JSON.parseObject(result);
                b.putString("msg",jsonObject.getString("msg"));
                message.setData(b);
                mHandler.sendMessage(message);
            } else {
                toastMsg("请上传群图标");
                mHandler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(2); // closes the progress before the toast below shows
            toastMsg("请检查网络连接");
        }
        /**释放上传文件**/
        if (map != null && map.size() > 0) {
            for (int i = 0; i < map.size(); i++) {
                File mfile = map.get(i);
                if (mfile.exists()) {
                    mfile.delete();
                }
            }
        }
    }


    // 照相或图片之后回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the previous icon and photoList untouched.
        if (resultCode == RESULT_OK) {
            String realFilePath = "";
            switch (requestCode) {
                case Config.TAKE_PICTURE:// 相机拍照
                    // With no camera Uri, the method returns before bmp or cgIcon change.
                    if (photoUri != null) {
                        realFilePath = BitmapUtil.getRealFilePath(CreateGroup.this, photoUri);
                        displayImg(realFilePath);
                        bitmap = BitmapUtil.compressSmallBmp(realFilePath);
                    } else {
                        toastMsg("未找到该照片");
                        return;
                    }
                    break;
                case Config.RESULT_LOAD_IMAGE:// 本地图片上传
                    Uri imguri = data.getData();
                    // If the gallery returns no Uri, displayImg is skipped and the previous bitmap
                    // is stored and shown again below.
                    if (imguri != null) {
                        realFilePath = BitmapUtil.getRealFilePath(CreateGroup.this, imguri);
                        displayImg(realFilePath);
                        bitmap = BitmapUtil.compressSmallBmp(realFilePath);
                    }
                    break;
            }
            // bmp is cleared before the add so it always mirrors the single icon shown in cgIcon.
            bmp.clear();
            bmp.add(bitmap);
            cgIcon.setImageBitmap(bitmap);
        }
    }

    /**
     * Shows nothing: it replaces photoList's contents with one PhotoInfo for the path, and post()
     * later reads that url.
     */
    private void displayImg(String path) {
        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setName("icon");
        photoInfo.setUrl(path);
        photoList.clear();
        photoList.add(photoInfo);
    }


    @Override
    public void handMessage(Message msg) {
        // what 1 means the server replied; the activity finishes with RESULT_OK. what 2 means no
        // icon was chosen or the post failed; only the progress dialog is closed.
        switch (msg.what){
            case 1:
                dismissTheProgress();
                toastMsg(msg.getData().getString("msg"));
                // The empty Intent with RESULT_OK only tells the caller that the group was
                // created.
                Intent i = new Intent();
                setResult(RESULT_OK,i);
                finish();
                break;
            case 2:
                dismissTheProgress();
                break;
        }
    }
}
