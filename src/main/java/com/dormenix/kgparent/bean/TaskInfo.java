/*
 * Holds a list of tasks inside ResData, reusing HomeInfo.ResData.Task so task entries have one
 * shape on the home answer and here.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

public class TaskInfo extends ResBaseInfo {

    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    public static class ResData {

        /**
         * Null until set; the list is stored and returned by reference.
         */
        private List<HomeInfo.ResData.Task> resultList;

        public List<HomeInfo.ResData.Task> getResultList() {
            return resultList;
        }

        public void setResultList(List<HomeInfo.ResData.Task> resultList) {
            this.resultList = resultList;
        }
    }
}
