/*
 * Describes the server response for one tag's group of videos: ResBaseInfo's common fields plus a
 * ResData holding the tag's name and cover, a size count and the list of VideoInfo entries. Each
 * VideoInfo pairs an id and a display name with a media address and a cover image address. These
 * classes only hold values filled through their setters, and nothing here keeps size in step with
 * the list.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

public class VideoWrap extends ResBaseInfo {

    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    public static class ResData {

        private String tagName;
        private String tagCoverUrl;
        /**
         * Taken as reported and never compared with videos.size() in this class, so index with the
         * list's own size.
         */
        private int size;
        /**
         * Null when the response leaves the list out.
         */
        private List<VideoInfo> videos;

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public String getTagCoverUrl() {
            return tagCoverUrl;
        }

        public void setTagCoverUrl(String tagCoverUrl) {
            this.tagCoverUrl = tagCoverUrl;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public List<VideoInfo> getVideos() {
            return videos;
        }

        public void setVideos(List<VideoInfo> videos) {
            this.videos = videos;
        }

        public static class VideoInfo {

            private String id;
            private String name;
            /**
             * The media address to play; coverUrl is a separate image address and either may be
             * null.
             */
            private String mediaUrl;
            private String coverUrl;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getMediaUrl() {
                return mediaUrl;
            }

            public void setMediaUrl(String mediaUrl) {
                this.mediaUrl = mediaUrl;
            }

            public String getCoverUrl() {
                return coverUrl;
            }

            public void setCoverUrl(String coverUrl) {
                this.coverUrl = coverUrl;
            }
        }
    }
}
