/*
 * Holds only a title string, like TitleModule without its imgRes.
 */
package com.dormenix.kgparent.bean;

public class TitleNoBGModule {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
