/*
 * Finds a festival name for a Gregorian Calendar or for a LunarCalendar. The Gregorian path
 * computes the 清明 day for April from a century-dependent formula, then falls back to a fixed
 * month-day table. The lunar path checks fixed lunar dates and uses LunarCalendar.daysOverMonth to
 * find the last day of the twelfth month. With no festival, the Gregorian version returns null and
 * the lunar version returns an empty string.
 */
package com.belvilor.base.utils.time;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 计算节假日
 *
 */
public class FestivalUtil {
    /* 二十世纪的中气偏移量 */
    private static final double C_20 = 5.59;
    /* 二十一世纪的中气偏移量 */
    private static final double C_21 = 4.81;

    /** 公历节假日 */
    private static final Map<String, String> FESTIVALS = new HashMap<>();
    static {
        FESTIVALS.put("1-1", "元旦");
        FESTIVALS.put("3-8", "妇女");
        FESTIVALS.put("5-1", "劳动");
        FESTIVALS.put("6-1", "儿童");
        FESTIVALS.put("7-1", "建党");
        FESTIVALS.put("8-1", "建军");
        FESTIVALS.put("9-10", "教师");
        FESTIVALS.put("10-1", "国庆");
        FESTIVALS.put("12-25", "圣诞");
    }

    /**
     * 获取公历节假日，清明过于复杂，这里用1段代码算一下
     * 
     * @param calendar
     * @return
     */
    public static String getFestival(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // 20世纪还是21世纪
        double C = year < 2000 ? C_20 : C_21;
        // Uses the two-digit year Y: the day is int(Y*0.2422 + C) - Y/4. For 2024, 24*0.2422 +
        // 4.81 = 10.62, which truncates to 10, and 10 - 6 = 4.
        int y = year % 100;
        int chimin = (int) (y * 0.2422 + C) - (y / 4);

        // The computed day is only compared in April; for other months the table lookup runs.
        if (month == 4 && chimin == day) {
            return "清明";
        } else {
            // The keys have no zero padding, such as "9-10", matching how this string is built; a
            // missing key returns null.
            return FESTIVALS.get(month + "-" + day);
        }
    }

    /**
     * 获取阴历节假日
     * 
     * @param lunarCalendar 阴历日历
     * @return
     */
    public static String getFestival(LunarCalendar lunarCalendar) {
        // The fields are read directly and compared as 1-based lunar month and day numbers.
        int year = lunarCalendar.mYear;
        int month = lunarCalendar.mMonth;
        int day = lunarCalendar.mDay;

        String festival = "";

        if (month == 1 && day == 1) {
            festival = "春节";
        } else if (month == 1 && day == 15) {
            festival = "元宵";
        } else if (month == 5 && day == 5) {
            festival = "端午";
        } else if (month == 7 && day == 7) {
            festival = "七夕";
        } else if (month == 8 && day == 15) {
            festival = "中秋";
        } else if (month == 9 && day == 9) {
            festival = "重阳";
        } else if (month == 12 && day == 8) {
            festival = "腊八";
        } else if (month == 12
                && ((LunarCalendar.daysOverMonth(year, month) == 29 && day == 29) || (LunarCalendar.daysOverMonth(year,
                        month) == 30 && day == 30))) {
            // 除夕 is the last day of lunar month 12, which is day 29 or day 30 depending on that
            // month's length as reported by daysOverMonth.
            festival = "除夕";
        }

        return festival;
    }
}
