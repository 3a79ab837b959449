/*
 * Mutable flag set for a push notice: three booleans marking the kinds it covers and one count.
 * The flags are independent, so several may be true at once, and with only the default constructor
 * all start false and the count at 0.
 */
package com.dormenix.kgparent.event;

/**
 * description: 推送通知事件
 */

public class NotiEvent {
    /**
     * 消息类型
     * 班级通知
     */
    private boolean classNoti;
    /**
     * 班级动态
     */
    private boolean classDymic;

    /**
     *班级动态消息条数
     */
    private int classDymicCount;

    /**
     * 亲子
     */
    private boolean qinZi;

    public boolean isClassNoti() {
        return classNoti;
    }

    public void setClassNoti(boolean classNoti) {
        this.classNoti = classNoti;
    }

    public boolean isClassDymic() {
        return classDymic;
    }

    public void setClassDymic(boolean classDymic) {
        this.classDymic = classDymic;
    }

    public int getClassDymicCount() {
        return classDymicCount;
    }

    public void setClassDymicCount(int classDymicCount) {
        this.classDymicCount = classDymicCount;
    }

    public boolean isQinZi() {
        return qinZi;
    }

    public void setQinZi(boolean qinZi) {
        this.qinZi = qinZi;
    }
}
