/*
 * Checks that an entire string parses as a real date under a SimpleDateFormat pattern, with strict
 * parsing so impossible dates such as 2016-02-30 fail.
 */
package com.community.cpstream.community.wheelview;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 判断字符串是否为指定格式的日期
 */
public class JudgeDate {

    /**
     * @param date    要判断的字符串，如 "2016-05-01 09:30"
     * @param pattern 日期格式，如 "yyyy-MM-dd HH:mm"
     * @return 整个字符串都能按格式解析为合法日期时为 true
     */
    public static boolean isDate(String date, String pattern) {
        if (date == null || pattern == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        // This parse form returns null instead of throwing, and the index check rejects text left
        // after the date, e.g. "2016-05-01 09:30x".
        return format.parse(date, position) != null && position.getIndex() == date.length();
    }
}
