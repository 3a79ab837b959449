/*
 * Mutable pair of a reload flag and a step count; with only the default constructor they start as
 * false and 0 until set.
 */
package com.dormenix.kgparent.event;

/**
 * description: 关闭页面
 */

public class ClosePageEvent {
    private boolean reload;
    private int step;

    public boolean isReload() {
        return reload;
    }

    public void setReload(boolean reload) {
        this.reload = reload;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
