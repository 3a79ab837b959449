/*
 * Pairs one blog entry with an admired flag and an image URL string. The flag is false and the
 * other fields are null until set, and no field is derived from another.
 */
package com.dormenix.kgparent.bean;

public class DymicAdmirModule {

    private HomeInfo.ResData.Blog blog;
    private boolean admired;
    private String imgUrl;

    public HomeInfo.ResData.Blog getBlog() {
        return blog;
    }

    public void setBlog(HomeInfo.ResData.Blog blog) {
        this.blog = blog;
    }

    public boolean isAdmired() {
        return admired;
    }

    public void setAdmired(boolean admired) {
        this.admired = admired;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
