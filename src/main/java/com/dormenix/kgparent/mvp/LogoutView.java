/*
 * Callbacks for logout success, device unbind success, and failure with a message.
 */
package com.dormenix.kgparent.mvp;

/**
 * 用户登出相关
 */
public interface LogoutView {
    void onSuccess();

    void onUnBindSuccess();

    void onFail(String msg);
}
