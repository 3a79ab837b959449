/*
 * Description of a dialog to show: its layout style, title, message, an optional photo URL, the
 * cancel label, a list of confirm labels and a cancelable flag.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

/**
 * An int field left unset stays 0, so an alert without a style value gets the two-button layout.
 */
public class AlertInfo {

    /**
     * 0 = two buttons, 2 = one button, otherwise a bottom sheet.
     */
    private int style;
    private String title;
    private String message;
    private String cancelText;
    private String photoUrl;
    private List<String> confirmText;
    private int cancelable;

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCancelText() {
        return cancelText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public List<String> getConfirmText() {
        return confirmText;
    }

    public void setConfirmText(List<String> confirmText) {
        this.confirmText = confirmText;
    }

    public int getCancelable() {
        return cancelable;
    }

    public void setCancelable(int cancelable) {
        this.cancelable = cancelable;
    }
}
