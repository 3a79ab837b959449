/*
 * Receives delete, collect, failure and expired-token outcomes from ImgViewPresenter.
 */
package com.dormenix.kgparent.mvp;

public interface ImgViewView {
    void onFail(String msg);

    void onTokenInvalid();

    void onDeleteSucess();

    void onCollectSuccess();
}
