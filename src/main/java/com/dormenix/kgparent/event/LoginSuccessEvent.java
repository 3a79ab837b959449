/*
 * Event posted on the EventBus when a login completes or the current child changes. It carries a
 * snapshot of the user and of the selected student. The poster fills it through the setters before
 * posting, so any field left unset reaches subscribers as null or 0. BabyManagerDialog builds one
 * in this way when a different child is picked.
 */
package com.dormenix.kgparent.event;

/**
 * description: 登录成功 / 当前孩子信息变化
 */

public class LoginSuccessEvent {
    private String classId;
    private String className;
    private String schoolName;
    private String studentId;
    private String studentName;
    private String studentPhoto;
    private String userHeadImg;
    private String userId;
    /**
     * Age and birth date are held as the strings stored for the student; nothing here parses them.
     */
    private String studentAge;
    private String studentBirth;
    /**
     * An int code copied from the student record; an unset event also carries 0, so a subscriber
     * cannot tell an unset sex from the code 0.
     */
    private int studentSex;
    /**
     * The number of children on the account, copied in by the poster; it is 0 when the poster did
     * not set it.
     */
    private int childCount;
    /**
     * 是否重新检查秀秀开关（决定首页4个还是5个tab）
     */
    private boolean checkXiuSwitch = true;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentPhoto() {
        return studentPhoto;
    }

    public void setStudentPhoto(String studentPhoto) {
        this.studentPhoto = studentPhoto;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStudentAge() {
        return studentAge;
    }

    public void setStudentAge(String studentAge) {
        this.studentAge = studentAge;
    }

    public String getStudentBirth() {
        return studentBirth;
    }

    public void setStudentBirth(String studentBirth) {
        this.studentBirth = studentBirth;
    }

    public int getStudentSex() {
        return studentSex;
    }

    public void setStudentSex(int studentSex) {
        this.studentSex = studentSex;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    /**
     * With no setter, every event built through this class carries the initializer's true.
     */
    public boolean isCheckXiuSwitch() {
        return checkXiuSwitch;
    }
}
