/*
 * Measures and empties the app's internal cache directory and, when external storage is mounted,
 * its external cache directory. Both are walked recursively. Sizes are summed in bytes and
 * formatted in binary units. Clearing removes everything inside while leaving the two directories
 * in place.
 */
package com.community.cpstream.community.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 本地缓存（内部缓存目录和外部缓存目录）的大小统计和清理
 */
public class DataCleanManager {

    /**
     * 缓存总大小，如 "0K"、"12.50KB"、"3.20MB"
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalCacheDir can return null; getFolderSize counts null as zero bytes.
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /**
     * 清空缓存
     *
     * @return 全部删除成功时为 true
     */
    public static boolean clearAllCache(Context context) {
        boolean cleared = deleteChildren(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The &= keeps the internal result and still runs the external clean after a failure.
            cleared &= deleteChildren(context.getExternalCacheDir());
        }
        return cleared;
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** 删除目录里的内容，保留目录本身 */
    private static boolean deleteChildren(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return true;
        }
        boolean ok = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File child : files) {
                // Children are emptied before delete, since File.delete fails on a non-empty
                // directory. A failure is recorded but the loop goes on.
                ok &= deleteChildren(child);
                ok &= child.delete();
            }
        }
        return ok;
    }

    private static String getFormatSize(long size) {
        double kiloByte = size / 1024d;
        if (kiloByte < 1) {
            // Under 1024 bytes reports 0K; for example, 1536 bytes is 1.5 KB, shown as 1.50KB.
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return round(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return round(megaByte) + "MB";
        }
        return round(gigaByte) + "GB";
    }

    private static String round(double value) {
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
