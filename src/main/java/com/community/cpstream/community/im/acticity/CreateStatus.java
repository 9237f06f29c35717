/*
 * Lets the user write a text post, attach photos, and send it to the status-creation endpoint.
 * Photos are added through a one-row GridView whose last cell is an add tile; tapping it opens the
 * drawer dialog. The camera or gallery result reaches onActivityResult, which appends the path to
 * photoList and the thumbnail to bmp and rebuilds the grid. The publish action checks the text,
 * shows progress and runs post(content) on a new thread. post() uploads with or without files and
 * reports to handMessage through mHandler.
 */
package com.community.cpstream.community.im.acticity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateStatus extends BaseActivity implements AdapterView.OnItemClickListener{
    private Dialog photoDialog;
    /**
     * Read from a dimension resource in initData; gridviewInit uses dp * 9.4 as the width of each
     * grid cell.
     */
    private float dp;
    /**
     * Set when the camera is chosen and resolved to a file path in onActivityResult's
     * Config.TAKE_PICTURE case.
     */
    private Uri photoUri = null;
    /**
     * Last decoded thumbnail; onActivityResult appends it to bmp.
     */
    private Bitmap bitmap = null;
    @ViewInject(R.id.createStatusEdit)
    private EditText editText;
    @ViewInject(R.id.csScrollgridview)
    private GridView gridview;
    @ViewInject(R.id.csHorizontalScrollView)
    private HorizontalScrollView horizontalScrollView;
    /**
     * Replaced by a new GridAdapter on every gridviewInit call rather than refreshed.
     */
    private GridAdapter adapter;
    /**
     * Thumbnails shown in the grid; its size sets the cell count and where the add tile sits.
     */
    public List<Bitmap> bmp = new ArrayList<>();
    /**
     * Paths uploaded by post(); the delete button removes the same position here and in bmp.
     */
    public List<PhotoInfo> photoList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_status);
        setTitleText("发布动态");
        setRightText("发布");
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured as final so the runnable can pass it to post().
                final String content = editText.getText().toString();
                if(TextUtils.isEmpty(content)){
                    toastMsg("动态内容不能为空");
                }else{
                    // post() closes this dialog through message 1 or 2, which handMessage handles.
                    showDefaulProgress(CreateStatus.this);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            CreateStatus.this.post(content);
                        }
                    };
                    // The upload runs on a plain thread so the network call does not block the UI
                    // thread.
                    new Thread(runnable).start();
                }

            }
        });
        initData();
        // The drawer dialog is built here, before onItemClick can call showPhotoDialog.
        initPhotoDialog();
    }

    @Override
    public void initData() {
        dp = getResources().getDimension(R.dimen.dp);
        // A transparent selector stops the grid from drawing a highlight behind a tapped cell.
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridviewInit();
    }

    /**
     * 初始化照片选择框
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
        // The current photoDialog, null on the first call, is passed in together with the inflated
        // drawer view.
        photoDialog = DrawerDialog.getDialog(this, cameraView, photoDialog);
        photograph.setOnClickListener(ocl);
        localPhoto.setOnClickListener(ocl);
        photoCancel.setOnClickListener(ocl);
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
     * 选择上传照片方式
     */
    View.OnClickListener ocl = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The dialog is closed for every choice before the picker or camera starts.
            if (photoDialog != null) {
                if (photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }
            }
            switch (v.getId()) {
                case R.id.localPhoto:
                    // 从本地选择
                    BitmapUtil.localUpload(CreateStatus.this);
                    break;
                case R.id.photograph:
                    //SD卡拍摄照片
                    photoUri = BitmapUtil.openCamera3(CreateStatus.this);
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


    private void post(String content){
        logMsg("访问的地址:","http://server.example:8080/community/zone/createStatus");
        Map<Integer, File> map = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        params.put("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.put("content", content);
        try {
            // With photos, the request is multipart with one temporary file per photo; without
            // photos, only userId and content are sent.
            if (photoList.size() > 0) {
                // Each photo is recompressed to a quality-50 JPEG in the external storage root
                // under a millisecond-timestamp name, keyed by index; three photos give map {0, 1,
                // 2}.
                for (int i = 0; i < photoList.size(); i++) {
                    Bitmap bitmap = BitmapUtil.compressSmallBmp(photoList.get(i).getUrl());
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(path));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
                    // The stream is closed before the upload so each file is complete on disk.
                    fileOutputStream.close();
                    File file = new File(path);
                    map.put(i, file);
                    /**释放资源**/
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                String url = "http://server.example:8080/community/zone/createStatus";
                String result = HttpUtil.uploadSubmit(url, params, photoList, map);
                logMsg("报修有图片访问",result);
                Message message = new Message();
                message.what=1;
                Bundle b = new Bundle();
                JSONObject jsonObject = JSON.parseObject(result);
                b.putString("msg",jsonObject.getString("msg"));
                message.setData(b);
                mHandler.sendMessage(message);
            } else {
                // Null photo list and file map tell uploadSubmit that there are no files to
                // attach.
                String result = HttpUtil.uploadSubmit("http://server.example:8080/community/zone/createStatus", params, null, null);
                logMsg("报修无图片访问",result);
                Message message = new Message();
                message.what=1;
                Bundle b = new Bundle();
                // The response must be JSON with a "msg" field; if parsing fails, the catch sends
                // message 2.
                JSONObject jsonObject = JSON.parseObject(result);
                b.putString("msg",jsonObject.getString("msg"));
                message.setData(b);
                mHandler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Message 2 makes handMessage close the progress dialog and show the network-check
            // toast.
            mHandler.sendEmptyMessage(2);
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


    /**
     * 初始化gridview
     */
    public void gridviewInit() {
        // Each call rebuilds the grid from bmp: one extra cell for the add tile while fewer than
        // six photos exist. Two photos give three columns, and with dp = 2.0 each column is (int)
        // 18.8 = 18 px, so the grid is 54 px wide.
        adapter = new GridAdapter(this);
        adapter.setSelectedPosition(0);
        int size = 0;
        if (bmp.size() < 6) {
            size = bmp.size() + 1;
        } else {
            size = bmp.size();
        }
        android.view.ViewGroup.LayoutParams params = gridview
                .getLayoutParams();
        // The total width is the column count times the column width, which keeps all cells in one
        // row that the HorizontalScrollView can scroll.
        params.width = size * (int) (dp * 9.4f);
        gridview.setLayoutParams(params);
        gridview.setColumnWidth((int) (dp * 9.4f));
        gridview.setStretchMode(GridView.NO_STRETCH);
        // The column count equals the cell count, so the grid never wraps to a second row.
        gridview.setNumColumns(size); // 设置列数量=列表集合数
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(this);
    }
    /**
     * gridview的图片适配器
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater listContainer;
        private int selectedPosition = -1;
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public GridAdapter(Context context) {
            listContainer = LayoutInflater.from(context);
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        @Override
        public int getCount() {
            // The add tile follows the photos only while there are fewer than six, so at six
            // photos it disappears and no more can be added from the grid.
            return (bmp.size() < 6) ? bmp.size() + 1 : bmp.size();
        }

        @Override
        public Object getItem(int arg0) {
            // getView reads bmp directly, so this and getItemId return placeholders.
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled views keep their ImageView and Button in a ViewHolder tag, so findViewById
            // runs only when a cell is first inflated.
            GridAdapter.ViewHolder holder = null;
            if (convertView == null) {
                holder = new GridAdapter.ViewHolder();
                convertView = listContainer.inflate(
                        R.layout.item_published_grida, null);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                holder.bt = (Button) convertView
                        .findViewById(R.id.item_grida_bt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cell at index bmp.size() is the add tile: it shows the placeholder icon and
            // hides the delete button.
            if (position == bmp.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.mipmap.icon_addpic_unfocused));
                holder.bt.setVisibility(View.GONE);
                if (position == 6) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                // A photo cell shows its thumbnail, and its button deletes that position.
                holder.image.setImageBitmap(bmp.get(position));
                holder.bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removal is guarded by size, so an empty photoList is left alone while
                        // bmp is still trimmed.
                        if(photoList!=null&&photoList.size()>0) {//如果有数据
                            photoList.remove(position);
                        }
                        if(bmp!=null&&bmp.size()>0){
                            bmp.remove(position);
                        }
                        // The cell count and grid width change after a removal, so the grid is
                        // rebuilt instead of only redrawn.
                        gridviewInit();
                    }
                });
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
            public Button bt;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the add tile reacts to taps. The dialog opens only when external storage reports
        // MEDIA_MOUNTED, where post() later writes its temporary files.
        if (position == bmp.size()) {
            String extStorageState = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {// 判断SD卡是否已经挂载好
                showPhotoDialog();
            } else {
                Toast.makeText(getApplicationContext(), "sdcard已拔出，不能选择照片", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 照相或图片之后回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera result may come with null data, so Config.TAKE_PICTURE is let through without
        // it; the gallery case needs data for data.getData().
        if ((data != null || requestCode == Config.TAKE_PICTURE) && resultCode == RESULT_OK) {
            String realFilePath = "";
            switch (requestCode) {
                case Config.TAKE_PICTURE:// 相机拍照
                    // Without a camera Uri, the method returns before bmp or the grid change.
                    if (photoUri != null) {
                        realFilePath = BitmapUtil.getRealFilePath(CreateStatus.this, photoUri);
                        displayImg(realFilePath);
                        bitmap = BitmapUtil.compressSmallBmp(realFilePath);
                    } else {
                        toastMsg("未找到该照片");
                        return;
                    }
                    break;
                case Config.RESULT_LOAD_IMAGE:// 本地图片上传
                    Uri imguri = data.getData();
                    if (imguri != null) {
                        // The gallery path is resolved with getFilePathFromContentUri, and the
                        // resolved path is logged.
                        realFilePath = BitmapUtil.getFilePathFromContentUri(imguri, CreateStatus.this);
                        Log.e("realFilePath", realFilePath);
                        displayImg(realFilePath);
                        bitmap = BitmapUtil.compressSmallBmp(realFilePath);
                    }
                    break;
            }
            // The thumbnail is appended, not replaced, and the grid is rebuilt so the new cell and
            // the moved add tile appear.
            bmp.add(bitmap);
            gridviewInit();
        }
    }

    /**
     * Shows nothing: it appends one PhotoInfo named "imgs" with the path, which post() later
     * compresses and uploads.
     */
    private void displayImg(String path) {
        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setName("imgs");
        photoInfo.setUrl(path);
        photoList.add(photoInfo);
    }

    @Override
    public void handMessage(Message msg) {
          // what 1 means the server replied and ends the screen with RESULT_OK; what 2 means the
          // post failed: the progress dialog closes and the user is told.
          switch (msg.what){
              case 1:
                  dismissTheProgress();
                  toastMsg(msg.getData().getString("msg"));
                  // The empty Intent with RESULT_OK only tells the caller that the post was
                  // published.
                  Intent i = new Intent();
                  setResult(RESULT_OK,i);
                  finish();
                  break;
              case 2:
                  dismissTheProgress();
                  toastMsg("请检查网络连接");
                  break;
          }
    }
}
