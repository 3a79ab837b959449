/*
 * Describes the response for a single Xiu post: ResBaseInfo's common fields plus a ResData that
 * inherits every field of a feed entry by extending XiuInfo.ResData.DetailInfo and adds two
 * counters. Because it is a subclass, a detail result can go anywhere a feed DetailInfo is
 * expected, and code written for feed entries reads it unchanged.
 */
package com.dormenix.kgparent.bean;

public class XiuDetailInfo extends ResBaseInfo {

    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    /**
     * One community post: the fields of a feed entry plus the collection state and the reply count.
     */
    public static class ResData extends XiuInfo.ResData.DetailInfo {

        /**
         * 1 = in one of this user's collection folders.
         */
        private int collected;
        /**
         * All replies to the post, both levels.
         */
        private int replyNumber;

        /**
         * An int, like the feed's liked flag; a response that omits it leaves 0, which reads the
         * same as not collected.
         */
        public int getCollected() {
            return collected;
        }

        public void setCollected(int collected) {
            this.collected = collected;
        }

        public int getReplyNumber() {
            return replyNumber;
        }

        public void setReplyNumber(int replyNumber) {
            this.replyNumber = replyNumber;
        }
    }
}
