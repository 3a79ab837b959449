/*
 * Bundles a list of MediaDetail items with an index and two flags. It implements Serializable, so
 * the bundle can go through Java serialization, but that works only when MediaDetail and the list
 * implementation are serializable too.
 */
package com.dormenix.kgparent.bean;

import java.io.Serializable;
import java.util.List;

public class ImageAllInfo implements Serializable {

    private List<BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail> images;
    private boolean isCollection;
    /**
     * Defaults to 0, the first item, and is not checked against the list size.
     */
    private int index;
    private boolean isDelete;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public List<BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail> getImages() {
        return images;
    }

    public void setImages(List<BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail> images) {
        this.images = images;
    }

    public boolean isCollection() {
        return isCollection;
    }

    public void setCollection(boolean collection) {
        isCollection = collection;
    }
}
