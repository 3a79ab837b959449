/*
 * Holds a text content, the full list of poster images and an index into that list. The index
 * defaults to 0, and nothing here checks that it lies within the list bounds.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

public class DymicPicModule {

    private String content;

    private List<HomeInfo.ResData.Blog.PosterImage> allImages;

    private int index;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<HomeInfo.ResData.Blog.PosterImage> getAllImages() {
        return allImages;
    }

    public void setAllImages(List<HomeInfo.ResData.Blog.PosterImage> allImages) {
        this.allImages = allImages;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
