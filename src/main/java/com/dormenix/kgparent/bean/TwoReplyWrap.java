/*
 * Wraps a list of TwoReplyInfo replies, kept by reference without copying and null until
 * setResData is called.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

/**
 * 二级回复列表bean
 */
public class TwoReplyWrap extends ResBaseInfo {
    private List<XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo> resData;

    public List<XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo> getResData() {
        return resData;
    }

    public void setResData(List<XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo> resData) {
        this.resData = resData;
    }
}
