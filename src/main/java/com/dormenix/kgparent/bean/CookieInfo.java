/*
 * Gathers user and app state in one mutable object: a userActk string, a device id, the current
 * child and parent records, the string settings apiBase, accountBase, uploadApi and shareUrl, a
 * wifi flag, three int codes, a list of MediaInfo items and a separate child record for editing.
 * It does not extend ResBaseInfo. The nested MediaInfo holds one media item's paths, id,
 * coordinates as strings, take time and pixel size, and it implements Serializable. CookieInfo
 * itself does not implement it, so only the nested items can go through Java serialization
 * directly.
 */
package com.dormenix.kgparent.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class CookieInfo {

    private String userActk;
    private String deviceId;
    private UserInfo.Student userChild;
    private UserInfo.Parent userParent;
    private String apiBase;
    private String accountBase;
    private String uploadApi;
    private String shareUrl;
    private boolean wifi;
    /**
     * Int fields here default to 0. For sourceType that is the first listed code, so an unset
     * value reads the same as an explicit 0.
     */
    private int browthStep;
    private int sourceType;   // 0-普通 1-批量
    private int isCollection; //时光图标是否收藏  完善信息 1 , 其他 0
    /**
     * Null until set. The setter stores the caller's list reference, so later changes the caller
     * makes to that list are seen here.
     */
    private List<MediaInfo> meadiasList;
    /**
     * Kept apart from userChild, so a record being edited does not overwrite userChild.
     */
    private UserInfo.Student editChild;

    public static class MediaInfo implements Serializable {

        /**
         * videoPath is separate from path and thumbPath, and nothing here links them.
         */
        private String videoPath;

        public String getVideoPath() {
            return videoPath;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        private String path;
        private String thumbPath;
        private long imageId;
        /**
         * Coordinates are strings, so no numeric range is enforced.
         */
        private String longitude;
        private String latitude;
        private String takeTime;
        private int width;
        private int height;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        public void setThumbPath(String thumbPath) {
            this.thumbPath = thumbPath;
        }

        public long getImageId() {
            return imageId;
        }

        public void setImageId(long imageId) {
            this.imageId = imageId;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        /**
         * Cuts takeTime to its first 13 characters when it is longer and writes the cut value back
         * into the field. A 15-character value returns its first 13, and the last two characters
         * are lost for good. A null, empty or shorter value is returned unchanged. Because the
         * first call already stores the cut value, later calls return the same result.
         */
        public String getTakeTime() {
            if (!TextUtils.isEmpty(takeTime) && takeTime.length() > 13) {
                takeTime = takeTime.substring(0, 13);
            }
            return takeTime;
        }

        public void setTakeTime(String takeTime) {
            this.takeTime = takeTime;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }


    public String getUserActk() {
        return userActk;
    }

    public void setUserActk(String userActk) {
        this.userActk = userActk;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public UserInfo.Student getUserChild() {
        return userChild;
    }

    public void setUserChild(UserInfo.Student userChild) {
        this.userChild = userChild;
    }

    public UserInfo.Parent getUserParent() {
        return userParent;
    }

    public void setUserParent(UserInfo.Parent userParent) {
        this.userParent = userParent;
    }

    public String getApiBase() {
        return apiBase;
    }

    public void setApiBase(String apiBase) {
        this.apiBase = apiBase;
    }

    public String getAccountBase() {
        return accountBase;
    }

    public void setAccountBase(String accountBase) {
        this.accountBase = accountBase;
    }

    public String getUploadApi() {
        return uploadApi;
    }

    public void setUploadApi(String uploadApi) {
        this.uploadApi = uploadApi;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public boolean isWifi() {
        return wifi;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    public List<MediaInfo> getMeadiasList() {
        return meadiasList;
    }

    public void setMeadiasList(List<MediaInfo> meadiasList) {
        this.meadiasList = meadiasList;
    }

    public int getBrowthStep() {
        return browthStep;
    }

    public void setBrowthStep(int browthStep) {
        this.browthStep = browthStep;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(int isCollection) {
        this.isCollection = isCollection;
    }

    public UserInfo.Student getEditChild() {
        return editChild;
    }

    public void setEditChild(UserInfo.Student editChild) {
        this.editChild = editChild;
    }
}
