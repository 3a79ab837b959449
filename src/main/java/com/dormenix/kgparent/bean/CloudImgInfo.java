/*
 * Page of image URLs: an index, a size, and a list of ImageInfo entries that each wrap one URL.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

public class CloudImgInfo {

    private int index;
    /**
     * Kept separately from imgList, and nothing here keeps it equal to imgList.size().
     */
    private int size;
    private List<ImageInfo> imgList;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public List<ImageInfo> getImgList() {
        return imgList;
    }

    public void setImgList(List<ImageInfo> imgList) {
        this.imgList = imgList;
    }

    public static class ImageInfo {

        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
