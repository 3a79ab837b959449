/*
 * Holds a page of replies as nested mutable beans: ResData carries page counters and a list of
 * ReplyInfo, and each ReplyInfo carries its own fields plus a count and a list of TwoReplyInfo
 * children. A TwoReplyInfo holds both a parentId string and a direct parentReply reference, set
 * independently through their setters. Getters return the stored references and setters replace
 * them without copying, so a list taken from a getter is the same object every other holder of the
 * bean sees. Both reply classes redefine equals to compare only id through TextUtils.equals, so
 * list lookups treat replies with the same id as one.
 */
package com.dormenix.kgparent.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * 秀详情的回复列表
 */
public class XiuDetailInfoWithReply extends ResBaseInfo {
    /**
     * Null until setResData runs, so getResData can return null and callers should check it before
     * reading pages or results.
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
         * Both counters default to 0, so an unset page number cannot be told apart from a stored
         * 0; nothing here checks that pageNum stays within pageTotal.
         */
        private int pageNum;
        private int pageTotal;
        /**
         * Null until set, a state distinct from an empty list, so code iterating it has to handle
         * both.
         */
        private List<ReplyInfo> resultList;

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

        public List<ReplyInfo> getResultList() {
            return resultList;
        }

        public void setResultList(List<ReplyInfo> resultList) {
            this.resultList = resultList;
        }

        /**
         * A reply in resultList that nests its own second-level replies; the two reply classes
         * share most field names but are unrelated types.
         */
        public static class ReplyInfo {
            private String id;
            private String subjectType;
            private String subjectId;
            private String subjectName;
            private String replyContent;
            private String toReplyId;
            private String toPersonId;
            private String toReplyName;
            private String creatorId;
            private String subjectCreatorId;
            private String replyShowName;
            private String createTimeDesc;
            private String headImageUrl;
            /**
             * Kept as an int, not a boolean; this class gives its values no meaning and checks no
             * range.
             */
            private int replyerIsPublisher;
            /**
             * Stored apart from twoLevelReplyList and never kept in step with it: a reply may
             * report 5 here while its list holds 2 items or is null.
             */
            private int twoLevelReplyNumber;

            /**
             * Defaults to false and changes only through setHasMore; it is not derived from
             * twoLevelReplyNumber or the list size.
             */
            private boolean hasMore;
            private List<TwoReplyInfo> twoLevelReplyList;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getSubjectType() {
                return subjectType;
            }

            public void setSubjectType(String subjectType) {
                this.subjectType = subjectType;
            }

            public String getSubjectId() {
                return subjectId;
            }

            public void setSubjectId(String subjectId) {
                this.subjectId = subjectId;
            }

            public String getSubjectName() {
                return subjectName;
            }

            public void setSubjectName(String subjectName) {
                this.subjectName = subjectName;
            }

            public String getReplyContent() {
                return replyContent;
            }

            public void setReplyContent(String replyContent) {
                this.replyContent = replyContent;
            }

            public String getToReplyId() {
                return toReplyId;
            }

            public void setToReplyId(String toReplyId) {
                this.toReplyId = toReplyId;
            }

            public String getToPersonId() {
                return toPersonId;
            }

            public void setToPersonId(String toPersonId) {
                this.toPersonId = toPersonId;
            }

            public String getToReplyName() {
                return toReplyName;
            }

            public void setToReplyName(String toReplyName) {
                this.toReplyName = toReplyName;
            }

            public String getCreatorId() {
                return creatorId;
            }

            public void setCreatorId(String creatorId) {
                this.creatorId = creatorId;
            }

            public String getReplyShowName() {
                return replyShowName;
            }

            public void setReplyShowName(String replyShowName) {
                this.replyShowName = replyShowName;
            }

            public String getCreateTimeDesc() {
                return createTimeDesc;
            }

            public void setCreateTimeDesc(String createTimeDesc) {
                this.createTimeDesc = createTimeDesc;
            }

            public String getHeadImageUrl() {
                return headImageUrl;
            }

            public void setHeadImageUrl(String headImageUrl) {
                this.headImageUrl = headImageUrl;
            }

            public String getSubjectCreatorId() {
                return subjectCreatorId;
            }

            public void setSubjectCreatorId(String subjectCreatorId) {
                this.subjectCreatorId = subjectCreatorId;
            }

            public int getTwoLevelReplyNumber() {
                return twoLevelReplyNumber;
            }

            public void setTwoLevelReplyNumber(int twoLevelReplyNumber) {
                this.twoLevelReplyNumber = twoLevelReplyNumber;
            }

            public int getReplyerIsPublisher() {
                return replyerIsPublisher;
            }

            public void setReplyerIsPublisher(int replyerIsPublisher) {
                this.replyerIsPublisher = replyerIsPublisher;
            }

            public boolean isHasMore() {
                return hasMore;
            }

            public void setHasMore(boolean hasMore) {
                this.hasMore = hasMore;
            }

            public List<TwoReplyInfo> getTwoLevelReplyList() {
                return twoLevelReplyList;
            }

            /**
             * Stores the given list as is; the TwoReplyInfo items in it are not given a
             * parentReply or parentId by this call.
             */
            public void setTwoLevelReplyList(List<TwoReplyInfo> twoLevelReplyList) {
                this.twoLevelReplyList = twoLevelReplyList;
            }

            /**
             * Identity is the id alone: two ReplyInfo objects with id "42" but different
             * replyContent are equal, so List.contains, indexOf or remove on resultList matches
             * either one. A null argument, or any object that is not a ReplyInfo, including a
             * TwoReplyInfo with id "42", returns false.
             */
            @Override
            public boolean equals(Object obj) {
                if (obj instanceof ReplyInfo) {
                    ReplyInfo info = (ReplyInfo) obj;
                    // TextUtils.equals tolerates null, so a null id on either side does not throw,
                    // and two replies whose ids are both null count as equal.
                    return TextUtils.equals(info.getId(), this.id);
                }
                return false;
            }

            /**
             * Shares the reply fields of ReplyInfo without the child count, hasMore flag or child
             * list, and adds links back to a parent reply.
             */
            public static class TwoReplyInfo {
                private String id;
                private String subjectType;
                private String subjectId;
                private String subjectName;
                private String replyContent;
                private String toReplyId;
                private String toPersonId;
                private String toReplyName;
                private String creatorId;
                private String subjectCreatorId;
                private String replyShowName;
                private String createTimeDesc;
                private String headImageUrl;
                /**
                 * Set independently of parentReply; nothing checks that it matches
                 * parentReply.getId(), so the two may disagree or either may be null.
                 */
                private String parentId;
                private int replyerIsPublisher;

                /**
                 * A direct object link to a ReplyInfo; if that reply's twoLevelReplyList also
                 * holds this object, the two refer to each other, so any code that follows both
                 * links recursively has to stop on its own.
                 */
                private ReplyInfo parentReply;


                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getSubjectType() {
                    return subjectType;
                }

                public void setSubjectType(String subjectType) {
                    this.subjectType = subjectType;
                }

                public String getSubjectId() {
                    return subjectId;
                }

                public void setSubjectId(String subjectId) {
                    this.subjectId = subjectId;
                }

                public String getSubjectName() {
                    return subjectName;
                }

                public void setSubjectName(String subjectName) {
                    this.subjectName = subjectName;
                }

                public String getReplyContent() {
                    return replyContent;
                }

                public void setReplyContent(String replyContent) {
                    this.replyContent = replyContent;
                }

                public String getToReplyId() {
                    return toReplyId;
                }

                public void setToReplyId(String toReplyId) {
                    this.toReplyId = toReplyId;
                }

                public String getToPersonId() {
                    return toPersonId;
                }

                public void setToPersonId(String toPersonId) {
                    this.toPersonId = toPersonId;
                }

                public String getToReplyName() {
                    return toReplyName;
                }

                public void setToReplyName(String toReplyName) {
                    this.toReplyName = toReplyName;
                }

                public String getCreatorId() {
                    return creatorId;
                }

                public void setCreatorId(String creatorId) {
                    this.creatorId = creatorId;
                }

                public String getReplyShowName() {
                    return replyShowName;
                }

                public void setReplyShowName(String replyShowName) {
                    this.replyShowName = replyShowName;
                }

                public String getCreateTimeDesc() {
                    return createTimeDesc;
                }

                public void setCreateTimeDesc(String createTimeDesc) {
                    this.createTimeDesc = createTimeDesc;
                }

                public String getHeadImageUrl() {
                    return headImageUrl;
                }

                public void setHeadImageUrl(String headImageUrl) {
                    this.headImageUrl = headImageUrl;
                }

                public String getSubjectCreatorId() {
                    return subjectCreatorId;
                }

                public void setSubjectCreatorId(String subjectCreatorId) {
                    this.subjectCreatorId = subjectCreatorId;
                }

                public String getParentId() {
                    return parentId;
                }

                public void setParentId(String parentId) {
                    this.parentId = parentId;
                }

                /**
                 * As in ReplyInfo, an int whose values this class does not interpret.
                 */
                public int getReplyerIsPublisher() {
                    return replyerIsPublisher;
                }

                public void setReplyerIsPublisher(int replyerIsPublisher) {
                    this.replyerIsPublisher = replyerIsPublisher;
                }

                public ReplyInfo getParentReply() {
                    return parentReply;
                }

                /**
                 * Stores the reference only; the parent's twoLevelReplyList and
                 * twoLevelReplyNumber are left unchanged.
                 */
                public void setParentReply(ReplyInfo parentReply) {
                    this.parentReply = parentReply;
                }

                /**
                 * Same id-only rule as ReplyInfo.equals: two children with id "9" but different
                 * parents or text are equal, a null or ReplyInfo argument returns false, and two
                 * null ids count as equal through TextUtils.equals.
                 */
                @Override
                public boolean equals(Object obj) {
                    if (obj instanceof TwoReplyInfo) {
                        TwoReplyInfo info = (TwoReplyInfo) obj;
                        return TextUtils.equals(info.getId(), this.id);
                    }
                    return false;
                }
            }
        }
    }

}
