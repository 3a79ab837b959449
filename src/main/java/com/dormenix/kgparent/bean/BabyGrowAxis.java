/*
 * Wraps a list of ResData entries on top of ResBaseInfo, each entry carrying only an age-month
 * string.
 */
package com.dormenix.kgparent.bean;

import android.text.TextUtils;

import java.util.List;

public class BabyGrowAxis extends ResBaseInfo {

    private List<ResData> resData;

    public List<ResData> getResData() {
        return resData;
    }

    public void setResData(List<ResData> resData) {
        this.resData = resData;
    }

    public static class ResData {

        private String ageMonth;

        public String getAgeMonth() {
            return ageMonth;
        }

        public void setAgeMonth(String ageMonth) {
            this.ageMonth = ageMonth;
        }

        /**
         * Two entries are equal when their ageMonth strings match under TextUtils.equals, so "3"
         * equals "3" and two null values also count as equal; any object that is not a ResData
         * gives false. List lookups such as contains and indexOf use this rule.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj instanceof ResData){
                return TextUtils.equals(((ResData) obj).getAgeMonth(), getAgeMonth());
            }
            return false;
        }
    }
}
