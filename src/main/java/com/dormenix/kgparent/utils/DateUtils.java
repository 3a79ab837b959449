/*
 * Formats epoch-millisecond times as text in the device's default time zone, with Chinese locale
 * conventions.
 */
package com.dormenix.kgparent.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class DateUtils {

    /**
     * yyyy-MM-dd HH:mm:ss（上报的事件时间）
     */
    public static String formatTime(long time) {
        return formatTime("yyyy-MM-dd HH:mm:ss", time);
    }

    public static String formatTime(String pattern, long time) {
        // A new formatter on every call keeps this usable from any thread, since SimpleDateFormat
        // is not thread-safe. "MM-dd" always yields a zero-padded month and day.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * yyyy-MM-dd
     */
    public static String formatTime1(long time) {
        return formatTime("yyyy-MM-dd", time);
    }

    /**
     * MM-dd，和生日（yyyy-MM-dd）的结尾比较
     */
    public static String formatTimeMMdd(long time) {
        return formatTime("MM-dd", time);
    }
}
