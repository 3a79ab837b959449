/*
 * Carries a single birthday string, set only by the constructor and exposed through one getter.
 */
package com.dormenix.kgparent.event;

/**
 * description: 生日改变
 */

public class BirthDayChangeEvent {
    private String birthDay;

    public BirthDayChangeEvent(String birthDay){
        this.birthDay = birthDay;
    }
    public String getBirthDay() {
        return birthDay;
    }
}
