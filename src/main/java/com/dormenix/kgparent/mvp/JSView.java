/*
 * Callbacks for child record queries: success, expired login, and failure with an optional
 * message.
 */
package com.dormenix.kgparent.mvp;

import com.dormenix.kgparent.bean.JSRecordInfo;

/**
 * 宝宝信息的记录
 */
public interface JSView {
    void onSuccess(JSRecordInfo jsRecordInfo);

    void onTokenInvalid();

    void onFail(String msg);
    
}
