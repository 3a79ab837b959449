/*
 * Collects the relative request paths as string constants, grouped by the service segment that
 * starts each path, so request classes name their endpoints through one shared interface.
 * Interface fields are implicitly public, static and final, so these are compile-time constants.
 */
package com.belvilor.surveillance.protocol;

/**
 * 协议地址定义
 */
public interface AcProtocol {

    // 事件服务
    String API_ALARM_CHECK = "/ecs/v1/api/alarm/check";
    String API_ALARM_CONFIG_GET = "/ecs/v1/api/alarm/config/get";
    String API_ALARM_CONFIG_SET = "/ecs/v1/api/alarm/config/set";
    String API_ALARM_CONFIRM = "/ecs/v1/api/alarm/confirm";
    String API_ALARM_LIST = "/ecs/v1/api/alarm/list";
    String API_ALARM_LIST_EX = "/ecs/v1/api/alarm/list/ex";
    String API_ALARM_RECENT = "/ecs/v1/api/alarm/recent";
    String API_ALARM_SNAP = "/ecs/v1/api/alarm/snap/get";
    String API_ALARM_STATISTICS = "/ecs/v1/api/alarm/statistics";


    // 用户服务
    String API_DEV_RIGHT_GET = "/uas/v1/api/dev/right/get";
    String API_PASSWD_MOD = "/uas/v1/api/user/passwd/mod";
    String API_USAGE_REPORT = "/uas/v1/api/report/usage";
    String API_USER_HEARTBEAT = "/uas/v1/api/user/heartbeat";
    String API_USER_LOGIN = "/uas/v1/api/user/login";
    String API_USER_LOGOUT = "/uas/v1/api/user/logout";
    String API_USER_MOD = "/uas/v1/api/user/mod";
    String API_USER_PASSWD_RESET = "/uas/v1/api/user/passwd/reset";
    String API_USER_PHONE_MOD = "/uas/v1/api/user/phone/mod";
    String API_VERSION_CHECK = "/uas/v1/api/version/check";

    // 消息
    String API_MESSAGE_VERIFY_SEND = "/uas/v1/api/message/verify/send";
    String API_MESSAGE_SEND_JUDGE = "/uas/v1/api/message/send/judge";

    // 统计上报
    String API_STAT_REPORT = "/uas/v1/api/stat/report";

    // 收藏
    String API_FAVORITE_ADD = "/uas/v1/api/favorite/add";
    String API_FAVORITE_DEL = "/uas/v1/api/favorite/del";
    String API_FAVORITE_GET = "/uas/v1/api/favorite/get";
    String API_FAVORITE_LIST = "/uas/v1/api/favorite/list";
    String API_FAVORITE_COLLECT = "/uas/v1/api/favorite/collect";
    /**
     * Despite its name and its place in the favorite group, this value is the resource
     * upload-token path, not a favorite path.
     */
    String API_FAVORITE_TEST = "/uas/v1/api/resource/uploadtoken";

// 摄像机相关服务
    String API_DEV_LIST = "/uas/v1/api/dev/list";

    // hvs摄像机列表获取
    String API_HVS_DEV_LIST = "/hvs/v1/api/dev/list";


// snap服务
    String API_SNAP_LIST = "/uas/v1/api/snap/list";

// dcs服务
    String API_DEV_DETAIL = "/dcs/v1/api/dev/detail";
    /**
     * This snapshot path is under /uas, although it is grouped with the /dcs entries.
     */
    String API_DEV_SNAP = "/uas/v1/api/dev/snap";
    String API_PTZ_CTRL = "/dcs/v1/api/ptz/control";
    String API_PTZ_POS = "/dcs/v1/api/ptz/pos/get";

// mss服务
    String API_CAM_LIVE = "/mss/v1/api/media/live";
    String API_RECORD_LIST = "/mss/v1/api/record/list";
    String API_RECORD_URL = "/mss/v1/api/record/url";

    // 手机直播
    String API_PHONE_LIVE = "/uas/v1/api/media/phone/live/start";
    /**
     * These phone live paths share the /uas/v1/api/media/phone/live prefix and differ only in
     * their last segment.
     */
    String API_PHONE_LIVE_LIST = "/uas/v1/api/media/phone/live/list";
    String API_PHONE_LIVE_STOP = "/uas/v1/api/media/phone/live/stop";
    String API_PHONE_LIVE_RESTART = "/uas/v1/api/media/phone/live/restart";
    String API_PHONE_LIVE_DETAIL = "/uas/v1/api/media/phone/live/detail";

    /**
     * The only constant in the interface that is an int rather than a path.
     */
    int CU_TYPE_ANDROID = 3;

}
