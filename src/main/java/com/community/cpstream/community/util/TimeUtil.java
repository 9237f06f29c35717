/*
 * Converts millisecond timestamps to text in three patterns and parses picker text back into a
 * timestamp string, all in the device's default time zone.
 */
package com.community.cpstream.community.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式转换。服务器的时间都是毫秒时间戳
 */
public class TimeUtil {

    /**
     * 时间戳转为 yyyy-MM-dd HH:mm
     */
    public static String getTime(long time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * 时间戳转为 yyyy-MM-dd
     */
    public static String getDayTime(long time) {
        return format(time, "yyyy-MM-dd");
    }

    /**
     * 时间戳转为 yyyy年MM月dd日
     */
    public static String getYMDTime(long time) {
        return format(time, "yyyy年MM月dd日");
    }

    /**
     * 把时间选择器的 yyyy-MM-dd HH:mm 转为毫秒时间戳；无法解析时返回空串
     */
    public static String changeToTimestamp(String time) {
        if (time == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        try {
            // parse reads from the start of the string, so any text after the minutes is ignored.
            // Unparsable input gives an empty string rather than an exception.
            return String.valueOf(format.parse(time.trim()).getTime());
        } catch (ParseException e) {
            return "";
        }
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
