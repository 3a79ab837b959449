/*
 * Response built on ResBaseInfo whose payload is a list of blog entries of the
 * HomeInfo.ResData.Blog type.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

public class ClassBlogInfo extends ResBaseInfo{
    private List<HomeInfo.ResData.Blog> resData;

    public List<HomeInfo.ResData.Blog> getResData() {
        return resData;
    }

    public void setResData(List<HomeInfo.ResData.Blog> resData) {
        this.resData = resData;
    }
}
