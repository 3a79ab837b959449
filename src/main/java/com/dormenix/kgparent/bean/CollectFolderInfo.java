/*
 * Response listing collection folders, each with an id, a name and an array of image URLs.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

public class CollectFolderInfo extends ResBaseInfo {

    private List<FolderInfo> resData;

    public List<FolderInfo> getResData() {
        return resData;
    }

    public void setResData(List<FolderInfo> resData) {
        this.resData = resData;
    }

    public static class FolderInfo {

        private String id;
        private String folderName;
        /**
         * The getter returns this array and the setter stores the passed array as is, so changing
         * the array afterwards changes this folder too; it is null until it is set.
         */
        private String[] imageUrlList;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFolderName() {
            return folderName;
        }

        public void setFolderName(String folderName) {
            this.folderName = folderName;
        }

        public String[] getImageUrlList() {
            return imageUrlList;
        }

        public void setImageUrlList(String[] imageUrlList) {
            this.imageUrlList = imageUrlList;
        }
    }
}
