/*
 * Request from a web page to show images full screen. It holds the image addresses, the position
 * to open first, some accompanying text and a collection flag, all set before posting.
 */
package com.dormenix.kgparent.event;

import java.util.List;

/**
 * description: H5 全屏查看图片
 */

public class ShowImageEvent {
    private List<String> images;
    private String content;
    /**
     * Not checked against the size of images here, so a receiver must keep it within 0 to size
     * minus one before opening that picture.
     */
    private int index;
    private boolean collection;

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isCollection() {
        return collection;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }
}
