/*
 * Callbacks that XiuDetailPresenter invokes on the main thread; onSuccess serves both collect and
 * newCollect.
 */
package com.dormenix.kgparent.mvp;

import com.dormenix.kgparent.bean.XiuDetailInfo;

public interface XiuDetailView {
    void onFail(String msg);
    void onSuccess(String folderName, String image, String id);
    void onLikedSuccess(int like);
    void onGetDetail(XiuDetailInfo data);
    void onTokenInvalid();
}
