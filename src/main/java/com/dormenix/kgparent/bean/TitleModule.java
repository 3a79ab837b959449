/*
 * Pairs an int imgRes with a title string; the int reads 0 until set, the title null.
 */
package com.dormenix.kgparent.bean;

public class TitleModule {

    private int imgRes;
    private String title;

    public int getImgRes() {
        return imgRes;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
