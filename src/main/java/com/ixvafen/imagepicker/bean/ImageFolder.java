package com.ixvafen.imagepicker.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个图片文件夹：名称、路径、封面和其中的图片。
 * ImageDataSource 用新建的实例做 contains/indexOf，所以按路径和名称比较。
 */
public class ImageFolder implements Serializable {

    private String name;
    private String path;
    private ImageItem cover;
    private ArrayList<ImageItem> images;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ImageItem getCover() {
        return cover;
    }

    public void setCover(ImageItem cover) {
        this.cover = cover;
    }

    public ArrayList<ImageItem> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageItem> images) {
        this.images = images;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageFolder)) return false;
        ImageFolder other = (ImageFolder) o;
        return path != null && path.equalsIgnoreCase(other.path)
                && name != null && name.equalsIgnoreCase(other.name);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.toLowerCase().hashCode();
    }
}
