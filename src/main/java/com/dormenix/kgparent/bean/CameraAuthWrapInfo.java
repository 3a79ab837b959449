/*
 * Response built on ResBaseInfo whose payload is one CameraAuthInfo, null until set.
 */
package com.dormenix.kgparent.bean;

public class CameraAuthWrapInfo extends ResBaseInfo {
    private CameraAuthInfo resData;

    public CameraAuthInfo getResData() {
        return resData;
    }

    public void setResData(CameraAuthInfo resData) {
        this.resData = resData;
    }
}
