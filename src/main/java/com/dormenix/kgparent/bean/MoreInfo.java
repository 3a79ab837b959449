/*
 * Wraps one ReplyInfo given at construction, with no setter to replace it.
 */
package com.dormenix.kgparent.bean;

/**
 * description: 显示查看更多
 */
public class MoreInfo {

    private XiuDetailInfoWithReply.ResData.ReplyInfo replyInfo;

    public MoreInfo(XiuDetailInfoWithReply.ResData.ReplyInfo replyInfo) {
        this.replyInfo = replyInfo;
    }

    public XiuDetailInfoWithReply.ResData.ReplyInfo getReplyInfo() {
        return replyInfo;
    }
}
