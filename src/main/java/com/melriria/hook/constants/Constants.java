/*
 * Fixed settings shared by the hook: two collector endpoints built from the hook.collector.url
 * system property, the sender's batch thresholds, and string defaults.
 */
package com.melriria.hook.constants;

public class Constants {
    public static final String SDK_VERSION = "1.1";
    // collector address: system property hook.collector.url (runs and tests point it at the stand-in)
    public static final String SDK_URL = System.getProperty("hook.collector.url", "https://logcollector.example:18100") + "/logForWard/appLog/insert";
    public static final String SDK_URL_INIT = System.getProperty("hook.collector.url", "https://logcollector.example:18100") + "/logForWard/appLog/init";
    public static final String START = "start";
    /**
     * The sender flushes only when more than this many records are queued, so at four.
     */
    public static final Integer SEND_COUNT = 3;
    /**
     * Milliseconds: the sender also flushes once the newest record is over 30 s old.
     */
    public static final Integer SEND_MAX_TIME = 30000;
    public static final String NULL = "null";
    public static final String CHARSET = "UTF-8";
    public static final String EMPTY = "";
}
