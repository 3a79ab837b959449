/*
 * Holds one age value as a string, stored and returned unchanged.
 */
package com.dormenix.kgparent.bean;

public class GrowAgeInfo {

    private String age;

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
