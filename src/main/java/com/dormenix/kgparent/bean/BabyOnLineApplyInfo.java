/*
 * Response built on ResBaseInfo whose payload is a single boolean, false until set.
 */
package com.dormenix.kgparent.bean;

public class BabyOnLineApplyInfo extends ResBaseInfo {

    private boolean resData;

    public boolean isResData() {
        return resData;
    }

    public void setResData(boolean resData) {
        this.resData = resData;
    }
}
