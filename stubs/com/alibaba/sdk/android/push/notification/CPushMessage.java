/*
 * Stand-in for the Aliyun push SDK's custom-message object: what AliyunMessageIntentService hands to
 * onMessage (built from the Intent's "content" extra).
 */
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {

    private final String content;

    public CPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
