/*
 * Holds two lists of the same MediaDetail type, mediaDetailList and mediaDetailListAll, and each
 * is set and read on its own. Nothing here keeps one a subset of the other or copies items between
 * them, so callers decide which list a change goes into.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

public class GrowMediaInfo {


    private List<BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail> mediaDetailList;
    private List<BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail> mediaDetailListAll;

    public List<BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail> getMediaDetailList() {
        return mediaDetailList;
    }

    public void setMediaDetailList(List<BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail> mediaDetailList) {
        this.mediaDetailList = mediaDetailList;
    }

    public List<BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail> getMediaDetailListAll() {
        return mediaDetailListAll;
    }

    public void setMediaDetailListAll(List<BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail> mediaDetailListAll) {
        this.mediaDetailListAll = mediaDetailListAll;
    }
}
