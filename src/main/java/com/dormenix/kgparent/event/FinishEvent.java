/*
 * Wraps one flag; the no-argument constructor leaves it false, the other sets it explicitly.
 */
package com.dormenix.kgparent.event;

/**
 * description: 结束页面
 */

public class FinishEvent {
    private boolean finishSubActivity;

    public FinishEvent(boolean finishSubActivity) {
        this.finishSubActivity = finishSubActivity;
    }
    public FinishEvent() {
    }

    public boolean isFinishSubActivity() {
        return finishSubActivity;
    }
}
