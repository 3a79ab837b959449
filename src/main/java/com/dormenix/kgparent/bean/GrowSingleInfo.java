/*
 * Describes one grow item: its id, a media link, video id and link, an integer deletion flag and a
 * list of media details. Every field is a plain holder with no validation, and the strings are
 * kept exactly as set.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

public class GrowSingleInfo {

    private String id;
    private String mediaUrl;
    private String videoId;
    private String videoUrl;
    /**
     * Defaults to 0 when never set; nothing in this class gives meaning to other values.
     */
    private int sourceFileDelete;
    /**
     * Reuses the media detail type nested in BabyGrowInfo; the list reference is stored as given
     * and may be null.
     */
    private List<BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail> mediaDetailList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getSourceFileDelete() {
        return sourceFileDelete;
    }

    public void setSourceFileDelete(int sourceFileDelete) {
        this.sourceFileDelete = sourceFileDelete;
    }

    public List<BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail> getMediaDetailList() {
        return mediaDetailList;
    }

    public void setMediaDetailList(List<BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail> mediaDetailList) {
        this.mediaDetailList = mediaDetailList;
    }
}
