/*
 * Converts a Gregorian date to a Chinese lunar year, month, day and leap flag using the platform's
 * ICU ChineseCalendar. The year is shifted onto the Gregorian numbering. It also gives the length
 * of a non-leap lunar month.
 */
package com.belvilor.base.utils.time;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * 农历日期（年月日均为农历，年按公历纪年计，如2024为甲辰年），基于平台的ICU中国日历
 */
public class LunarCalendar {

    /**
     * ICU numbers Chinese years from 2637 BC; adding this gives the year used here.
     */
    private static final int EXTENDED_YEAR_OFFSET = 2637;

    public int mYear;

    public int mMonth;

    public int mDay;

    /**
     * 是否闰月
     */
    public boolean mIsLeap;

    /**
     * 由公历日期换算农历日期
     */
    public LunarCalendar(Calendar solar) {
        ChineseCalendar chinese = new ChineseCalendar();
        chinese.setTimeInMillis(solar.getTimeInMillis());
        // For example, ICU's extended year 4661 minus 2637 gives 2024. A Gregorian date before the
        // lunar new year still falls in the previous lunar year.
        mYear = chinese.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
        // ICU months count from 0, so 1 is added to give months 1–12.
        mMonth = chinese.get(ChineseCalendar.MONTH) + 1;
        mDay = chinese.get(ChineseCalendar.DAY_OF_MONTH);
        // ICU reports 1 for a leap month and 0 otherwise.
        mIsLeap = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
    }

    /**
     * 农历某年某月（非闰月）的天数，29或30
     */
    public static int daysOverMonth(int year, int month) {
        ChineseCalendar chinese = new ChineseCalendar();
        // Clearing first means that fields not set here do not carry over from the current time.
        chinese.clear();
        chinese.set(ChineseCalendar.EXTENDED_YEAR, year + EXTENDED_YEAR_OFFSET);
        chinese.set(ChineseCalendar.MONTH, month - 1);
        chinese.set(ChineseCalendar.IS_LEAP_MONTH, 0);
        chinese.set(ChineseCalendar.DAY_OF_MONTH, 1);
        // The maximum day of that month is the month's length, for example 30 for a long month.
        return chinese.getActualMaximum(ChineseCalendar.DAY_OF_MONTH);
    }
}
