/*
 * Carries a child's photo URL, age text and int sex code together; all three are fixed by the
 * constructor and only read afterwards.
 */
package com.dormenix.kgparent.event;

/**
 * description: 小孩信息发生变化
 */

public class ChildChangeEvent {
    private String photoUrl;
    private String age;
    private int sex;

    public ChildChangeEvent(String photoUrl, String age, int sex) {
        this.photoUrl = photoUrl;
        this.age = age;
        this.sex = sex;
    }

    public int getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
