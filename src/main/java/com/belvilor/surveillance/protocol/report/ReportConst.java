package com.belvilor.surveillance.protocol.report;

/**
 * <p/>
 * 业务上报相关的常量定义；
 * <p/>
 */
public interface ReportConst {

    /** 静态单事件使用场景 **/
    int ACTION_TYPE_ONCE = 0;
    /** 动态事件（通常指长时间）使用场景-开始 **/
    int ACTION_TYPE_BEGIN = 1;
    /** 动态事件（通常指长时间）使用场景-结束 **/
    int ACTION_TYPE_END = 2;

    /** 操作结果-成功 **/
    int ACTION_SUCCESS = 0;
    /** 操作结果-失败 **/
    int ACTION_FAILURE = 1;


    /** 业务代码：用户登录 **/
    int USAGE_LOGIN = 1001;
    /** 业务代码：用户登出 **/
    int USAGE_LOGOUT = 1002;
    /** 业务代码：用户心跳 **/
    int USAGE_HEARTBEAT = 1003;

    /** 业务代码：摄像机预览 **/
    int USAGE_CAM_LIVE_PLAY = 2001;
    /** 业务代码：语音对讲 **/
    int USAGE_AUDIO_SPEAK = 2002;
    /** 业务代码：语音广播 **/
    int USAGE_AUDIO_BROADCAST = 2003;

    /** 业务代码：平台录像回放 **/
    int USAGE_PLAT_RECORD_PLAY = 3001;
    /** 业务代码：平台录像下载 **/
    int USAGE_PLAT_RECORD_DOWNLOAD = 3002;
    /** 业务代码：监控点录像回放 **/
    int USAGE_PU_RECORD_PLAY = 3003;
    /** 业务代码：监控点录像下载 **/
    int USAGE_PU_RECORD_DOWNLOAD = 3004;

    /** 业务代码：本地抓拍 **/
    int USAGE_LOCAL_SNAP = 4001;
    /** 业务代码：监控点抓拍 **/
    int USAGE_PU_SNAP = 4002;

    /** 业务代码：云台控制 **/
    int USAGE_PTZ_CONTROL = 5001;
    /** 业务代码：巡航控制 **/
    int USAGE_CRUISE_CONTROL = 5002;

    /** 业务代码：布防查询 **/
    int USAGE_ALARM_QUERY = 6001;


}
