/*
 * Static helpers that check, parse, format and compare date and time strings built on the pattern
 * constants below. Text becomes epoch milliseconds through SimpleDateFormat in the default locale,
 * and a Date is turned back into text by getFormatTime. The transTimeFormat and getTimeWithSpan
 * paths chain transTimeToMills into getFormatTime. Parse failures are caught rather than thrown,
 * and the value returned on failure differs by method: 0, null, the input text or a zero
 * difference. Each call builds its own formatter, so no formatter state is shared between calls.
 */
package com.belvilor.base.utils.time;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具
 * 
 */
public class DateTimeUtil {
    /** 每单位含秒数 */
    public static final int TIME_MAGNIFICATION = 60;

    /** 年月日的日期格式 */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    /** 中文年月日的日期格式 */
    public static final String CHINESE_DATE_FORMAT = "yyyy年MM月dd日";
    /** 中文年月日时分的日期格式 */
    public static final String CHINESE_TIME_FORMAT = "yyyy年MM月dd日HH时mm分";
    /** 标准的日期时间的日期格式 */
    public static final String SMP_TIME_FORMAT = "yyyyMMddHHmmss";
    /** 标准的字符型时间格式 */
    public static final String STR_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 校验格式化时间
     * 
     * @param timeStr
     * @return
     */
    public static boolean checkTimeFormat(String timeStr) {
        // Accepts exactly two digits, a colon and two digits, such as "09:30"; value ranges are
        // not checked, so "99:99" also passes.
        if (!StringUtil.isEmpty(timeStr) && timeStr.matches("^\\d{2}[:]\\d{2}$")) {
            return true;
        }

        return false;
    }

    /**
     * 日期格式
     * 
     * @param dateStr
     * @return
     */
    public static boolean checkDateFormat(String dateStr) {
        // Checks shape only: any four digits, dash, two digits, dash, two digits passes, so
        // "9999-99-99" returns true.
        if (!StringUtil.isEmpty(dateStr) && dateStr.matches("^\\d{4}[\\-]\\d{2}[\\-]\\d{2}$")) {
            return true;
        }

        return false;
    }

    /**
     * 秒数格式化--默认按小时显示
     * 
     * @param duration
     * @return
     */
    public static String formatDuration(int duration) {
        return formatDuration(duration, true);
    }

    /**
     * 秒数格式化
     * 
     * @param duration
     * @param hasH 有小时则显示时间
     * @return
     */
    public static String formatDuration(int duration, boolean hasH) {
        // Splits a second count into parts. For 3725 this gives s=5, m=2, h=1. Hours are not
        // wrapped at 24, and a negative input gives negative parts because Java % keeps the sign.
        int s = duration % TIME_MAGNIFICATION;
        int m = (duration / TIME_MAGNIFICATION) % TIME_MAGNIFICATION;
        int h = duration / (TIME_MAGNIFICATION * TIME_MAGNIFICATION);

        // 小于1小时
        if (hasH && (h == 0)) {
            // With hasH true and under an hour, 125 seconds gives "02:05"; with hasH false the
            // hour field is always shown, giving "00:02:05".
            return String.format(Locale.getDefault(), "%02d:%02d", m, s);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
        }
    }

    /**
     * 将标准时间格式转换为毫秒数
     * 
     * @param stringTime
     * @return
     */
    public static long transTimeToMills(String stringTime) {
        return transTimeToMills(stringTime, STR_TIME_FORMAT);
    }

    /**
     * 按指定格式将时间格式转换为毫秒数
     * 
     * @param stringTime
     * @param format
     * @return
     */
    public static long transTimeToMills(String stringTime, String format) {
        if (StringUtil.isEmpty(stringTime)) {
            return 0;
        }

        // Text longer than the pattern is cut to the pattern's length, so extra trailing
        // characters after a 19-character STR_TIME_FORMAT value are dropped before parsing. This
        // relies on fixed-width patterns where the pattern and text lengths match.
        if (stringTime.length() > format.length()) {
            stringTime = stringTime.substring(0, format.length());
        }

        long milliseconds = 0;
        Calendar calendar = Calendar.getInstance();
        try {
            // 转换为millisecond
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            // On a ParseException the error is logged and 0 is returned, which callers cannot tell
            // apart from the epoch itself.
            Date date = sdf.parse(stringTime);
            calendar.setTime(date);

            milliseconds = calendar.getTimeInMillis();
        } catch (ParseException e) {
            LogN.x(e);
        }

        return milliseconds;
    }

    /**
     * 将一个时间格式的时间转化为用户自定义的格式
     * 
     * @param originTime 原始的时间格式，必须是标准时间格式的yyyy-MM-dd HH:mm:ss
     * @param userFormat 目标格式
     * @return
     */
    public static String transTimeFormat(String originTime, String userFormat) {
        return transTimeFormat(originTime, STR_TIME_FORMAT, userFormat);
    }

    /**
     * 按指定格式将时间格式转换为另一指定格式
     * 
     * @param originTime
     * @param originFormat
     * @param userFormat
     * @return
     */
    public static String transTimeFormat(String originTime, String originFormat, String userFormat) {
        // A failed parse gives 0 here, so the result is the epoch start formatted in the default
        // time zone rather than an error.
        long milliseconds = transTimeToMills(originTime, originFormat);

        return getFormatTime(new Date(milliseconds), userFormat);
    }

    /**
     * 获取标准时间格式
     * 
     * @param date
     * @return
     */
    public static String getFormatTime(Date date) {
        return getFormatTime(date, STR_TIME_FORMAT);
    }

    /**
     * 获取指定格式的时间
     * 
     * @param date
     * @param format
     * @return
     */
    public static String getFormatTime(Date date, String format) {
        // A null date or format is logged and gives an empty string instead of an exception.
        if (format == null || date == null) {
            LogN.e("param is null");
            return "";
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    /**
     * 将日期格式化为"yyyy-MM-dd"格式
     * 
     * @param calendar
     * @return
     */
    public static String getFormatDate(Calendar calendar) {
        // Month and day are zero-padded to two digits and the year is not padded; the month comes
        // from the Calendar as 1-based.
        return getFormatDate(calendar, "%d-%02d-%02d");
    }

    /**
     * 将日期格式化为"yyyy-MM-dd"格式
     * 
     * @param year
     * @param month 0:1月
     * @param day
     * @return
     */
    public static String getFormatDate(int year, int month, int day) {
        // 月份从0开始
        return String.format(Locale.getDefault(), "%d-%02d-%02d", year, month + 1, day);
    }

    /**
     * 将日期格式化为指定格式
     * 
     * @param calendar
     * @param format
     * @return
     */
    public static String getFormatDate(Calendar calendar, String format) {
        // format is a String.format pattern that receives year, 1-based month and day in that
        // order, not a SimpleDateFormat pattern.
        int year = calendar.get(Calendar.YEAR);
        // 月份从0开始
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // 直接返回
        return String.format(format, year, month, day);
    }

    /**
     * 将时间字符串转换为其它时间格式
     * 
     * @param time
     * @param originFormat
     * @param destiFormat
     * @return
     */
    public static String transTimeToString(String time, String originFormat, String destiFormat) {
        // This method does not truncate the input, and it returns the input unchanged when it
        // cannot be parsed, unlike transTimeFormat, which falls back to the epoch.
        SimpleDateFormat originSimpleDateFormat = new SimpleDateFormat(originFormat, Locale.getDefault());
        Date originDate;
        try {
            originDate = originSimpleDateFormat.parse(time);
        } catch (ParseException e) {
            return time;
        }

        SimpleDateFormat destiSimpleDateFormat = new SimpleDateFormat(destiFormat, Locale.getDefault());
        return destiSimpleDateFormat.format(originDate);
    }

    /**
     * 由标准时间格式字符串转换成calendar
     * 
     * @param dateStr
     * @return
     */
    public static Calendar calendarFrom(String dateStr) {
        // Returns null on a parse failure, so callers must check the result before using it.
        SimpleDateFormat df = new SimpleDateFormat(STR_TIME_FORMAT, Locale.getDefault());
        try {
            Calendar calendar = Calendar.getInstance();
            // 设置日期对象
            Date start = df.parse(dateStr);
            calendar.setTime(start);

            return calendar;
        } catch (ParseException e) {
            LogN.d("time format illegal");
            return null;
        }
    }

    /**
     * 比较时间大小
     * 
     * @param d1 日期1
     * @param d2 日期2
     * @return 第一个不同的年、月或日之差，正为d1比d2大，负之相反，0为相等
     */
    public static int compareDate(Calendar d1, Calendar d2) {
        // Integer.MIN_VALUE marks a null argument. Otherwise the result is the difference of the
        // first field that differs: with the same year and months 3 and 5, the result is -2. Time
        // of day is ignored.
        if (d1 == null || d2 == null) {
            return Integer.MIN_VALUE;
        }

        int dy = d1.get(Calendar.YEAR) - d2.get(Calendar.YEAR);
        // 如果年份相等则比较月份
        if (dy == 0) {
            dy = d1.get(Calendar.MONTH) - d2.get(Calendar.MONTH);
            // 如果月份都相等则比较天
            if (dy == 0) {
                dy = d1.get(Calendar.DAY_OF_MONTH) - d2.get(Calendar.DAY_OF_MONTH);
            }
        }

        return dy;
    }

    /**
     * 计算两个时间的秒数差
     * 
     * @param startTime
     * @param endTime
     * @return
     */
    public static long timeSpan(String startTime, String endTime) {
        long minusSecond = 0;

        try {
            SimpleDateFormat df = new SimpleDateFormat(STR_TIME_FORMAT, Locale.getDefault());
            // 设置日期对象
            Date start = df.parse(startTime);
            Date end = df.parse(endTime);
            // 转换为millisecond
            long startTimestamp = start.getTime();
            long endTimestamp = end.getTime();
            // The absolute value makes argument order irrelevant, and integer division truncates,
            // so 1500 ms gives 1. Either parse failing leaves the result at 0.
            minusSecond = Math.abs(endTimestamp - startTimestamp) / 1000;
        } catch (ParseException e) {
            LogN.x(e);
        }

        return minusSecond;
    }

    /**
     * 获取一定时间间隔后的时间
     * 
     * @param baseTime
     * @param timeSpan 毫秒差
     * @return
     */
    public static String getTimeWithSpan(String baseTime, int timeSpan) {
        // timeSpan is in milliseconds. An unparsable baseTime becomes 0, so the result is the
        // epoch plus timeSpan, formatted.
        if (baseTime == null || timeSpan == 0) {
            return baseTime;
        }

        long time = transTimeToMills(baseTime) + timeSpan;

        // 转为date
        final Date date = new Date(time);
        return getFormatTime(date, DateTimeUtil.STR_TIME_FORMAT);
    }

    /**
     * 是否闰年
     * 
     * @param year
     * @return
     */
    public static boolean isLeapYear(int year) {
        // Gregorian rule: 2000 and 2024 are leap years, 1900 is not.
        return (year % 400 == 0) || (year % 4 == 0 && year % 100 != 0);
    }

    /**
     * 从后台接口获取的日期字符串中获取日期或时间
     * 
     * @param longTime 时间格式：yyyy-MM-dd HH:mm:ss
     * @param flag 年:起始位置0，结束位置4 月:起始位置5，结束位置7 日(DAY_OF_MONTH):起始位置5，结束位置10
     *            DAY_OF_YEAR:起始位置0，结束位置10 时(HOUR):起始位置11，结束位置13 分:起始位置11，结束位置16
     *            秒:起始位置11，结束位置19 其它:起始位置8，结束位置10
     */
    public static String getDateTimeFrom(String longTime, int flag) {
        if (longTime == null) {
            return "";
        }
        int start = 0;
        int end = 0;

        // The offsets assume the fixed "yyyy-MM-dd HH:mm:ss" layout. DAY_OF_MONTH yields "MM-dd",
        // DAY_OF_YEAR yields the whole date, HOUR yields "HH", MINUTE yields "HH:mm", SECOND
        // yields "HH:mm:ss", and any other flag yields the day digits "dd".
        switch (flag) {
            case Calendar.YEAR:
                end = 4;
                break;
            case Calendar.MONTH:
                start = 5;
                end = 7;
                break;
            case Calendar.DAY_OF_MONTH:
                start = 5;
                end = 10;
                break;
            case Calendar.DAY_OF_YEAR:
                end = 10;
                break;
            case Calendar.HOUR:
                start = 11;
                end = 13;
                break;
            case Calendar.MINUTE:
                start = 11;
                end = 16;
                break;
            case Calendar.SECOND:
                start = 11;
                end = 19;
                break;
            default:
                start = 8;
                end = 10;
                break;
        }

        // When the string is shorter than the slice end, the whole string is returned. For
        // example, a 10-character date asked for SECOND comes back unchanged.
        if (end <= longTime.length()) {
            return longTime.substring(start, end);
        } else {
            return longTime;
        }
    }
}
