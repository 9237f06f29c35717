/*
 * Static picture helpers: starting the camera or the gallery for a result, reading a local image
 * scaled down to fit 480 by 800, turning a file or media-store Uri into a path, and downloading an
 * image over HTTP. The camera and gallery methods only start the other app; the picture arrives
 * later in the caller's onActivityResult under the matching Config request code. queryDataColumn
 * is shared with FileUtils.
 */
package com.community.cpstream.community.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.community.cpstream.community.config.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：拍照、相册、压缩、Uri 转路径、网络图片
 */
public class BitmapUtil {

    /** 压缩后图片的最大宽高 */
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    /**
     * 打开相机拍照，照片存到外部存储；结果以 Config.TAKE_PICTURE 回到 onActivityResult
     *
     * @return 照片的 Uri，无法拍照时为 null
     */
    public static Uri openCamera3(Activity activity) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "community");
        // Returns null with a toast when storage is not mounted or the folder cannot be created,
        // so callers must check for null before keeping the Uri.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || (!dir.exists() && !dir.mkdirs())) {
            Toast.makeText(activity, "存储卡不可用，无法拍照", Toast.LENGTH_SHORT).show();
            return null;
        }
        // The time-stamped name gives each shot its own file; the caller keeps this Uri to locate
        // the photo once the camera returns.
        Uri uri = Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // A null from resolveActivity means no app handles the capture intent; checking it avoids
        // an ActivityNotFoundException from startActivityForResult.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Toast.makeText(activity, "没有找到相机", Toast.LENGTH_SHORT).show();
            return null;
        }
        activity.startActivityForResult(intent, Config.TAKE_PICTURE);
        return uri;
    }

    /**
     * 从相册选择图片；结果以 Config.RESULT_LOAD_IMAGE 回到 onActivityResult
     */
    public static void localUpload(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Toast.makeText(activity, "没有找到相册", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.startActivityForResult(intent, Config.RESULT_LOAD_IMAGE);
    }

    /**
     * 按比例缩小读取本地图片，宽高不超过 480x800
     *
     * @return 图片，读取失败时为 null
     */
    public static Bitmap compressSmallBmp(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight, without allocating
        // any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size until both reduced dimensions fit. For example, 2000 by 3000
        // needs sample 8 (250 by 375), since sample 4 still leaves a width of 500, above 480. An
        // unreadable file ends with the second decode returning null.
        while (options.outWidth / sample > MAX_WIDTH || options.outHeight / sample > MAX_HEIGHT) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Uri 对应的本地文件路径（file: 或媒体库的 content: Uri）
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only content Uris whose provider exposes the _data column resolve; all others yield
            // null.
            return queryDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * 相册返回的 Uri 对应的本地文件路径
     */
    public static String getFilePathFromContentUri(Uri uri, Context context) {
        return getRealFilePath(context, uri);
    }

    /**
     * 下载网络图片，须在子线程调用
     */
    public static Bitmap getHttpBitmap(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten-second connect and read limits; a timeout reaches the caller as an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoInput(true);
        try {
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The nested finally blocks close the stream before disconnecting, even when
                // decoding throws.
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 查询内容提供者中 _data 列（文件路径）
     */
    static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // Provider errors thrown as runtime exceptions, such as a SecurityException, become
            // null; the finally block still closes the cursor.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
