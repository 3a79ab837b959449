/*
 * Models the home screen answer: ResData bundles the class name, a list of tasks and a list of
 * blog posts, each post carrying its video, images, admirers and replies. Tasks point to a
 * UserInfo.Student, whose equality is by id only, and TaskInfo reuses Task for its own result
 * list, so any change to Task reshapes both answers. All types are plain holders; lists are stored
 * and returned by reference and are null until set.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

public class HomeInfo extends ResBaseInfo {

    /**
     * Null until set; classInfo, classTasks and classBlogs are all reached through it, so a
     * missing resData must be checked before any of them.
     */
    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    public static class ResData {

        /**
         * The class name sits in its own object, so reading it takes getClassInfo().getClassName()
         * and the middle step can be null.
         */
        private ClassInfo classInfo;
        /**
         * Same Task type as TaskInfo's result list, so both lists share one element shape.
         */
        private List<Task> classTasks;
        /**
         * Each element is one post with nested media, admirers and replies.
         */
        private List<Blog> classBlogs;

        public ClassInfo getClassInfo() {
            return classInfo;
        }

        public void setClassInfo(ClassInfo classInfo) {
            this.classInfo = classInfo;
        }

        /**
         * Returns the stored list itself, not a copy; edits made by the caller change this object.
         */
        public List<Task> getClassTasks() {
            return classTasks;
        }

        public void setClassTasks(List<Task> classTasks) {
            this.classTasks = classTasks;
        }

        /**
         * Same by-reference return as the task list; null when no list was set.
         */
        public List<Blog> getClassBlogs() {
            return classBlogs;
        }

        public void setClassBlogs(List<Blog> classBlogs) {
            this.classBlogs = classBlogs;
        }

        public static class ClassInfo {

            private String className;

            public String getClassName() {
                return className;
            }

            public void setClassName(String className) {
                this.className = className;
            }
        }

        /**
         * Marker row for the banner shortcuts; it has no data.
         */
        public static class Banner {
        }

        /**
         * One task entry, shared by the home answer and TaskInfo; its fields are independent
         * strings plus the type flag and the child.
         */
        public static class Task {

            private String id;
            private String title;
            /**
             * Kept as a string, so status checks must compare text rather than numbers.
             */
            private String completeStatus;
            /**
             * Stored as the raw string; nothing here parses or orders it.
             */
            private String createTime;
            /**
             * 1 and 2 are local photo tasks, other values class tasks.
             */
            private int type;
            /**
             * Student equality is by id alone, so two tasks naming the same child hold equal
             * students even if their other fields differ.
             */
            private UserInfo.Student student;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getCompleteStatus() {
                return completeStatus;
            }

            public void setCompleteStatus(String completeStatus) {
                this.completeStatus = completeStatus;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            /**
             * An unset type reads 0, which is neither 1 nor 2, so such a task falls on the class
             * task side.
             */
            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public UserInfo.Student getStudent() {
                return student;
            }

            public void setStudent(UserInfo.Student student) {
                this.student = student;
            }
        }

        /**
         * One post in the class feed: an author id, name and picture link, the body text and a
         * time description as strings, at most one video plus a list of images, and the admirer
         * and reply lists.
         */
        public static class Blog {

            private String id;
            private String creatorId;
            private String creator;
            private String creatorUrl;
            private String content;
            /**
             * Held as text; nothing here converts it to a time value, so posts cannot be ordered
             * by it without parsing.
             */
            private String createTimeDesc;
            /**
             * Null until set; it is independent of posterImages, so both, either or neither may be
             * present.
             */
            private PosterVideo posterVideo;
            /**
             * Callers should handle both a null and an empty list.
             */
            private List<PosterImage> posterImages;
            /**
             * Each AdmirePerson carries a student id and name, a teacher name and an int relation
             * type; the list may be null.
             */
            private List<AdmirePerson> admirePersonList;
            /**
             * Holds both comments on the post and replies to comments, told apart by
             * ReplyInfo.replyType.
             */
            private List<ReplyInfo> replyList;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getCreatorId() {
                return creatorId;
            }

            public void setCreatorId(String creatorId) {
                this.creatorId = creatorId;
            }

            public String getCreator() {
                return creator;
            }

            public void setCreator(String creator) {
                this.creator = creator;
            }

            public String getCreatorUrl() {
                return creatorUrl;
            }

            public void setCreatorUrl(String creatorUrl) {
                this.creatorUrl = creatorUrl;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getCreateTimeDesc() {
                return createTimeDesc;
            }

            public void setCreateTimeDesc(String createTimeDesc) {
                this.createTimeDesc = createTimeDesc;
            }

            public PosterVideo getPosterVideo() {
                return posterVideo;
            }

            public void setPosterVideo(PosterVideo posterVideo) {
                this.posterVideo = posterVideo;
            }

            public List<PosterImage> getPosterImages() {
                return posterImages;
            }

            public void setPosterImages(List<PosterImage> posterImages) {
                this.posterImages = posterImages;
            }

            public List<AdmirePerson> getAdmirePersonList() {
                return admirePersonList;
            }

            public void setAdmirePersonList(List<AdmirePerson> admirePersonList) {
                this.admirePersonList = admirePersonList;
            }

            /**
             * Returns the stored list itself; adding a reply to it changes this post in place.
             */
            public List<ReplyInfo> getReplyList() {
                return replyList;
            }

            public void setReplyList(List<ReplyInfo> replyList) {
                this.replyList = replyList;
            }

            /**
             * Video attachment with an id, a video link and a cover link, each a plain string that
             * may be null.
             */
            public static class PosterVideo {

                private String videoId;
                private String videoUrl;
                private String coverUrl;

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

                public String getCoverUrl() {
                    return coverUrl;
                }

                public void setCoverUrl(String coverUrl) {
                    this.coverUrl = coverUrl;
                }
            }

            /**
             * Wraps a single image link; a post's images are a list of these.
             */
            public static class PosterImage {

                private String imageUrl;

                public String getImageUrl() {
                    return imageUrl;
                }

                public void setImageUrl(String imageUrl) {
                    this.imageUrl = imageUrl;
                }
            }

            /**
             * One admirer: student id and name and a teacher name side by side, and relationType
             * as an int that reads 0 when unset.
             */
            public static class AdmirePerson {

                private String studentId;
                private String studentName;
                private String teacherName;
                /**
                 * An int here, while JSRecordInfo keeps sender and receiver relation types as
                 * strings, so values cannot be compared across the two without conversion.
                 */
                private int relationType;

                public String getStudentId() {
                    return studentId;
                }

                public void setStudentId(String studentId) {
                    this.studentId = studentId;
                }

                public String getStudentName() {
                    return studentName;
                }

                public void setStudentName(String studentName) {
                    this.studentName = studentName;
                }

                public String getTeacherName() {
                    return teacherName;
                }

                public void setTeacherName(String teacherName) {
                    this.teacherName = teacherName;
                }

                public int getRelationType() {
                    return relationType;
                }

                public void setRelationType(int relationType) {
                    this.relationType = relationType;
                }
            }

            /**
             * One comment or reply under a post: several id strings, two display names, the text
             * and three ints. Nothing checks that the ids agree with each other or with the owning
             * Blog.
             */
            public static class ReplyInfo {

                private String id;
                private String subjectId;
                private String subjectCreatorId;
                private String creatorId;
                private String studentId;
                private String replyShowName;
                private String toReplyName;
                private String replyContent;
                /**
                 * 1 = comment on the post, 2 = reply to a comment.
                 */
                private int replyType;
                /**
                 * allSize and index are ints that read 0 when unset; nothing in this class keeps
                 * index below allSize.
                 */
                private int allSize;
                private int index;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getSubjectId() {
                    return subjectId;
                }

                public void setSubjectId(String subjectId) {
                    this.subjectId = subjectId;
                }

                public String getSubjectCreatorId() {
                    return subjectCreatorId;
                }

                public void setSubjectCreatorId(String subjectCreatorId) {
                    this.subjectCreatorId = subjectCreatorId;
                }

                public String getCreatorId() {
                    return creatorId;
                }

                public void setCreatorId(String creatorId) {
                    this.creatorId = creatorId;
                }

                public String getStudentId() {
                    return studentId;
                }

                public void setStudentId(String studentId) {
                    this.studentId = studentId;
                }

                public String getReplyShowName() {
                    return replyShowName;
                }

                public void setReplyShowName(String replyShowName) {
                    this.replyShowName = replyShowName;
                }

                public String getToReplyName() {
                    return toReplyName;
                }

                public void setToReplyName(String toReplyName) {
                    this.toReplyName = toReplyName;
                }

                public String getReplyContent() {
                    return replyContent;
                }

                public void setReplyContent(String replyContent) {
                    this.replyContent = replyContent;
                }

                /**
                 * Returns 0 when unset, which matches neither 1 nor 2.
                 */
                public int getReplyType() {
                    return replyType;
                }

                public void setReplyType(int replyType) {
                    this.replyType = replyType;
                }

                public int getAllSize() {
                    return allSize;
                }

                public void setAllSize(int allSize) {
                    this.allSize = allSize;
                }

                public int getIndex() {
                    return index;
                }

                public void setIndex(int index) {
                    this.index = index;
                }
            }
        }
    }
}
