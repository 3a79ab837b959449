/*
 * Carries one class-name string, assigned only in the constructor and returned unchanged, null
 * included, by the getter.
 */
package com.dormenix.kgparent.event;

/**
 * description: 班级名称改变
 */

public class ClassNameChangeEvent {
    private String className;

    public ClassNameChangeEvent(String className){
        this.className = className;
    }
    public String getClassName() {
        return className;
    }
}
