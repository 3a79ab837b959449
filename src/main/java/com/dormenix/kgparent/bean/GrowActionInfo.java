/*
 * Describes one grow action: a group id, the address and date of the shot, a selfSent string, a
 * content text, two parallel lists of image URLs and image ids, and a label object of the
 * BabyGrowInfo type. Every member is a plain field with an accessor.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

public class GrowActionInfo {
    private String groupId;//相册分组id
    private String shotAddress;
    /**
     * Held as a string; the format noted here is not checked.
     */
    private String shotDate;//拍摄日期yyyy-MM-dd
    private String selfSent ;//谁送的事件(事件属性)
    /**
     * The pairing noted here is not enforced. setImgUrls leaves imgIds untouched, so callers must
     * set both lists.
     */
    private List<String> imgUrls;//多张图片网络路径 如果imgUrls有值 imgIds也应有值
    private String content;//描述
    private List<String> imgIds;
    private BabyGrowInfo.DataInfo.MediaInfo.MediaData.LabelInfo labelInfo;


    public BabyGrowInfo.DataInfo.MediaInfo.MediaData.LabelInfo getLabelInfo() {
        return labelInfo;
    }

    public void setLabelInfo(BabyGrowInfo.DataInfo.MediaInfo.MediaData.LabelInfo labelInfo) {
        this.labelInfo = labelInfo;
    }

    public String getShotAddress() {
        return shotAddress;
    }

    public void setShotAddress(String shotAddress) {
        this.shotAddress = shotAddress;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getShotDate() {
        return shotDate;
    }

    public void setShotDate(String shotDate) {
        this.shotDate = shotDate;
    }

    public String getSelfSent() {
        return selfSent;
    }

    public void setSelfSent(String selfSent) {
        this.selfSent = selfSent;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(List<String> imgUrls) {
        this.imgUrls = imgUrls;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImgIds() {
        return imgIds;
    }

    public void setImgIds(List<String> imgIds) {
        this.imgIds = imgIds;
    }
}
