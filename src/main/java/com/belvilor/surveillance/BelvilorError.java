/*
 * Error codes shared across the app, as int constants on an interface, so every field is
 * implicitly public, static and final. SUCCESS and FAIL are the generic results; the other values
 * fall into separate numeric ranges (a 1000xx range, a 1020xx API range, a 2000xx range, a 31000xx
 * range, plus 401). Each constant has its own value, so a code received at runtime maps back to
 * one name.
 */
package com.belvilor.surveillance;

public interface BelvilorError {
    int SUCCESS = 0;

    int FAIL = -1;

    /**
     * Sits one below the first 1000xx code, ACS_UNKNOW_ERROR = 100001, which is API_ERROR_BASE +
     * 1.
     */
    int API_ERROR_BASE = 100000;
    int API_CALL_FAIL = 102003;

    int ACS_UNKNOW_ERROR = 100001;
    int ACS_DB_ERROR = 100002;
    int ACS_NETWORK_ERROR = 100003;
    int ACS_RPC_ERROR = 100004;
    int ACS_PROTOCOL_PARSE_ERROR = 100005;
    int ACS_PARAM_ERROR = 100006;
    int ACS_TIMEOUT_ERROR = 100007;
    int ACS_UNSUPPORT_MSG_TYPE_ERROR = 100008;

    int ACS_USER_LOCKED_ERROR = 200003;
    int ACS_USER_LOGINNAME_EXPIRED_ERROR = 200004;
    int ACS_USER_EXCEED_SESSION_MAXNUM_ERROR = 200005;

    int ERROR_PERMISSION = 3100003;
    int USER_NO_LIVE_RIGHT = 100013;
    int USER_NO_CU_RECORD_RIGHT = 100016;
    int CLIENT_NOT_ACTIVE = 100018;
    int CLIENT_IS_STOPPED = 100019;
    int CLIENT_DELETE = 100020;
    int USER_NOT_EXIST = 100021;
    /**
     * Same number as the standard HTTP 401 Unauthorized status, unlike the other codes here.
     */
    int HTTP_UNAUTHORIESD = 401;

    int PARAMETER_ERROR = 100009;

    //api错误码
    int API_PARAM_ILLEGAL = 102001;
    int API_STATE_ILLEGAL = 102002;
    int ERROR_CAMERA_OFFLINE = 3100006;
    int ERROR_PARSE_FAIL = 3100007;
    int ERROR_CAMERA_STOPPED = 3100018;
    int ERROR_CAMERA_NOT_EXIST = 3100017;


    int ACS_USERNAME_OR_PASSWORD_ERROR = 200001;
    int ACS_CLIENT_UNACTIVATED_ERROR = 200011;
    int ACS_USER_STOPPED_ERROR = 200002;
    int ACS_CLIENT_STOPPED_ERROR = 200012;
    int ACS_CLIENT_DELETED_ERROR = 200013;

    int ACS_NO_LIVE_RIGHT_ERROR = 200006;
    int ACS_NO_PTZ_RIGHT_ERROR = 200007;
    int ACS_NO_PU_RECORD_RIGHT_ERROR = 200008;
    int ACS_NO_PLAT_RECORD_RIGHT_ERROR = 200009;
    int ACS_NO_QUERY_ALARM_RIGHT_ERROR = 200010;

    int ACS_DEVICE_OFFLINE_ERROR = 200014;
    int ACS_DEVICE_DELETED_ERROR = 200015;
    int ACS_DEVICE_STOPPED_ERROR = 200016;

    int ACS_PTZ_LOCKED_BY_OTHERS_ERROR = 200017;
    int ACS_PTZ_LOCKED_BYSELF_ERROR = 200018;
    int ACS_PTZ_UNLOCKED_ERROR = 200019;
    int ACS_PTZ_OPERATE_ERROR = 200020;
    int ACS_PTZ_CMD_UNSUPPORT_ERROR = 200021;
    int ACS_URL_INVALID_ERROR = 200022;
    int ACS_MODE_TRACK_INDEX_NOT_EXIST_ERROR = 200023;
    int ACS_CRUISE_TRACK_NOT_EXIST_ERROR = 200024;
    int ACS_SET_CRUISE_TRACK_ERROR = 200025;
    int ACS_GET_CRUISE_TRACK_ERROR = 200026;
    int ACS_CRUISE_TRACK_NUMBER_ERROR = 200027;
    int ACS_CRUISE_TRACK_EXCEED_MAXNUM_ERROR = 200028;

}
