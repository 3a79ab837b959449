/*
 * Carries a liked value and a list position, both ints fixed at construction and returned
 * unchanged by the getters.
 */
package com.dormenix.kgparent.event;

/**
 * description: 点赞事件
 */

public class LikeEvent {
    private int liked;
    private int position;

    public LikeEvent(int liked, int position) {
        this.liked = liked;
        this.position = position;
    }

    public int getLiked() {
        return liked;
    }

    public int getPosition() {
        return position;
    }
}
