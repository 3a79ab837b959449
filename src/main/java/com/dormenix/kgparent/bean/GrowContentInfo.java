/*
 * Holds one piece of content text as a string, stored and returned without checks.
 */
package com.dormenix.kgparent.bean;

public class GrowContentInfo {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
