/*
 * Carries one hasXiuxiu flag, fixed at construction and read through its getter.
 */
package com.dormenix.kgparent.event;

/**
 * description: 秀秀开关发生变化
 */

public class XiuxiuSwitchChangeEvent {
    private boolean hasXiuxiu;

    public XiuxiuSwitchChangeEvent(boolean hasXiuxiu) {
        this.hasXiuxiu = hasXiuxiu;
    }

    public boolean isHasXiuxiu() {
        return hasXiuxiu;
    }
}
