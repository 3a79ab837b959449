/*
 * Holds one reply count, fixed at construction and returned unchanged by its getter.
 */
package com.dormenix.kgparent.event;

/**
 * description: 回复数量变化
 */

public class ReplyCountEvent {
    private int count;

    public ReplyCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
