/*
 * Holds one int count fixed at construction; any value, negative included, is kept as given.
 */
package com.dormenix.kgparent.event;

/**
 * description: 班级动态数量改变
 */

public class ClassDymicCounterChangeEvent {
    private int count;

    public ClassDymicCounterChangeEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
