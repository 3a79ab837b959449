/*
 * Models the user answer: ResData holds one Parent and a list of Student entries, all Serializable
 * along with the Parent's Photo. Student overrides equals and hashCode on id alone, so lookups
 * such as indexOf and hash-based collections find a stored child from any object carrying the same
 * id. HomeInfo tasks reuse Student, so the same identity rule applies there.
 */
package com.dormenix.kgparent.bean;

import java.io.Serializable;
import java.util.List;
import android.text.TextUtils;

public class UserInfo extends ResBaseInfo {

    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    public static class ResData {

        /**
         * Null until set; because Student equality is by id, contains and indexOf on this list
         * match on id even when other fields differ.
         */
        private List<Student> students;
        /**
         * Null until set; reaching the photo link takes getParent().getPhoto().getPhotoUrl(), with
         * each step possibly null.
         */
        private Parent parent;

        public List<Student> getStudents() {
            return students;
        }

        public void setStudents(List<Student> students) {
            this.students = students;
        }

        public Parent getParent() {
            return parent;
        }

        public void setParent(Parent parent) {
            this.parent = parent;
        }
    }

    /**
     * sex: 0 = boy. The app finds a child in its stored list by id (indexOf).
     */
    public static class Student implements Serializable {

        /**
         * The only field used by equals and hashCode; changing it after a student is stored in a
         * hash-based set or map leaves the entry in the wrong bucket.
         */
        private String id;
        private String name;
        private String classId;
        private String className;
        private String schoolId;
        private String schoolName;
        private String photoUrl;
        /**
         * age and birthday are separate strings; nothing here derives one from the other or keeps
         * them in agreement.
         */
        private String age;
        private String birthday;
        private String address;
        private String entranceDate;
        private String identityCard;
        /**
         * The int fields read 0 when never set, so an unset sex reads as boy by the rule above.
         */
        private int sex;
        private int relationType;
        /**
         * Reads 0 like the other ints; nothing here checks that only one student has it set.
         */
        private int isMain;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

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

        public String getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getEntranceDate() {
            return entranceDate;
        }

        public void setEntranceDate(String entranceDate) {
            this.entranceDate = entranceDate;
        }

        public String getIdentityCard() {
            return identityCard;
        }

        public void setIdentityCard(String identityCard) {
            this.identityCard = identityCard;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getRelationType() {
            return relationType;
        }

        public void setRelationType(int relationType) {
            this.relationType = relationType;
        }

        public int getIsMain() {
            return isMain;
        }

        public void setIsMain(int isMain) {
            this.isMain = isMain;
        }

        /**
         * Identity is the id alone (lists look entries up by id).
         */
        @Override
        public boolean equals(Object obj) {
            // instanceof is false for null, so equals(null) returns false without touching id.
            if (obj instanceof Student) {
                // TextUtils.equals treats two null ids as equal, so two students both lacking an
                // id compare equal; names and other fields never matter. Example: two students
                // with the same id text but different names give true.
                return TextUtils.equals(((Student) obj).getId(), id);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // A null id hashes to 0, matching equals, which treats two null ids as equal; equal
            // non-null ids give the same String hash.
            return id == null ? 0 : id.hashCode();
        }
    }

    /**
     * Parent data with a nested Photo; unlike Student it keeps the default identity equals, so two
     * Parent objects with the same id are still different.
     */
    public static class Parent implements Serializable {

        private String id;
        private String name;
        private String nickName;
        /**
         * A separate string from photo.photoUrl; nothing here keeps the two picture references in
         * step.
         */
        private String headImage;
        private String phoneNumber;
        private Photo photo;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getHeadImage() {
            return headImage;
        }

        public void setHeadImage(String headImage) {
            this.headImage = headImage;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public Photo getPhoto() {
            return photo;
        }

        public void setPhoto(Photo photo) {
            this.photo = photo;
        }

        /**
         * Must stay Serializable because Parent is Serializable and holds it; a non-serializable
         * field here would make serializing a Parent fail.
         */
        public static class Photo implements Serializable {

            private String photoUrl;

            public String getPhotoUrl() {
                return photoUrl;
            }

            public void setPhotoUrl(String photoUrl) {
                this.photoUrl = photoUrl;
            }
        }
    }
}
