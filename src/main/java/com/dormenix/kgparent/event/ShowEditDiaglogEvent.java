/*
 * Pairs a Cordova CallbackContext with placeholder text, both fixed at construction, so whoever
 * shows the edit dialog can answer the JavaScript caller through that same context.
 */
package com.dormenix.kgparent.event;

import org.apache.cordova.CallbackContext;

/**
 * description: 显示修改昵称弹窗
 */

public class ShowEditDiaglogEvent {
    private CallbackContext callbackContext;
    private String placeHolder;

    public ShowEditDiaglogEvent(CallbackContext callbackContext, String placeHolder) {
        this.callbackContext = callbackContext;
        this.placeHolder = placeHolder;
    }

    public CallbackContext getCallbackContext() {
        return callbackContext;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }
}
