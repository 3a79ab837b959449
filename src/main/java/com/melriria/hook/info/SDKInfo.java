/*
 * Static state shared by Init, the record builders and the sender thread, for the whole process.
 */
package com.melriria.hook.info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SDKInfo {

    /**
     * Epoch milliseconds of the newest record; the sender's wait is measured from it.
     */
    public static long timestamp;
    public static String app_id;
    public static Boolean sendDataStatus = true;
    public static Boolean initStatus = false;
    public static String app_version = "";
    public static String phone_type = "";
    public static String biz_id;
    public static String os_type = "";
    public static String biz_uuid = "";
    public static String imei = "";
    public static String userId = "";

    /**
     * JSON records queued by callers and drained by the sender loop.
     */
    public static ConcurrentLinkedQueue<String> data = new ConcurrentLinkedQueue<String>();
    /**
     * One map reused for every record, so each record carries the latest value of every key.
     */
    public static Map<String, String> map = new HashMap<String, String>();
    public static Map<String,String> initInfo = new HashMap<>();
    /**
     * Records taken from the queue and kept until a post succeeds.
     */
    public static List<String> listData = new ArrayList<String>();

}
