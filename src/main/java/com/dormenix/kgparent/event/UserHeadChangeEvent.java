/*
 * Carries one head image URL, set only in the constructor and returned by the getter.
 */
package com.dormenix.kgparent.event;

/**
 * description: 用户头像改变
 */

public class UserHeadChangeEvent {
    private String imageUrl;

    public UserHeadChangeEvent(String imageUrl){
        this.imageUrl = imageUrl;
    }
    public String getImageUrl() {
        return imageUrl;
    }
}
