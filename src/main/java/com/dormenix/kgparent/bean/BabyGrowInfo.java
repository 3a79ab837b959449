/*
 * Response for a child's growth record, nested four levels deep. DataInfo lists MediaInfo groups;
 * each group carries the child's age in months and days, a shot date and a list of MediaData
 * posts. Each post carries text, a sender flag, a label and a list of MediaDetail files. Only
 * MediaDetail is Serializable and only it defines equality, by id, so a single file can be passed
 * around and matched on its own while the outer levels stay plain holders. Ages and dates are kept
 * as strings exactly as received, with no parsing here.
 */
package com.dormenix.kgparent.bean;

import java.io.Serializable;
import java.util.List;
import android.text.TextUtils;

public class BabyGrowInfo extends ResBaseInfo {

    private DataInfo resData;

    public DataInfo getResData() {
        return resData;
    }

    public void setResData(DataInfo resData) {
        this.resData = resData;
    }

    /**
     * Wrapper around the group list; resultList stays null when it is never set, because nothing
     * here gives it a default.
     */
    public static class DataInfo {

        private List<MediaInfo> resultList;

        public List<MediaInfo> getResultList() {
            return resultList;
        }

        public void setResultList(List<MediaInfo> resultList) {
            this.resultList = resultList;
        }

        /**
         * One date group. ageMonth and ageDay are separate strings, so an age such as 14 months 3
         * days needs both read together. The group's shotDate is separate from the shotDate each
         * MediaData carries.
         */
        public static class MediaInfo {

            private String ageMonth;
            private String ageDay;
            private String shotDate;
            private List<MediaData> mediaData;

            public String getAgeMonth() {
                return ageMonth;
            }

            public void setAgeMonth(String ageMonth) {
                this.ageMonth = ageMonth;
            }

            public String getAgeDay() {
                return ageDay;
            }

            public void setAgeDay(String ageDay) {
                this.ageDay = ageDay;
            }

            public String getShotDate() {
                return shotDate;
            }

            public void setShotDate(String shotDate) {
                this.shotDate = shotDate;
            }

            public List<MediaData> getMediaData() {
                return mediaData;
            }

            public void setMediaData(List<MediaData> mediaData) {
                this.mediaData = mediaData;
            }

            /**
             * One post inside a group, made up of text, a label and its media files. equals is not
             * overridden here, so two MediaData with the same id are still different objects for
             * list lookups.
             */
            public static class MediaData {

                private String id;
                private String content;
                /**
                 * "1" = sent by this parent (may be deleted).
                 */
                private String selfSent;
                private String shotDate;
                /**
                 * Wraps the label text in its own object, so reading it takes
                 * getLabel().getLabel(), with a null check on the outer object.
                 */
                private LabelInfo label;
                private List<MediaDetail> medias;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public String getSelfSent() {
                    return selfSent;
                }

                public void setSelfSent(String selfSent) {
                    this.selfSent = selfSent;
                }

                public String getShotDate() {
                    return shotDate;
                }

                public void setShotDate(String shotDate) {
                    this.shotDate = shotDate;
                }

                public LabelInfo getLabel() {
                    return label;
                }

                public void setLabel(LabelInfo label) {
                    this.label = label;
                }

                public List<MediaDetail> getMedias() {
                    return medias;
                }

                public void setMedias(List<MediaDetail> medias) {
                    this.medias = medias;
                }

                public static class LabelInfo {

                    private String label;

                    public String getLabel() {
                        return label;
                    }

                    public void setLabel(String label) {
                        this.label = label;
                    }
                }

                /**
                 * A single photo or video file. As a static nested class it holds no reference to
                 * its enclosing classes, so serializing it writes only its own fields, all of
                 * which are strings or an int.
                 */
                public static class MediaDetail implements Serializable {

                    private String id;
                    private String mediaUrl;
                    private String videoId;
                    private String videoUrl;
                    private String shotAddress;
                    /**
                     * 1 = the file was deleted.
                     */
                    private int sourceFileDelete;
                    private String content;
                    private String groupId;
                    /**
                     * A per-file copy of the sender flag; it is a separate field from the owning
                     * MediaData's selfSent, so each is set on its own.
                     */
                    private String selfSent;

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

                    public String getShotAddress() {
                        return shotAddress;
                    }

                    public void setShotAddress(String shotAddress) {
                        this.shotAddress = shotAddress;
                    }

                    public int getSourceFileDelete() {
                        return sourceFileDelete;
                    }

                    public void setSourceFileDelete(int sourceFileDelete) {
                        this.sourceFileDelete = sourceFileDelete;
                    }

                    public String getContent() {
                        return content;
                    }

                    public void setContent(String content) {
                        this.content = content;
                    }

                    public String getGroupId() {
                        return groupId;
                    }

                    public void setGroupId(String groupId) {
                        this.groupId = groupId;
                    }

                    public String getSelfSent() {
                        return selfSent;
                    }

                    public void setSelfSent(String selfSent) {
                        this.selfSent = selfSent;
                    }

                    /**
                     * Identity is the id alone (lists look entries up by id).
                     */
                    @Override
                    public boolean equals(Object obj) {
                        // Compares ids only: two entries with different URLs but the same id are
                        // equal, and two entries whose ids are both null are also equal. contains
                        // or remove on a list of these therefore acts on the first such match.
                        if (obj instanceof MediaDetail) {
                            return TextUtils.equals(((MediaDetail) obj).getId(), id);
                        }
                        return false;
                    }

                    @Override
                    public int hashCode() {
                        // Follows equals, so equal ids give equal hashes and null ids hash to 0,
                        // which keeps these usable as HashSet or HashMap keys.
                        return id == null ? 0 : id.hashCode();
                    }
                }
            }
        }
    }
}
