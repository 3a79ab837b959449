/*
 * Mutable pair of completion flags, one for the child photo and one for the user photo; both start
 * false and change only through their setters.
 */
package com.dormenix.kgparent.event;

/**
 * description: 任务是否完成
 */

public class TaskCompleteEvent {
    private boolean childPhoto;
    private boolean userPhoto;

    public boolean isUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(boolean userPhoto) {
        this.userPhoto = userPhoto;
    }

    public boolean isChildPhoto() {
        return childPhoto;
    }

    public void setChildPhoto(boolean childPhoto) {
        this.childPhoto = childPhoto;
    }
}
