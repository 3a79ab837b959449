/*
 * Callbacks XiuPresenter invokes on the main thread with query results.
 */
package com.dormenix.kgparent.mvp;

import com.dormenix.kgparent.bean.XiuInfo;

public interface XiuView {

    void onSuccess(XiuInfo info);

    void onFail(String msg);

    void onTokenInvalid();
}
