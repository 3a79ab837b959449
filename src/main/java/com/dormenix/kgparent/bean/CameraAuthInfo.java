/*
 * Settings for one camera lens: its id and position name, the server base URL with the appId and
 * appSecret pair used there, whether the camera is online, whether the current time is within its
 * opening hours, and the list of those hours.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

/**
 * cameraStatus and inCameraOpenTime stay 0 when unset, which reads as offline and outside opening
 * hours; a null or empty useRelationType places no restriction on the viewer.
 */
public class CameraAuthInfo {

    private String lensId;
    private String positionName;
    /**
     * Non-empty when the viewer's relation may not watch this camera.
     */
    private String useRelationType;
    /**
     * Address of the surveillance server.
     */
    private String baseUrl;
    private String appId;
    private String appSecret;
    /**
     * 1 = online.
     */
    private int cameraStatus;
    /**
     * 0 = outside the opening hours.
     */
    private int inCameraOpenTime;
    private List<OpenTime> openTimeList;

    public String getLensId() {
        return lensId;
    }

    public void setLensId(String lensId) {
        this.lensId = lensId;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getUseRelationType() {
        return useRelationType;
    }

    public void setUseRelationType(String useRelationType) {
        this.useRelationType = useRelationType;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public int getCameraStatus() {
        return cameraStatus;
    }

    public void setCameraStatus(int cameraStatus) {
        this.cameraStatus = cameraStatus;
    }

    public int getInCameraOpenTime() {
        return inCameraOpenTime;
    }

    public void setInCameraOpenTime(int inCameraOpenTime) {
        this.inCameraOpenTime = inCameraOpenTime;
    }

    public List<OpenTime> getOpenTimeList() {
        return openTimeList;
    }

    public void setOpenTimeList(List<OpenTime> openTimeList) {
        this.openTimeList = openTimeList;
    }

    /**
     * One opening period kept as begin and end strings. Nothing here compares them with the clock,
     * so inCameraOpenTime is a separate value and not computed from this list.
     */
    public static class OpenTime {

        private String beginTime;
        private String endTime;

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }
}
