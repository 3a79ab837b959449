/*
 * Callbacks that VideoListPresenter invokes on the main thread for one list request.
 */
package com.dormenix.kgparent.mvp;

import com.dormenix.kgparent.bean.VideoWrap;

public interface VideoListView {
    void onFail(String msg);
    void onSuccess(VideoWrap data);
    void onTokenInvalid();
}
