/*
 * Callbacks that VideoBrowserPresenter invokes on the main thread once a request settles.
 */
package com.dormenix.kgparent.mvp;

import com.dormenix.kgparent.bean.VideoUrlInfo;

public interface VideoBrowserView {
    void onFail(String msg);
    void onCollectSuccess();
    void onGetPlayInfo(VideoUrlInfo info);
    void onTokenInvalid();
}
