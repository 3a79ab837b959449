package com.ixvafen.imagepicker.bean;

import android.graphics.ColorMatrix;

import java.io.Serializable;

/**
 * 一张图片的信息，通过 Intent 在选择器的页面之间传递。
 * colorMatrix 是编辑页选中的滤镜，ColorMatrix 不能序列化，所以不随 Intent 传递。
 */
public class ImageItem implements Serializable {

    private long imageId;           //MediaStore 中的 _ID
    private String fileUri;         //content://media/external/images/media/<id>
    private String path;            //文件路径
    private String thumbPath;       //缩略图路径
    private long takeTime;          //添加时间（秒）
    private double latitude;
    private double longitude;
    private int width;
    private int height;
    private long size;
    private transient ColorMatrix colorMatrix;

    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public long getTakeTime() {
        return takeTime;
    }

    public void setTakeTime(long takeTime) {
        this.takeTime = takeTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }

    public void setColorMatrix(ColorMatrix colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    /** 同一路径即同一张图片（选中状态在页面重建后靠它找回） */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageItem)) return false;
        ImageItem other = (ImageItem) o;
        return path != null && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
