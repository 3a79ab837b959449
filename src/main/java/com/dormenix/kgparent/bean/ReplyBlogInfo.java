/*
 * Response built on ResBaseInfo whose payload is the ReplyInfo type of XiuDetailInfoWithReply, the
 * same type that MoreInfo wraps.
 */
package com.dormenix.kgparent.bean;

public class ReplyBlogInfo extends ResBaseInfo {

    private XiuDetailInfoWithReply.ResData.ReplyInfo resData;

    public XiuDetailInfoWithReply.ResData.ReplyInfo getResData() {
        return resData;
    }

    public void setResData(XiuDetailInfoWithReply.ResData.ReplyInfo resData) {
        this.resData = resData;
    }

}
