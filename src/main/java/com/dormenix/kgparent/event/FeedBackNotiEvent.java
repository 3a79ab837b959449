/*
 * Carries one show flag, fixed by the constructor and read through isShow.
 */
package com.dormenix.kgparent.event;

/**
 * description: 反馈通知
 */

public class FeedBackNotiEvent {
    private boolean show;

    public FeedBackNotiEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
