/*
 * Describes one local image with its path, formatted take time, coordinates, publish order and
 * source type, all held in plain fields with accessors.
 */
package com.dormenix.kgparent.bean;

public class ImageInfoBrowth {
    private String path ;//本地图片位置
    private String takeTime;// 图片格式化后拍摄时间
    private String longitude;//经度
    private String latitude;//纬度
    /**
     * Kept as a string even though the values are ordinal numbers, so parse it before comparing:
     * as text "10" sorts before "2".
     */
    private String publishOrder;//发送次序  一次点击记录为一次发送  上传三次排序次次序分别为1、2、3
    /**
     * Defaults to 0, which is outside the listed 1 to 3, until set.
     */
    private int sourceType; //区分数据来源  自动采集：1，普通：2 ， 导入：3


    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTakeTime() {
        return takeTime;
    }

    public void setTakeTime(String takeTime) {
        this.takeTime = takeTime;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getPublishOrder() {
        return publishOrder;
    }

    public void setPublishOrder(String publishOrder) {
        this.publishOrder = publishOrder;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
