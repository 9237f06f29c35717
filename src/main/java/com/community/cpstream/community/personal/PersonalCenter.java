/*
 * Lets the user edit their profile: nickname, sex and avatar. It starts from a UserInfo passed in
 * the launching Intent and sends the edits to the server on a background thread. Picking an avatar
 * goes through a drawer dialog that offers the camera or the gallery. onActivityResult stores the
 * chosen file path as the only entry of photoList and shows a compressed preview. post() writes
 * each listed photo to a temporary JPEG, uploads it with the form fields and reports back to
 * handMessage through mHandler (what 1 with the server message, what 2 on failure), then deletes
 * the temporary files.
 */
package com.community.cpstream.community.personal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.PhotoInfo;
import com.community.cpstream.community.bean.UserInfo;
import com.community.cpstream.community.config.Config;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.BitmapUtil;
import com.community.cpstream.community.util.FileUtils;
import com.community.cpstream.community.view.CircleImageView;
import com.community.cpstream.community.view.DrawerDialog;
import com.community.cpstream.community.view.RemindDialog;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalCenter extends BaseActivity {

    @ViewInject(R.id.personalHead)
    private CircleImageView personalHead;
    @ViewInject(R.id.personalNick)
    private TextView personalNick;
    @ViewInject(R.id.personalPhone)
    private TextView personalPhone;
    @ViewInject(R.id.personalSex)
    private TextView personalSex;


    //提示框
    private Dialog photoDialog = null;
    /**
     * Set when the camera is opened and read when the TAKE_PICTURE result arrives; if it is still
     * null, that result is dropped with a toast.
     */
    private Uri photoUri = null;
    /**
     * Holds the latest compressed preview. onActivityResult pushes it into bmp and the head view
     * on every result, so it keeps the last pick between results.
     */
    private Bitmap bitmap = null;
    private UserInfo userInfo = null;

    /**
     * bmp is cleared before each add, so it holds only the current preview.
     */
    public List<Bitmap> bmp = new ArrayList<Bitmap>();
    /**
     * Holds at most one entry, because displayImg clears it first; post() uploads a file only when
     * it is non-empty.
     */
    public List<PhotoInfo> photoList = new ArrayList<PhotoInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);

        setTitleText("个人资料");
        setRightText("保存");
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is shown on the UI thread before the worker starts;
                // handMessage dismisses it in both outcomes.
                showDefaulProgress(PersonalCenter.this);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        post();
                    }
                };
                // post() does blocking file and network work, so it runs off the main thread and
                // reports back only through mHandler.
                new Thread(runnable).start();
            }
        });

        initData();
        initPhotoDialog();
    }

    private Dialog nickDialog = null;
    /**
     * -1 until known; otherwise 0 or 1, the index into the sex chooser's items. It is sent as a
     * string, so an unrecognised stored label sends "-1".
     */
    private int sex = -1;

    @Override
    public void initData() {

        // The caller must put a UserInfo under the "userInfo" key; every field shown below comes
        // from it.
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");

        personalNick.setText(userInfo.getNick());
        personalPhone.setText(userInfo.getPhone());
        personalSex.setText(userInfo.getSex());
        // Maps the stored label to the same 0/1 index the chooser uses; any other label leaves sex
        // at -1.
        if (userInfo.getSex().equals("男"))
            sex = 0;
        else if (userInfo.getSex().equals("女"))
            sex = 1;
        CommunityApplication.getInstance().getBitmapUtils().display(personalHead, userInfo.getHead());

    }

    @OnClick({R.id.personalHead, R.id.personalNick, R.id.personalSex})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personalHead:
                showPhotoDialog();
                break;
            case R.id.personalNick:
                // The dialog is kept in nickDialog so its own listener can close it. Any button
                // closes it, but only OK with non-empty text changes the nick label. The new nick
                // lives only in that label until post() reads it.
                nickDialog = RemindDialog.showEditDialog(PersonalCenter.this, "请输入昵称", 15, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_input_ok:
                                String nick = RemindDialog.getEditText();
                                if (!TextUtils.isEmpty(nick)) {
                                    personalNick.setText(RemindDialog.getEditText());
                                }
                                break;
                        }
                        nickDialog.dismiss();
                    }
                });
                break;

            case R.id.personalSex:

                // The tapped index is stored directly as sex, so this order must match the 0/1
                // mapping in initData.
                final String[] items = {"男", "女"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sex = which;
                        personalSex.setText(items[which]);
                    }
                }).create().show();
                break;
        }
    }

    private void post() {
        // Unsaved edits exist only in these labels, so they are read back here to build the
        // request.
        String nick = personalNick.getText().toString();
        String phone = personalPhone.getText().toString();

        // Maps each photoList index to its temporary file; it is used both for the upload and for
        // the cleanup at the end.
        Map<Integer, File> map = new HashMap<>();

        Map<String, String> params = new HashMap();
        // The user id comes from the application's logged-in user, not from the userInfo extra.
        params.put("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.put("phone", phone);
        params.put("nick", nick);
        params.put("sex", sex + "");

        try {
            String result = "";
            if (photoList.size() > 0) {
                for (int i = 0; i < photoList.size(); i++) {
                    Bitmap bitmap = BitmapUtil.compressSmallBmp(photoList.get(i).getUrl());
                    // The temporary file is named by the current time in milliseconds and sits at
                    // the root of external storage.
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(path));
                    // Writes the already downscaled bitmap as a JPEG at quality 50. The bitmap is
                    // then recycled because only the file is needed.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
                    File file = new File(path);
                    map.put(i, file);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                // photoList and map are passed together, so the uploader can pair each PhotoInfo
                // with its file by the same index.
                result = HttpUtil.uploadSubmit("http://app.community.example:8080/community/app/editUserInfo", params, photoList, map);
                logMsg("用户信息有图片访问", result);
                // The chat account's avatar is updated only when the server reports success. It
                // uses the originally picked file, not the temporary one, and the callback only
                // logs the result.
                if (isSuccess(result)) {
                    File file = new File(photoList.get(0).getUrl());
                    JMessageClient.updateUserAvatar(file, new BasicCallback() {
                        @Override
                        public void gotResult(int i, String s) {
                            logMsg("修改头像", s);
                        }
                    });

                }

            } else {
                result = HttpUtil.uploadSubmit("http://app.community.example:8080/community/app/editUserInfo", params, null, null);
                logMsg("用户信息无图片访问", result);
            }


            Message msg = new Message();
            msg.what = 1;
            Bundle bundle = new Bundle();
            // handMessage shows the response's "msg" field whether or not the server reported
            // success. A response that is not JSON throws and ends up as what 2.
            bundle.putString("msg", JSON.parseObject(result).getString("msg"));
            msg.setData(bundle);
            mHandler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(2);
        }

        // Runs after both paths. With no photo the map is empty and nothing is deleted; keys 0 to
        // size-1 match how the map was filled.
        if (map != null) {
            for (int j = 0; j < map.size(); j++) {
                File mfile = map.get(j);
                if (mfile.exists()) {
                    mfile.delete();
                }
            }
        }
    }

    /**
     * 初始化提示框
     */
    public void initPhotoDialog() {
        // Called once from onCreate; showPhotoDialog relies on photoDialog already being built
        // here.
        View contentView = getLayoutInflater().inflate(R.layout.dialog_drawer, null);
        TextView photograph = (TextView) contentView.findViewById(R.id.photograph);
        TextView localPhoto = (TextView) contentView.findViewById(R.id.localPhoto);
        TextView photoCancel = (TextView) contentView.findViewById(R.id.photoCancel);
        photoDialog = DrawerDialog.getDialog(this, contentView, photoDialog);

        photograph.setOnClickListener(photoClickListener);
        localPhoto.setOnClickListener(photoClickListener);
        photoCancel.setOnClickListener(photoClickListener);

    }

    /**
     * Works as a toggle: a tap on the head closes the dialog if it is showing and opens it
     * otherwise.
     */
    private void showPhotoDialog() {
        if (photoDialog != null && photoDialog.isShowing()) {
            photoDialog.dismiss();
        } else {
            photoDialog.show();
        }
    }

    View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Closes the drawer before the camera or gallery starts, so it is not left open behind
            // them.
            if (photoDialog != null && photoDialog.isShowing())
                photoDialog.dismiss();
            switch (view.getId()) {
                case R.id.photograph:
                    // The camera result comes back without a usable Intent here, so the Uri
                    // returned now is kept for onActivityResult.
                    photoUri = BitmapUtil.openCamera3(PersonalCenter.this);
                    break;
                case R.id.localPhoto:
                    // The gallery answers with RESULT_LOAD_IMAGE and puts the picked Uri in the
                    // result Intent.
                    BitmapUtil.localUpload(PersonalCenter.this);
                    break;
                case R.id.photoCancel:
                    if (photoDialog != null && photoDialog.isShowing())
                        photoDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Config.TAKE_PICTURE://相机

                    if (photoUri == null) {
                        toastMsg("未找到该照片");
                        return;
                    }

                    // Turns the Uri into a file path, because both displayImg and compressSmallBmp
                    // take a path.
                    String realFilePath = BitmapUtil.getRealFilePath(this, photoUri);
                    displayImg(realFilePath);

                    this.bitmap = BitmapUtil.compressSmallBmp(realFilePath);
                    break;

                case Config.RESULT_LOAD_IMAGE://相册
                    Uri uri = data.getData();
                    if (uri != null) {
                        String uriPath = FileUtils.getUriPath(this, uri);
                        displayImg(uriPath);
                        this.bitmap = BitmapUtil.compressSmallBmp(uriPath);
                    }

                    break;
            }
        }

        // Runs for every result, cancelled ones included, so the head view always shows whatever
        // bitmap was last stored.
        bmp.clear();
        bmp.add(bitmap);
        personalHead.setImageBitmap(this.bitmap);
    }

    /**
     * Clears the list first, so a new pick replaces the previous avatar instead of adding a second
     * upload.
     */
    private void displayImg(String path) {
        PhotoInfo input = new PhotoInfo();
        input.setName("head");
        input.setUrl(path);
        photoList.clear();
        photoList.add(input);
    }

    private Bitmap bmpHead = null;

    @Override
    public void handMessage(Message msg) {
        // The what codes come from post(): 1 means a JSON response was parsed, 2 means an
        // exception was thrown.
        switch (msg.what) {
            case 1:
                dismissTheProgress();
                toastMsg(msg.getData().getString("msg"));
                Intent intent = new Intent();
                // Returns RESULT_OK with no extras and closes the screen.
                setResult(RESULT_OK, intent);
                finish();
                break;
            case 2:
                dismissTheProgress();
                toastMsg("请检查网络连接");
                break;
        }
    }
}
