/*
 * Holds a date-time and a day as two independent strings; neither is parsed, so nothing keeps them
 * consistent with each other.
 */
package com.dormenix.kgparent.bean;

public class GrowDateInfo {

    private String dateTime;
    private String day;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }
}
