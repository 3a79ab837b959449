/*
 * Models one page of the Xiu feed as the server returns it: ResBaseInfo's common fields, then a
 * ResData with the page position and that page's entries. Each DetailInfo is one post with its
 * author, topic, text, age range, like state and media list. XiuDetailInfo extends DetailInfo, so
 * feed entries and single-post results share one shape. Each ImageInfo holds an image address, a
 * video address and a pixel size. All classes are plain holders filled through setters, with no
 * checks of their own.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

public class XiuInfo extends ResBaseInfo {

    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    public static class ResData {

        /**
         * Read together with pageTotal: when pageNum reaches pageTotal, for example page 3 of 3,
         * there is no later page to request.
         */
        private int pageNum;
        /**
         * Absent from the response means 0, and the pageNum comparison then never finds a last
         * page, so a reader should also stop when a page comes back empty.
         */
        private int pageTotal;
        /**
         * Holds only this page's entries, in the order received, and is null when the response
         * leaves them out.
         */
        private List<DetailInfo> resultList;

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageTotal() {
            return pageTotal;
        }

        public void setPageTotal(int pageTotal) {
            this.pageTotal = pageTotal;
        }

        public List<DetailInfo> getResultList() {
            return resultList;
        }

        public void setResultList(List<DetailInfo> resultList) {
            this.resultList = resultList;
        }

        /**
         * Keeps the server's types as they are: ages and the media kind are strings, while liked
         * and likedNumber are ints. Comparisons must use the same type, for example "2" rather
         * than 2 for imageOrVideo.
         */
        public static class DetailInfo {

            private String id;
            private String nickName;
            private String topicName;
            private String title;
            private String content;
            private String userHeadImageUrl;
            /**
             * "2" = video.
             */
            private String imageOrVideo;
            /**
             * A string, like endAge; a reader turning it into a number must cope with empty or
             * non-numeric text.
             */
            private String beginAge;
            /**
             * "100" = all ages.
             */
            private String endAge;
            /**
             * 1 = liked by this user.
             */
            private int liked;
            /**
             * Stored separately from liked, so a local like toggle must change both to keep them
             * in agreement, for example liked 0 to 1 together with likedNumber 4 to 5.
             */
            private int likedNumber;
            /**
             * The post's media in the order received; may be null or empty for a text-only entry.
             */
            private List<ImageInfo> blogImageDTOList;
            /**
             * Set by the app for the load-more row.
             */
            private boolean footView;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getTopicName() {
                return topicName;
            }

            public void setTopicName(String topicName) {
                this.topicName = topicName;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getUserHeadImageUrl() {
                return userHeadImageUrl;
            }

            public void setUserHeadImageUrl(String userHeadImageUrl) {
                this.userHeadImageUrl = userHeadImageUrl;
            }

            public String getImageOrVideo() {
                return imageOrVideo;
            }

            public void setImageOrVideo(String imageOrVideo) {
                this.imageOrVideo = imageOrVideo;
            }

            public String getBeginAge() {
                return beginAge;
            }

            public void setBeginAge(String beginAge) {
                this.beginAge = beginAge;
            }

            public String getEndAge() {
                return endAge;
            }

            public void setEndAge(String endAge) {
                this.endAge = endAge;
            }

            public int getLiked() {
                return liked;
            }

            public void setLiked(int liked) {
                this.liked = liked;
            }

            public int getLikedNumber() {
                return likedNumber;
            }

            public void setLikedNumber(int likedNumber) {
                this.likedNumber = likedNumber;
            }

            public List<ImageInfo> getBlogImageDTOList() {
                return blogImageDTOList;
            }

            public void setBlogImageDTOList(List<ImageInfo> blogImageDTOList) {
                this.blogImageDTOList = blogImageDTOList;
            }

            public boolean isFootView() {
                return footView;
            }

            public void setFootView(boolean footView) {
                this.footView = footView;
            }

            /**
             * width and height default to 0 when the response leaves them out, so a reader
             * computing an aspect ratio from them must guard against dividing by zero.
             */
            public static class ImageInfo {

                private String imageUrl;
                /**
                 * imageUrl and videoUrl are independent; either may be null, and nothing here ties
                 * one to the other.
                 */
                private String videoUrl;
                private int width;
                private int height;

                public String getImageUrl() {
                    return imageUrl;
                }

                public void setImageUrl(String imageUrl) {
                    this.imageUrl = imageUrl;
                }

                public String getVideoUrl() {
                    return videoUrl;
                }

                public void setVideoUrl(String videoUrl) {
                    this.videoUrl = videoUrl;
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
        }
    }
}
