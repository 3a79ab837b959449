/*
 * Callbacks that WebDialogPresenter invokes on the main thread. onFail is called only by
 * getDetailInfo, and onSecondSuccess receives the reply whose children were requested.
 */
package com.dormenix.kgparent.mvp;

import com.dormenix.kgparent.bean.ReplyResultInfo;
import com.dormenix.kgparent.bean.TwoReplyWrap;
import com.dormenix.kgparent.bean.XiuDetailInfoWithReply;

public interface WebDialogView {
    void onFail(String msg);
    void onSuccess(XiuDetailInfoWithReply info);
    void onReplySuccess(ReplyResultInfo info);
    void onSecondSuccess(TwoReplyWrap wrap, XiuDetailInfoWithReply.ResData.ReplyInfo item);
    void onTokenInvalid();
}
