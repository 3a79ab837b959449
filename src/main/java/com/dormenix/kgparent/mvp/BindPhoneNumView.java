/*
 * Callbacks for the phone change flow: SMS sent, number bound, or failure with an optional
 * message.
 */
package com.dormenix.kgparent.mvp;

public interface BindPhoneNumView {
    void onSuccess();
    void onFail(String msg);
    void onBindSuccess(String phoneNumber);
}
