/*
 * Turns each public call into one JSON request posted through an HttpJsonHandler and reports the
 * outcome to an ApiCallback as (success, ret, payload), where success means ret == 0. Callers
 * first run one of the init overloads, which configures the shared HttpService and JsonService.
 * They then call updateUserAuth or updateAppAuth, because most request methods go through
 * checkSdkState and fail until httpService reports authorization. Each request method registers
 * its handler in httpRequesterPool under an ID from pushRequester, returns that ID, and removes
 * the entry again when the response arrives; a caller can also pass the ID to cancelRequester
 * earlier. Failures raised before a request is posted are logged and mapped by handleException to
 * an SDK error code, which is delivered later on the main thread.
 */
package com.belvilor.surveillance;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belvilor.app.context.ContextHolder;
import com.belvilor.app.utils.LogN;
import com.belvilor.base.http.HttpConfig;
import com.belvilor.base.http.HttpService;
import com.belvilor.base.json.BaseRequest;
import com.belvilor.base.json.BaseResponse;
import com.belvilor.base.json.HttpJsonHandler;
import com.belvilor.base.json.JsonService;
import com.belvilor.base.utils.StringUtil;
import com.belvilor.surveillance.base.PageInfo;
import com.belvilor.surveillance.protocol.AcErrorManager;
import com.belvilor.surveillance.protocol.AcParseHandler;
import com.belvilor.surveillance.protocol.AcProtocol;
import com.belvilor.surveillance.protocol.alarm.AlarmCheckRequest;
import com.belvilor.surveillance.protocol.alarm.AlarmConfirmRequest;
import com.belvilor.surveillance.protocol.alarm.AlarmListRequest;
import com.belvilor.surveillance.protocol.alarm.AlarmListResponse;
import com.belvilor.surveillance.protocol.alarm.AlarmSearch;
import com.belvilor.surveillance.protocol.alarm.AlarmStatisticsRequest;
import com.belvilor.surveillance.protocol.alarm.AlarmStatisticsResponse;
import com.belvilor.surveillance.protocol.alarm.snap.AlarmSnapRequest;
import com.belvilor.surveillance.protocol.alarm.snap.AlarmSnapResponse;
import com.belvilor.surveillance.protocol.dev.CameraInfo;
import com.belvilor.surveillance.protocol.dev.CollectCamListRequest;
import com.belvilor.surveillance.protocol.dev.CollectCamListResponse;
import com.belvilor.surveillance.protocol.dev.CollectCamRequest;
import com.belvilor.surveillance.protocol.dev.DevInfo;
import com.belvilor.surveillance.protocol.dev.DeviceListRequest;
import com.belvilor.surveillance.protocol.dev.DeviceListResponse;
import com.belvilor.surveillance.protocol.dev.FavoriteAddRequest;
import com.belvilor.surveillance.protocol.dev.FavoriteAddResponse;
import com.belvilor.surveillance.protocol.dev.FavoriteDelRequest;
import com.belvilor.surveillance.protocol.dev.FavoriteListResponse;
import com.belvilor.surveillance.protocol.dev.ReportInfo;
import com.belvilor.surveillance.protocol.dev.StatReportRequest;
import com.belvilor.surveillance.protocol.dev.rightget.DevRightGetRequest;
import com.belvilor.surveillance.protocol.dev.rightget.DevRightGetResponse;
import com.belvilor.surveillance.protocol.dev.snap.DevSnapReqBean;
import com.belvilor.surveillance.protocol.dev.snap.DevSnapRequest;
import com.belvilor.surveillance.protocol.dev.snaplist.SnapListReqBean;
import com.belvilor.surveillance.protocol.dev.snaplist.SnapListRequest;
import com.belvilor.surveillance.protocol.dev.snaplist.SnapListResponse;
import com.belvilor.surveillance.protocol.live.CameraLiveRequest;
import com.belvilor.surveillance.protocol.live.CameraLiveResponse;
import com.belvilor.surveillance.protocol.live.PhoneLiveBean;
import com.belvilor.surveillance.protocol.live.PhoneLiveDetailRequest;
import com.belvilor.surveillance.protocol.live.PhoneLiveDetailResponse;
import com.belvilor.surveillance.protocol.live.PhoneLiveListRequest;
import com.belvilor.surveillance.protocol.live.PhoneLiveListResponse;
import com.belvilor.surveillance.protocol.live.PhoneLiveRequest;
import com.belvilor.surveillance.protocol.live.PhoneLiveResponse;
import com.belvilor.surveillance.protocol.live.PhoneLiveStopRequest;
import com.belvilor.surveillance.protocol.ptz.PtzControlRequest;
import com.belvilor.surveillance.protocol.ptz.PtzPositionRequest;
import com.belvilor.surveillance.protocol.ptz.PtzPositionResponse;
import com.belvilor.surveillance.protocol.record.RecordInfo;
import com.belvilor.surveillance.protocol.record.RecordListRequest;
import com.belvilor.surveillance.protocol.record.RecordListResponse;
import com.belvilor.surveillance.protocol.record.RecordUrlRequest;
import com.belvilor.surveillance.protocol.record.RecordUrlResponse;
import com.belvilor.surveillance.protocol.record.SearchInfo;
import com.belvilor.surveillance.protocol.report.UsageInfo;
import com.belvilor.surveillance.protocol.report.UsageReportRequest;
import com.belvilor.surveillance.protocol.sms.MessageSendJudgeRequest;
import com.belvilor.surveillance.protocol.sms.MessageSendJudgeResponse;
import com.belvilor.surveillance.protocol.sms.MessageVerifySendRequest;
import com.belvilor.surveillance.protocol.sms.MessageVerifySendResponse;
import com.belvilor.surveillance.protocol.sms.UserPasswdResetRequest;
import com.belvilor.surveillance.protocol.sms.UserPasswdResetResponse;
import com.belvilor.surveillance.protocol.sms.UserPhoneModRequest;
import com.belvilor.surveillance.protocol.sms.UserPhoneModResponse;
import com.belvilor.surveillance.protocol.user.HeartBeatRequest;
import com.belvilor.surveillance.protocol.user.UserAliasRequest;
import com.belvilor.surveillance.protocol.user.UserChangePasswordRequest;
import com.belvilor.surveillance.protocol.user.UserInRequest;
import com.belvilor.surveillance.protocol.user.UserInfoBean;
import com.belvilor.surveillance.protocol.user.UserInfoResponse;
import com.belvilor.surveillance.protocol.user.UserOutRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HttpsURLConnection;

/**
 * SDK接口入口
 */
public class BelvilorSdk implements AcProtocol, BelvilorError {

    /**
     * Set only at the very end of init(Context, String), after both services are configured.
     * checkSdkInit and the two auth-update methods reject calls with IllegalStateException while
     * it is false. Nothing here resets it, so a second init call reconfigures the services while
     * the flag simply stays true.
     */
    private boolean isInit = false;

    /**
     * Bound to the main looper, so handleException delivers its failure callbacks on the UI
     * thread, and only after the calling method has returned, never from inside the call. The
     * request methods declare local variables that are also named handler; these shadow this
     * field, and only handleException reaches the field itself.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * One parser instance is handed to JsonService during init and kept here so the auth methods
     * can change its app ID later: updateUserAuth clears it and updateAppAuth sets it to the
     * appId.
     */
    private AcParseHandler parseHandler = new AcParseHandler();

    /**
     * Maps request IDs to their in-flight handlers. pushRequester adds an entry just before each
     * post, and the entry is removed either by the response callback or by an explicit
     * cancelRequester. The concurrent map lets these puts and removes come from different threads
     * without extra locking.
     */
    private Map<String, HttpJsonHandler> httpRequesterPool = new ConcurrentHashMap<>();

    /**
     * Counter appended to every request ID so that IDs stay distinct even when two requests start
     * in the same millisecond; incrementAndGet is atomic, so concurrent callers never draw the
     * same number.
     */
    private final AtomicLong requestSeq = new AtomicLong();

    /**
     * Process-wide HTTP service. init gives it the base URL and TLS settings, the auth methods
     * later replace its credentials, and checkSdkState asks it whether auth has been set.
     */
    private HttpService httpService = HttpService.getInstance();

    /**
     * Process-wide JSON service. init wires it to the shared parseHandler and a new
     * AcErrorManager; nothing else here touches it afterwards.
     */
    private JsonService jsonService = JsonService.getInstance();

    /**
     * Private, so the only instance that exists is the one created inside SingletonHolder.
     */
    private BelvilorSdk() {
    }

    /**
     * 获取对象实例
     */
    public static BelvilorSdk getInstance() {
        // Returns the same instance on every call; the first read of the holder's field triggers
        // that class's initialization.
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and therefore creates the instance,
     * only on first access from getInstance. Class initialization is serialized by the JVM, so
     * concurrent first calls still end up with a single instance and no explicit locking is
     * needed.
     */
    private static class SingletonHolder {
        static final BelvilorSdk instance = new BelvilorSdk();
    }

    /**
     * 初始化sdk
     *
     * @param context: 上下文对象
     */
    public void init(Context context) {
        // The base URL comes from the belvilor.server system property and falls back to a fixed
        // default when the property is unset. Either value then passes through the scheme check in
        // the two-argument overload.
        init(context, System.getProperty("belvilor.server", "http://server.example"));
    }

    /**
     * 初始化sdk
     *
     * @param context:     上下文对象
     * @param baseUrl:     服务器地址
     */
    public void init(Context context, String baseUrl) {
        // The Context is stored in the shared ContextHolder before anything else. If a later step
        // throws, the context stays stored while isInit remains false.
        ContextHolder.INSTANCE.hold(context);

        if (!baseUrl.startsWith("http://") && !baseUrl.startsWith("https://")) {
            baseUrl = "http://" + baseUrl;
        }

        // TLS uses the platform defaults taken from HttpsURLConnection, so https endpoints get the
        // default hostname verifier and socket factory. The URL is the only per-call setting in
        // this config; credentials come later through updateConfig.
        HttpConfig.Builder builder = new HttpConfig.Builder().httpUrl(baseUrl)
                .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .sslSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
        httpService.init(builder.build());

        // Gives the JSON layer the same parseHandler object that the auth methods modify later, so
        // a change made by updateAppAuth or updateUserAuth takes effect for requests sent
        // afterwards without re-running init.
        jsonService.init(parseHandler, new AcErrorManager());

        // Set last, so if any step above throws on a first init, the SDK keeps reporting itself as
        // not initialized and every request method fails with API_STATE_ILLEGAL.
        isInit = true;
    }

    /**
     * 初始化sdk
     *
     * @param context: 上下文对象
     * @param host: 服务器地址
     * @param port: 服务器端口
     */
    public void init(Context context, String host, int port) {
        if (10002 == port) {
            init(context, "https://" + host + ":" + port);
        } else {
            init(context, "http://" + host + ":" + port);
        }
    }

    /**
     * 开启log打印
     */
    public void setDebugMode() {
        // Switches on LogN output, which also makes the exceptions logged in checkReady and
        // handleException visible; nothing in this class turns it off again.
        LogN.setLoggable();
    }

    /**
     * 判断sdk是否已准备好
     */
    public boolean checkReady() {
        // Runs the same checks as the request methods but turns their IllegalStateException into
        // false, after logging it, so callers can test readiness without a callback. A true result
        // means init has finished and httpService reports authorization.
        try {
            checkSdkState();
        } catch (IllegalStateException e) {
            LogN.x(e);
            return false;
        }

        return true;
    }

    /**
     * 更新用户认证信息(用户登录请求成功后才需要调用)
     *
     * @param userName: 用户名
     * @param password: 密码
     */
    public void updateUserAuth(String userName, String password) {
        // Unlike the request methods, this check throws straight to the caller instead of going
        // through a callback, because this method has no callback at all.
        if (!isInit) {
            throw new IllegalStateException("you should init sdk first.");
        }

        // The new config carries only the digest scheme and the credentials. How it combines with
        // the base URL and TLS settings from init is decided inside HttpService.updateConfig.
        HttpConfig.Builder builder = new HttpConfig.Builder()
                .httpDigest(new AcHttpDigest(AcHttpDigest.Type.USER)).userName(userName)
                .password(password);

        httpService.updateConfig(builder.build());
        // User auth clears the app ID held by the shared parser, undoing whatever an earlier
        // updateAppAuth stored there.
        parseHandler.setAppId(null);
    }

    /**
     * 更新应用认证信息
     *
     * @param userName:用户名（appId）
     * @param password:密码（appKey）
     */
    public void updateAppAuth(String userName, String password) {
        if (!isInit) {
            throw new IllegalStateException("you should init sdk first.");
        }

        // Same as updateUserAuth except for the APP digest type, and the userName here is the
        // appId.
        HttpConfig.Builder builder = new HttpConfig.Builder()
                .httpDigest(new AcHttpDigest(AcHttpDigest.Type.APP)).userName(userName)
                .password(password);

        httpService.updateConfig(builder.build());
        // App auth stores the appId in the shared parser. Whichever auth method ran last decides
        // whether the parser holds an app ID.
        parseHandler.setAppId(userName);
    }

    /**
     * 用户登录
     *
     * @param phone:    手机号
     * @param callback: 回调接口
     * @return 请求Id
     */
    public String userLogin(String phone, final ApiCallback<UserInfoBean> callback) {
        // A null callback throws IllegalArgumentException right away instead of being reported,
        // since there would be nothing to report to. The check sits outside the try block, so the
        // exception reaches the caller directly. Most request methods below open with the same
        // check.
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            // Needs both init and auth. If either is missing, the IllegalStateException is caught
            // below and turned into API_STATE_ILLEGAL for the callback.
            checkSdkState();

            UserInRequest request = new UserInRequest(API_USER_LOGIN, phone);

            // A new handler per call, typed with the response class so the JSON layer knows what
            // to parse the reply into.
            HttpJsonHandler<UserInfoResponse> handler = new HttpJsonHandler<>(
                    UserInfoResponse.class);
            // The handler is registered before the post, so the response callback can find it and
            // remove it by requestId.
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<UserInfoResponse>() {

                @Override
                public void onResponse(UserInfoResponse response) {

                    // On success the payload is the bean taken from the reply. On failure it is a
                    // fresh bean whose resultDesc carries retMsg, so even a failed login hands the
                    // callback a non-null bean.
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);

                    UserInfoBean userInfo = new UserInfoBean();
                    if (isSuccess) {
                        userInfo = response.getUserInfo();
                    } else {
                        userInfo.setResultDesc(response.getRetMsg());
                    }

                    // The pool entry is removed before the user callback runs, so code inside the
                    // callback finds no pending entry for this ID.
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, userInfo);
                }
            });
            return requestId;
        } catch (Exception e) {
            // Any exception from the state checks, from building the request or from the post
            // lands here. The caller gets a blank ID, and the callback later receives false with
            // an SDK error code on the main thread.
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 用户注销
     *
     * @param userId:   用户Id
     * @param token:    token
     * @param callback: 回调接口
     * @return 请求Id
     */
    public String userLogout(String userId, String token, final ApiCallback<String> callback) {

        // The callback is optional here, unlike most methods. With null, the request is still sent
        // and its result is dropped, and any failure before the post is only logged.
        try {
            checkSdkState();

            UserOutRequest request = new UserOutRequest(API_USER_LOGOUT, userId, token);

            HttpJsonHandler<BaseResponse> handler = new HttpJsonHandler<>(BaseResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<BaseResponse>() {

                @Override
                public void onResponse(BaseResponse response) {

                    // Removal happens before the null check, so the pool entry is cleared even
                    // when nobody listens for the result.
                    cancelRequester(requestId);

                    if (null != callback) {
                        int ret = response.getRet();
                        boolean isSuccess = (ret == 0);
                        String desc = response.getRetMsg();
                        callback.onResponse(isSuccess, ret, desc);
                    }

                }
            });
            return requestId;
        } catch (Exception e) {
            // With no callback to notify, the exception is logged directly instead of going
            // through handleException.
            if (null != callback) {
                handleException(e, callback);
            } else {
                LogN.x(e);
            }
            return "";
        }
    }

    /**
     * 修改用户密码
     *
     * @param oldPasswd: 用户原密码
     * @param newPasswd: 新密码
     * @param callback:  回调接口
     * @return 请求Id
     */
    public String userChangePassword(String oldPasswd, String newPasswd,
            final ApiCallback<String> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            // Goes through checkSdkState, so auth info must already be set. resetPassword below
            // needs only init.
            UserChangePasswordRequest request = new UserChangePasswordRequest(API_PASSWD_MOD,
                    oldPasswd, newPasswd);

            HttpJsonHandler<BaseResponse> handler = new HttpJsonHandler<>(BaseResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<BaseResponse>() {

                @Override
                public void onResponse(BaseResponse response) {

                    // The payload is retMsg on both success and failure, so the same String slot
                    // carries either the server's success text or its error text.
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    String desc = response.getRetMsg();
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, desc);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 发送随机验证码
     *
     * @param phone: 手机号
     * @param callback: 回调接口
     * @return 请求Id
     */
    public String msgVerifySend(String phone, final ApiCallback<MessageVerifySendResponse> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            // Checks only init, not auth. This call and msgSendJudge, resetPassword and resetPhone
            // can therefore run before updateUserAuth or updateAppAuth has been called.
            checkSdkInit();
            MessageVerifySendRequest request = new MessageVerifySendRequest(API_MESSAGE_VERIFY_SEND);
            // phone is copied into the request as given; no format or empty check happens here.
            request.setPhone(phone);

            HttpJsonHandler<MessageVerifySendResponse> handler = new HttpJsonHandler<>(
                    MessageVerifySendResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<MessageVerifySendResponse>() {

                @Override
                public void onResponse(MessageVerifySendResponse response) {
                    // The whole response object is passed on even on failure, so the caller reads
                    // retMsg or any extra fields from it directly.
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, response);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 消息判断是否需要发送
     *
     * @param  phone: 手机号
     * @param messageCode: 消息类型
     * @param callback: 回调接口
     * @return 请求Id
     */
    public String msgSendJudge(String phone, String messageCode,
            final ApiCallback<MessageSendJudgeResponse> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkInit();
            // messageCode and phone are set as given; no value is checked here, and an invalid
            // pair surfaces only as a non-zero ret from the server.
            MessageSendJudgeRequest request = new MessageSendJudgeRequest(API_MESSAGE_SEND_JUDGE);
            request.setPhone(phone);
            request.setMessageCode(messageCode);

            HttpJsonHandler<MessageSendJudgeResponse> handler = new HttpJsonHandler<>(
                    MessageSendJudgeResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<MessageSendJudgeResponse>() {

                @Override
                public void onResponse(MessageSendJudgeResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, response);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 重置密码
     *
     * @param phone: 手机号
     * @param passWd: 密码
     * @param messageCode: 随机验证码
     * @param callback: 回调接口
     * @return 请求Id
     */
    public String resetPassword(String phone, String passWd, String messageCode,
            final ApiCallback<UserPasswdResetResponse> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkInit();
            // phone, passWd and messageCode go straight into the request constructor without any
            // local checks; any rejection comes back only as ret.
            UserPasswdResetRequest request = new UserPasswdResetRequest(API_USER_PASSWD_RESET, phone,
                    passWd, messageCode);
            HttpJsonHandler<UserPasswdResetResponse> handler = new HttpJsonHandler<>(
                    UserPasswdResetResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request,
                    new HttpJsonHandler.ResponseCallback<UserPasswdResetResponse>() {

                        @Override
                        public void onResponse(UserPasswdResetResponse response) {
                            int ret = response.getRet();
                            boolean isSuccess = (ret == 0);
                            cancelRequester(requestId);
                            callback.onResponse(isSuccess, ret, response);

                        }
                    });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 重置手机
     *
     * @param userId: 用户Id
     * @param phone: 手机号
     * @param callback: 回调接口
     * @return 请求Id
     */
    public String resetPhone(String userId, String phone, final ApiCallback<UserPhoneModResponse> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            // Init-only check as well. userId comes from the caller, because this class stores no
            // user identity of its own.
            checkSdkInit();

            UserPhoneModRequest request = new UserPhoneModRequest(API_USER_PHONE_MOD);
            request.setUserId(userId);
            request.setPhone(phone);

            HttpJsonHandler<UserPhoneModResponse> handler = new HttpJsonHandler<>(
                    UserPhoneModResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<UserPhoneModResponse>() {

                @Override
                public void onResponse(UserPhoneModResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, response);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 设置用户账户别名
     *
     * @param alias:    用户别名
     * @param callback: 回调接口
     * @return 请求Id
     */
    public String setUserAlias(String alias, final ApiCallback<BaseResponse> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            // alias is sent as given, including an empty or null value, since no check is made
            // here.
            UserAliasRequest request = new UserAliasRequest(API_USER_MOD);
            request.setAlias(alias);

            HttpJsonHandler<BaseResponse> handler = new HttpJsonHandler<>(BaseResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<BaseResponse>() {

                @Override
                public void onResponse(BaseResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, response);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 发送心跳信息
     *
     * @param userId:   用户Id
     * @param callback: 回调接口
     * @return 请求Id
     */
    public String sendHeartBeat(String userId, final ApiCallback<String> callback) {

        try {
            checkSdkState();

            // Same optional-callback handling as userLogout. With a null callback the heartbeat is
            // still sent, and its result is discarded once the pool entry is removed.
            HeartBeatRequest request = new HeartBeatRequest(API_USER_HEARTBEAT, userId);

            HttpJsonHandler<BaseResponse> handler = new HttpJsonHandler<>(BaseResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<BaseResponse>() {

                @Override
                public void onResponse(BaseResponse response) {
                    cancelRequester(requestId);

                    if (null != callback) {
                        int ret = response.getRet();
                        boolean isSuccess = (ret == 0);
                        String desc = response.getRetMsg();
                        callback.onResponse(isSuccess, ret, desc);
                    }
                }
            });
            return requestId;
        } catch (Exception e) {
            if (null != callback) {
                handleException(e, callback);
            } else {
                LogN.x(e);
            }
            return "";
        }
    }

    /**
     * 获取摄像机列表
     *
     * @param callback: 回调接口
     * @return 请求Id
     */
    public String getCameraList(final ApiCallback<List<CameraInfo>> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            // No type is set on this request, so it keeps whatever default DeviceListRequest has,
            // unlike getDeviceList, which sets 0 or 1 explicitly.
            DeviceListRequest request = new DeviceListRequest(API_DEV_LIST);

            HttpJsonHandler<DeviceListResponse> handler = new HttpJsonHandler<>(
                    DeviceListResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<DeviceListResponse>() {

                @Override
                public void onResponse(DeviceListResponse response) {

                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);

                    // Starts empty, so a failed call, a null device list and devices without
                    // cameras all yield an empty list rather than null.
                    List<CameraInfo> camList = new ArrayList<>();

                    if (isSuccess) {

                        List<DevInfo> devList = response.getDevList();
                        if (null != devList && !devList.isEmpty()) {

                            // Flattens the cameras of every device in the order the server lists
                            // them. For example, two devices with 2 and 3 cameras give a
                            // five-element list, and a device whose camera list is null or empty
                            // adds nothing.
                            for (DevInfo aDev : devList) {
                                List<CameraInfo> camTempList = aDev.getCameraList();
                                if (null != camTempList && !camTempList.isEmpty()) {
                                    camList.addAll(camTempList);
                                }
                            }
                        }
                    }
                    cancelRequester(requestId);

                    callback.onResponse(isSuccess, ret, camList);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 获取所有设备应答信息，请求参数type为0
     *
     * @param callback: 回调接口
     * @return 请求Id
     */
    public String getDeviceList(final ApiCallback<DeviceListResponse> callback) {
        // Delegates with isExpand false, so type 0 is sent.
        return getDeviceList(false, callback);
    }

    /**
     * 获取所有设备信息,当type含义为0时,请求参数均为“type”:0,仅获取用户所属设备信息;当type含义为1时,请求参数亦为“type”:1,
     * 获取用户所属设备信息以及共享设备信息， 返回信息中endUserId字段标识了用户。
     *
     * @param isExpand: 是否获取用户所属设备信息以及共享设备信息。true：是，false：否。
     * @param callback: 回调接口
     * @return 请求Id
     */
    public String getDeviceList(boolean isExpand, final ApiCallback<DeviceListResponse> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            DeviceListRequest request = new DeviceListRequest(API_DEV_LIST);
            // isExpand true sends type 1 and false sends type 0; per the Javadoc, type 1 also
            // returns shared devices.
            request.setType(isExpand ? 1 : 0);

            HttpJsonHandler<DeviceListResponse> handler = new HttpJsonHandler<>(
                    DeviceListResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<DeviceListResponse>() {

                @Override
                public void onResponse(DeviceListResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    // On failure the payload is null, so the caller has only ret to work with and
                    // never sees retMsg from this method.
                    DeviceListResponse result = !isSuccess ? null : response;
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, result);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 获取hvs设备信息
     *
     * @param callback: 回调接口
     * @return 请求Id
     */
    public String getHvsDeviceList(boolean isExpand, final ApiCallback<DeviceListResponse> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            // Same flow as getDeviceList, including the type mapping and the null payload on
            // failure; only the API constant differs.
            DeviceListRequest request = new DeviceListRequest(API_HVS_DEV_LIST);
            request.setType(isExpand ? 1 : 0);

            HttpJsonHandler<DeviceListResponse> handler = new HttpJsonHandler<>(
                    DeviceListResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<DeviceListResponse>() {

                @Override
                public void onResponse(DeviceListResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    DeviceListResponse result = !isSuccess ? null : response;
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, result);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 请求发布手机直播
     *
     * @param liveTitle: 直播标题
     * @param liveVisible: 可见范围（1：公开，2：私有）
     * @param callback: 响应回调
     * @return 请求Id
     */
    public String startPhoneLive(String liveTitle, int liveVisible,
            final ApiCallback<PhoneLiveResponse> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            // These argument checks sit inside the try, so unlike the callback check they reach
            // the caller through the callback as API_PARAM_ILLEGAL. They run after checkSdkState,
            // so missing auth is reported first even when the arguments are also bad. An empty
            // title, or a visibility other than the two PhoneLiveRequest constants, is rejected.
            if (StringUtil.isEmpty(liveTitle)) {
                throw new IllegalArgumentException("liveTitle is empty.");
            }
            if (liveVisible != PhoneLiveRequest.VISIBLE_RANGE_INNER
                    && liveVisible != PhoneLiveRequest.VISIBLE_RANGE_GLOBAL) {
                throw new IllegalArgumentException("liveVisible is illegal.");
            }

            PhoneLiveRequest request = new PhoneLiveRequest(API_PHONE_LIVE);
            request.setLiveTitle(liveTitle);
            request.setLiveVisible(liveVisible);

            HttpJsonHandler<PhoneLiveResponse> handler = new HttpJsonHandler<>(
                    PhoneLiveResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<PhoneLiveResponse>() {

                @Override
                public void onResponse(PhoneLiveResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, response);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 请求重启手机直播
     *
     * @param liveId: 直播Id
     * @param callback: 响应回调
     * @return 请求Id
     */
    public String restartPhoneLive(String liveId, final ApiCallback<PhoneLiveResponse> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            if (StringUtil.isEmpty(liveId)) {
                throw new IllegalArgumentException("liveId is empty.");
            }

            // Reuses the detail request type with the restart API constant, and parses the reply
            // as PhoneLiveResponse, the same type that startPhoneLive receives.
            PhoneLiveDetailRequest request = new PhoneLiveDetailRequest(API_PHONE_LIVE_RESTART);
            request.setLiveId(liveId);

            HttpJsonHandler<PhoneLiveResponse> handler = new HttpJsonHandler<>(
                    PhoneLiveResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<PhoneLiveResponse>() {

                @Override
                public void onResponse(PhoneLiveResponse phoneLiveDetailResponse) {
                    int ret = phoneLiveDetailResponse.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, phoneLiveDetailResponse);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 请求手机直播详情
     *
     * @param liveId: 手机直播唯一Id
     * @param callback: 响应回调
     * @return 请求Id
     */
    public String queryPhoneLiveDetail(String liveId,
            final ApiCallback<PhoneLiveDetailResponse> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            // An empty liveId is reported through the callback as API_PARAM_ILLEGAL, not thrown to
            // the caller.
            if (StringUtil.isEmpty(liveId)) {
                throw new IllegalArgumentException("liveId is empty.");
            }

            PhoneLiveDetailRequest request = new PhoneLiveDetailRequest(API_PHONE_LIVE_DETAIL);
            request.setLiveId(liveId);

            HttpJsonHandler<PhoneLiveDetailResponse> handler = new HttpJsonHandler<>(
                    PhoneLiveDetailResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<PhoneLiveDetailResponse>() {

                @Override
                public void onResponse(PhoneLiveDetailResponse phoneLiveDetailResponse) {
                    int ret = phoneLiveDetailResponse.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, phoneLiveDetailResponse);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 手机直播停止直播
     *
     * @param liveId: 手机直播唯一Id
     * @param callback: 响应回调
     * @return 请求Id
     */
    public String stopPhoneLive(String liveId, final ApiCallback<Void> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            if (StringUtil.isEmpty(liveId)) {
                throw new IllegalArgumentException("liveId is empty.");
            }

            // The reply is parsed only as a BaseResponse, since nothing beyond ret is used.
            PhoneLiveStopRequest request = new PhoneLiveStopRequest(API_PHONE_LIVE_STOP);
            request.setLiveId(liveId);

            HttpJsonHandler<BaseResponse> handler = new HttpJsonHandler<>(BaseResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<BaseResponse>() {

                @Override
                public void onResponse(BaseResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    // Only success and ret are reported; the payload is the literal null.
                    callback.onResponse(isSuccess, ret, null);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 请求手机直播列表
     *
     * @param pageNum: 分页码
     * @param pageSize: 每页数据大小
     * @param callback: 响应回调
     * @return 请求Id
     */
    public String queryPhoneLiveList(int pageNum, int pageSize,
            final ApiCallback<List<PhoneLiveBean>> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            // pageNum must be at least START_OF_INDEX and pageSize must lie between 1 and
            // MAX_PAGE_SIZE inclusive. For example, a pageSize of 0 reaches the callback as
            // API_PARAM_ILLEGAL and no request is sent.
            if (pageNum < PhoneLiveListRequest.START_OF_INDEX) {
                throw new IllegalArgumentException("pageNum is illegal.");
            }
            if (pageSize <= 0 || pageSize > PhoneLiveListRequest.MAX_PAGE_SIZE) {
                throw new IllegalArgumentException("pageSize is illegal.");
            }

            // The two validated numbers are copied into a PageInfo, which is the paging form the
            // list request expects.
            PageInfo pageInfo = new PageInfo();
            pageInfo.setPageNum(pageNum);
            pageInfo.setPageSize(pageSize);

            PhoneLiveListRequest request = new PhoneLiveListRequest(API_PHONE_LIVE_LIST);
            request.setPageInfo(pageInfo);

            HttpJsonHandler<PhoneLiveListResponse> handler = new HttpJsonHandler<>(
                    PhoneLiveListResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<PhoneLiveListResponse>() {

                @Override
                public void onResponse(PhoneLiveListResponse phoneLiveListResponse) {
                    int ret = phoneLiveListResponse.getRet();
                    boolean isSuccess = (ret == 0);
                    // A failed call yields an empty list. On success the list is whatever
                    // getLiveList returns, with no replacement applied here.
                    List<PhoneLiveBean> list = new ArrayList<>();
                    if (isSuccess) {
                        list = phoneLiveListResponse.getLiveList();
                    }
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, list);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 请求手机直播列表
     *
     * @param pageNum: 分页码
     * @param callback: 响应回调
     * @return 请求Id
     */
    public String queryPhoneLiveList(int pageNum, final ApiCallback<List<PhoneLiveBean>> callback) {
        // Uses DEFAULT_PAGE_SIZE, which still passes through the range checks of the full
        // overload.
        return queryPhoneLiveList(pageNum, PhoneLiveListRequest.DEFAULT_PAGE_SIZE, callback);
    }

    /**
     * 获取标清实时地址
     *
     * @param cameraId: 摄像机Id
     * @param callback: 响应回调
     * @return 请求Id
     */
    public String getCameraLiveUrl(String cameraId, final ApiCallback<String> callback) {
        // Defaults to streamId 1 and agentType 1.
        return getCameraLiveUrl(cameraId, 1, 1, callback);
    }

    /**
     * 获取实时地址
     *
     * @param cameraId: 摄像机Id
     * @param streamId: 码流类型(0:未知,1:标清,2:高清,3:灵巧客)
     * @param callback: 响应回调
     * @return 请求Id
     */
    public String getCameraLiveUrl(String cameraId, int streamId, final ApiCallback<String> callback) {
        // Keeps the caller's streamId and defaults agentType to 1.
        return getCameraLiveUrl(cameraId, streamId, 1, callback);
    }

    /**
     * 获取实时地址
     *
     * @param cameraId: 摄像机Id
     * @param streamId: 码流类型(0:未知,1:标清,2:高清,3:灵巧客)
     * @param agentType: 代理类型(0:hls,1:flv)
     * @param callback: 响应回调
     * @return 请求Id
     */
    public String getCameraLiveUrl(String cameraId, int streamId, int agentType,
            final ApiCallback<String> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            if (StringUtil.isEmpty(cameraId)) {
                throw new IllegalArgumentException("cameraId is empty.");
            }
            // streamId must be 0 to 3 and agentType 0 or 1. For example, streamId 4 or agentType 2
            // reaches the callback as API_PARAM_ILLEGAL without a request being sent.
            if (streamId < 0 || streamId > 3) {
                throw new IllegalArgumentException("streamId is illegal.");
            }
            if (agentType < 0 || agentType > 1) {
                throw new IllegalArgumentException("urlType is illegal.");
            }

            CameraLiveRequest request = new CameraLiveRequest(API_CAM_LIVE);
            request.setCameraId(cameraId);
            request.setStreamID(streamId);
            // urlType is always 1 for live URLs; only the record-URL overloads let the caller pass
            // it.
            request.setUrlType(1);
            request.setAgentType(agentType);

            HttpJsonHandler<CameraLiveResponse> handler = new HttpJsonHandler<>(
                    CameraLiveResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<CameraLiveResponse>() {

                @Override
                public void onResponse(CameraLiveResponse cameraLiveResponse) {
                    int ret = cameraLiveResponse.getRet();
                    boolean isSuccess = (ret == 0);
                    // The single String payload carries the URL on success and retMsg on failure,
                    // so the caller must check isSuccess to know which one it got.
                    String message = isSuccess ? cameraLiveResponse.getUrl() : cameraLiveResponse.getRetMsg();
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, message);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 获取摄像机录像列表
     *
     * @param cameraId: 摄像机Id
     * @param search:   录像检索信息
     * @param callback: 响应回调
     * @return 请求Id
     */
    public String getCameraRecordList(String cameraId, SearchInfo search, int pageNum, int pageSize,
            final ApiCallback<RecordListResponse> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            if (StringUtil.isEmpty(cameraId)) {
                throw new IllegalArgumentException("cameraId is empty.");
            }
            if (null == search) {
                throw new IllegalArgumentException("search info is null.");
            }
            // Both page values only have to be positive; there is no upper bound here, unlike the
            // phone-live list.
            if (pageNum <= 0) {
                throw new IllegalArgumentException("page num is illegal.");
            }
            if (pageSize <= 0) {
                throw new IllegalArgumentException("page size is illegal.");
            }

            // The request takes a list of cameras, so the single cameraId is wrapped in a
            // one-element list holding a CameraInfo with only its ID set.
            CameraInfo cameraInfo = new CameraInfo();
            cameraInfo.setId(cameraId);
            List<CameraInfo> cameraList = new ArrayList<>();
            cameraList.add(cameraInfo);

            PageInfo pageInfo = new PageInfo();
            pageInfo.setPageSize(pageSize);
            pageInfo.setPageNum(pageNum);

            RecordListRequest request = new RecordListRequest(API_RECORD_LIST);
            request.setCameraList(cameraList);
            request.setSearchInfo(search);
            request.setPageInfo(pageInfo);

            HttpJsonHandler<RecordListResponse> handler = new HttpJsonHandler<>(
                    RecordListResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<RecordListResponse>() {

                @Override
                public void onResponse(RecordListResponse recordListResponse) {
                    int ret = recordListResponse.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, recordListResponse);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 获取摄像机录像地址
     *
     * @param cameraId: 摄像机Id
     * @param recordInfo: 录像信息
     * @param callback: 响应回调
     * @return 请求Id
     */
    public String getCameraRecordUrl(String cameraId, RecordInfo recordInfo,
            final ApiCallback<String> callback) {
        // Fills streamId, urlType and agentType with 1.
        return getCameraRecordUrl(cameraId, 1, recordInfo, 1, 1, callback);
    }

    /**
     * 获取摄像机录像地址
     *
     * @param cameraId: 摄像机Id
     * @param urlType:  地址类型
     * @param agentType: （0：hls，1：flv）
     * @param recordInfo: 录像信息
     * @param callback: 响应回调
     * @return 请求Id
     */
    public String getCameraRecordUrl(String cameraId, int urlType, int agentType, RecordInfo recordInfo,
            final ApiCallback<String> callback) {

        // Argument order differs from the target overload: urlType and agentType move after
        // recordInfo, and streamId is fixed to 1. For example, urlType 2 and agentType 0 turn into
        // the call (cameraId, 1, recordInfo, 2, 0).
        return getCameraRecordUrl(cameraId, 1, recordInfo, urlType, agentType, callback);
    }

    /**
     * 获取摄像机录像地址
     *
     * @param cameraId:   摄像机Id
     * @param streamId:   码流类型
     * @param recordInfo: 录像信息
     * @param urlType:    地址类型
     * @param agentType: （0：hls，1：flv）
     * @param callback:   响应回调
     * @return 请求Id
     */
    public String getCameraRecordUrl(String cameraId, int streamId, RecordInfo recordInfo, int urlType,
            int agentType, final ApiCallback<String> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            if (StringUtil.isEmpty(cameraId)) {
                throw new IllegalArgumentException("cameraId is empty.");
            }
            // Only streamId is range-checked, using the same 0 to 3 rule as live URLs; urlType and
            // agentType go into the request as given.
            if (streamId < 0 || streamId > 3) {
                throw new IllegalArgumentException("streamId is illegal.");
            }
            if (null == recordInfo) {
                throw new IllegalArgumentException("record info is null.");
            }

            RecordUrlRequest request = new RecordUrlRequest(API_RECORD_URL);
            request.setCameraId(cameraId);
            request.setRecordInfo(recordInfo);
            request.setStreamType(streamId);
            request.setUrlType(urlType);
            request.setAgentType(agentType);

            HttpJsonHandler<RecordUrlResponse> handler = new HttpJsonHandler<>(
                    RecordUrlResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<RecordUrlResponse>() {

                @Override
                public void onResponse(RecordUrlResponse response) {

                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    // The payload is the URL on success and null on failure; unlike
                    // getCameraLiveUrl, retMsg is not passed on.
                    String url = isSuccess ? response.getUrl() : null;
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, url);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 操作摄像机球机
     *
     * @param cameraId: 摄像机Id
     * @param optCode:  操作码
     * @param callback: 响应回调
     * @return 请求Id
     */
    public String controlCameraPtz(String cameraId, String optCode, String param1, String param2,
            final ApiCallback<Void> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            // cameraId and optCode must both be non-empty, and either failure is reported through
            // the callback as API_PARAM_ILLEGAL. param1 and param2 are copied into the request as
            // given, including null.
            if (StringUtil.isEmpty(cameraId)) {
                throw new IllegalArgumentException("cameraId is empty.");
            }
            if (StringUtil.isEmpty(optCode)) {
                throw new IllegalArgumentException("streamId is illegal.");
            }

            PtzControlRequest request = new PtzControlRequest(API_PTZ_CTRL);
            request.setCameraId(cameraId);
            request.setOpCode(optCode);
            request.setParam1(param1);
            request.setParam2(param2);

            HttpJsonHandler<BaseResponse> handler = new HttpJsonHandler<>(BaseResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<BaseResponse>() {

                @Override
                public void onResponse(BaseResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    // Only success and ret are reported; the payload is the literal null.
                    callback.onResponse(isSuccess, ret, null);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 获取当前摄像机球机位置
     *
     * @param cameraId: 摄像机Id
     * @param callback: 响应回调
     * @return 请求Id
     */
    public String ptzCameraPosition(String cameraId,
            final ApiCallback<PtzPositionResponse> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            // cameraId has no empty check here, unlike controlCameraPtz, so an empty value goes to
            // the server.
            PtzPositionRequest request = new PtzPositionRequest(API_PTZ_POS);
            request.setCameraId(cameraId);

            HttpJsonHandler<PtzPositionResponse> handler = new HttpJsonHandler<>(
                    PtzPositionResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<PtzPositionResponse>() {

                @Override
                public void onResponse(PtzPositionResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, response);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 设置警情核警信息
     *
     * @param cameraId:    摄像机Id
     * @param groupType:   警情类型（0：报警，1：故障）
     * @param alarmId:     警情id
     * @param alarmTime:   警情开始时间
     * @param right:       是否是真实警情
     * @param callback:    回调接口
     * @return 请求Id
     */
    public String setAlarmCheck(String cameraId, int groupType, String alarmId,
            String alarmTime, boolean right, final ApiCallback<String> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            // groupType, alarmId, alarmTime and right are copied straight into the request; no
            // range or format is checked here.
            AlarmCheckRequest request = new AlarmCheckRequest(API_ALARM_CHECK);
            request.setCameraId(cameraId);
            request.setAlarmGroupType(groupType);
            request.setAlarmId(alarmId);
            request.setAlarmTime(alarmTime);
            request.setRight(right);

            HttpJsonHandler<BaseResponse> handler = new HttpJsonHandler<>(BaseResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<BaseResponse>() {

                @Override
                public void onResponse(BaseResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    // The payload is retMsg on both success and failure.
                    callback.onResponse(isSuccess, ret, response.getRetMsg());
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 设置警情确认信息
     *
     * @param cameraId: 摄像机Id
     * @param alarmId: 警情Id
     * @param alarmTime: 警情发生时间
     * @param alarmGroup: 警情组（0:报警，1:故障）
     * @param callback: 回调接口
     * @return 请求Id
     */
    public String setAlarmConfirm(String cameraId, String alarmId, String alarmTime, int alarmGroup,
            final ApiCallback<String> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            // Carries the same fields as setAlarmCheck except the right flag, and is reported the
            // same way, with retMsg as the payload.
            AlarmConfirmRequest request = new AlarmConfirmRequest(API_ALARM_CONFIRM);
            request.setCameraId(cameraId);
            request.setAlarmGroupType(alarmGroup);
            request.setAlarmId(alarmId);
            request.setAlarmTime(alarmTime);

            HttpJsonHandler<BaseResponse> handler = new HttpJsonHandler<>(BaseResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<BaseResponse>() {

                @Override
                public void onResponse(BaseResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, response.getRetMsg());
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 获取警情抓拍信息
     *
     * @param alarmId:   警情id
     * @param alarmTime: 警情开始时间
     * @param alarmType: 警情类型
     * @param callback:  回调接口
     * @return 请求Id
     */
    public String getAlarmSnap(String alarmId, String alarmTime, int alarmType,
            final ApiCallback<String> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            AlarmSnapRequest request = new AlarmSnapRequest(API_ALARM_SNAP);
            request.setAlarmId(alarmId);
            request.setAlarmTime(alarmTime);
            // alarmType is sent as its decimal string; for example 3 becomes "3".
            request.setAlarmType(String.valueOf(alarmType));

            HttpJsonHandler<AlarmSnapResponse> handler = new HttpJsonHandler<>(AlarmSnapResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<AlarmSnapResponse>() {

                @Override
                public void onResponse(AlarmSnapResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);

                    // The same String slot carries the snapshot URL on success and retMsg on
                    // failure.
                    if (isSuccess) {
                        callback.onResponse(isSuccess, ret, response.getSnapUrl());
                    } else {
                        callback.onResponse(isSuccess, ret, response.getRetMsg());
                    }
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 获取告警配置
     *
     * @param callback: 回调接口
     * @return 请求Id
     */
    public String getAlarmConfigGet(final ApiCallback<String> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            // The request carries only the API constant, and the reply is parsed as a plain
            // BaseResponse, so the callback receives just retMsg.
            BaseRequest request = new BaseRequest(API_ALARM_CONFIG_GET);
            HttpJsonHandler<BaseResponse> handler = new HttpJsonHandler<>(BaseResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<BaseResponse>() {

                @Override
                public void onResponse(BaseResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, response.getRetMsg());
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 查询警情统计信息
     *
     * @param cameraId：摄像机Id
     * @param callback:    回调接口
     * @return 请求Id
     */
    public String getAlarmStatistics(String cameraId, final ApiCallback<AlarmStatisticsResponse> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            // cameraId is passed without checks, and the full statistics response is delivered
            // whether or not ret is 0.
            AlarmStatisticsRequest request = new AlarmStatisticsRequest(API_ALARM_STATISTICS);
            request.setCameraId(cameraId);

            HttpJsonHandler<AlarmStatisticsResponse> handler = new HttpJsonHandler<>(
                    AlarmStatisticsResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<AlarmStatisticsResponse>() {

                @Override
                public void onResponse(AlarmStatisticsResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);

                    callback.onResponse(isSuccess, ret, response);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 查询警情列表信息
     *
     * @param pageInfo:    分页信息对象
     * @param alarmSearch: 警情检索条件
     * @param callback:    回调接口
     * @return 请求Id
     */
    public String getAlarmList(PageInfo pageInfo, AlarmSearch alarmSearch,
            final ApiCallback<AlarmListResponse> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            AlarmListRequest request = new AlarmListRequest(API_ALARM_LIST);
            // pageInfo and alarmSearch are passed through without any checks, including null.
            request.setPageInfo(pageInfo);
            request.setAlarmSearch(alarmSearch);

            HttpJsonHandler<AlarmListResponse> handler = new HttpJsonHandler<>(AlarmListResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<AlarmListResponse>() {

                @Override
                public void onResponse(AlarmListResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);

                    callback.onResponse(isSuccess, ret, response);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 查询警情列表信息
     *
     * @param search:    检索条件
     * @param callback:    回调接口
     * @return 请求Id
     */
    public String getAlarmExList(AlarmSearch search, final ApiCallback<AlarmListResponse> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            AlarmListRequest request = new AlarmListRequest(API_ALARM_LIST_EX);
            // Paging is not taken from the caller: every call sends PageInfo(1, 500) along with
            // the given search.
            request.setPageInfo(new PageInfo(1, 500));
            request.setAlarmSearch(search);

            HttpJsonHandler<AlarmListResponse> handler = new HttpJsonHandler<>(AlarmListResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<AlarmListResponse>() {

                @Override
                public void onResponse(AlarmListResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);

                    callback.onResponse(isSuccess, ret, response);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 获取收藏摄像机列表
     *
     * @param callback: 回调接口
     * @return 请求Id
     */
    public String getCollectCamList(final ApiCallback<CollectCamListResponse> callback) {
        // Both filters are null, so the request is sent with no camera or favorite restriction
        // set.
        return getCollectCamList(null, null, callback);
    }

    /**
     * 获取收藏摄像机列表
     *
     * @param cameraSign: 摄像机唯一标识
     * @param favoriteId: 收藏夹Id
     * @param callback:   回调接口
     * @return 请求Id
     */
    public String getCollectCamList(String cameraSign, String favoriteId,
            final ApiCallback<CollectCamListResponse> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            CollectCamListRequest request = new CollectCamListRequest(API_FAVORITE_LIST);
            // cameraSign goes into the request's cameraId field.
            request.setCameraId(cameraSign);
            request.setFavoriteId(favoriteId);

            HttpJsonHandler<CollectCamListResponse> handler = new HttpJsonHandler<>(
                    CollectCamListResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<CollectCamListResponse>() {

                @Override
                public void onResponse(CollectCamListResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, response);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 设置收藏摄像机
     *
     * @param favoriteId: 收藏夹Id
     * @param cameraId:   收藏摄像机Id
     * @param cameraName: 收藏摄像机名称
     * @param isAdd:      是否是收藏（否为取消收藏）
     * @param callback:   回调接口
     * @return 请求Id
     */
    public String getCollectCam(String favoriteId, String cameraId, String cameraName, boolean isAdd,
            final ApiCallback<String> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            CollectCamRequest request = new CollectCamRequest(API_FAVORITE_COLLECT);
            request.setCameraId(cameraId);
            request.setFavoriteId(favoriteId);
            // cameraName is stored through setUserName.
            request.setUserName(cameraName);
            // isAdd true sends operType 1 and false sends 0.
            request.setOperType(isAdd ? 1 : 0);

            HttpJsonHandler<BaseResponse> handler = new HttpJsonHandler<>(BaseResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<BaseResponse>() {

                @Override
                public void onResponse(BaseResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, response.getRetMsg());
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 获取收藏列表
     *
     * @param callback: 回调接口
     * @return 请求Id
     */
    public String getFavoriteList(final ApiCallback<FavoriteListResponse> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            // A bare request carrying only the API constant; the full FavoriteListResponse is
            // delivered on both success and failure.
            BaseRequest request = new BaseRequest(API_FAVORITE_GET);
            HttpJsonHandler<FavoriteListResponse> handler = new HttpJsonHandler<>(
                    FavoriteListResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<FavoriteListResponse>() {

                @Override
                public void onResponse(FavoriteListResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, response);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 添加收藏夹
     *
     * @param favoriteName： 收藏夹名称
     * @param parentId:      父收藏夹Id
     * @param callback:      回调接口
     * @return 请求Id
     */
    public String addFavorite(String favoriteName, String parentId, final ApiCallback<String> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            // favoriteName and parentId are sent as given, including null.
            FavoriteAddRequest request = new FavoriteAddRequest(API_FAVORITE_ADD);
            request.setFavoriteName(favoriteName);
            request.setParentId(parentId);

            HttpJsonHandler<FavoriteAddResponse> handler = new HttpJsonHandler<>(
                    FavoriteAddResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<FavoriteAddResponse>() {

                @Override
                public void onResponse(FavoriteAddResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);

                    // On success the payload is the new favorite's ID from the reply; on failure
                    // it is retMsg.
                    if (isSuccess) {
                        callback.onResponse(isSuccess, ret, response.getFavoriteId());
                    } else {
                        callback.onResponse(isSuccess, ret, response.getRetMsg());
                    }
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 删除收藏夹
     *
     * @param favoriteId： 收藏夹Id
     * @param callback:    回调接口
     * @return 请求Id
     */
    public String deleteFavorite(final String favoriteId, final ApiCallback<String> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            FavoriteDelRequest request = new FavoriteDelRequest(API_FAVORITE_DEL);
            // favoriteId is sent as given; there is no empty check here.
            request.setFavoriteId(favoriteId);

            HttpJsonHandler<BaseResponse> handler = new HttpJsonHandler<>(BaseResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<BaseResponse>() {

                @Override
                public void onResponse(BaseResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);

                    if (isSuccess) {
                        // On success the caller's own favoriteId is echoed back as the payload.
                        // The parameter is read by the anonymous callback, which requires it to be
                        // final or effectively final. On failure the payload is retMsg.
                        callback.onResponse(isSuccess, ret, favoriteId);
                    } else {
                        callback.onResponse(isSuccess, ret, response.getRetMsg());
                    }
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 上报统计信息
     *
     * @param reportInfo: 消息体
     * @param callback:   回调接口
     * @return 请求Id
     */
    public String setStatReport(ReportInfo reportInfo, final ApiCallback<String> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            // reportInfo is wrapped without checks, and only retMsg comes back to the caller.
            StatReportRequest request = new StatReportRequest(API_STAT_REPORT);
            request.setReportInfo(reportInfo);

            HttpJsonHandler<BaseResponse> handler = new HttpJsonHandler<>(BaseResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<BaseResponse>() {

                @Override
                public void onResponse(BaseResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, response.getRetMsg());
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 获取最近警情信息
     *
     * @param callback:   回调接口
     * @return 请求Id
     */
    public String getAlarmRecent(final ApiCallback<AlarmListResponse> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        try {
            checkSdkState();

            // A bare request carrying only the API constant, parsed as the same AlarmListResponse
            // type that getAlarmList uses.
            BaseRequest request = new BaseRequest(API_ALARM_RECENT);

            HttpJsonHandler<AlarmListResponse> handler = new HttpJsonHandler<>(AlarmListResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(request, new HttpJsonHandler.ResponseCallback<AlarmListResponse>() {

                @Override
                public void onResponse(AlarmListResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, response);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 发起截图
     *
     * @param request:   发起截图请求参数
     * @param callback: 回调接口
     * @return 请求Id
     */
    public String getDevSnap(DevSnapReqBean request, final ApiCallback<BaseResponse> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        // These checks sit outside the try, so a null request or an empty camera ID throws
        // IllegalArgumentException to the caller instead of reaching the callback, unlike argument
        // checks in methods such as startPhoneLive. They also run before the init and auth checks.
        if (request == null || StringUtil.isEmpty(request.getCameraId())) {
            throw new IllegalArgumentException("request data cannot be null.");
        }

        try {
            checkSdkState();

            // The caller's bean is wrapped unchanged in the protocol request.
            DevSnapRequest dvrRequest = new DevSnapRequest(API_DEV_SNAP);
            dvrRequest.setDevSnapReqBean(request);
            HttpJsonHandler<BaseResponse> handler = new HttpJsonHandler<>(BaseResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(dvrRequest, new HttpJsonHandler.ResponseCallback<BaseResponse>() {

                @Override
                public void onResponse(BaseResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, response);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 获取抓拍列表
     *
     * @param request:   获取抓拍列表请求参数
     * @param callback: 回调接口
     * @return 请求Id
     */
    public String getSnapList(SnapListReqBean request, final ApiCallback<SnapListResponse> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        // Outside the try as in getDevSnap, so a null request throws to the caller. Only null is
        // rejected; the bean's fields are not inspected.
        if (request == null) {
            throw new IllegalArgumentException("request data cannot be null.");
        }

        try {
            checkSdkState();

            SnapListRequest listRequest = new SnapListRequest(API_SNAP_LIST);
            listRequest.setSnapListReqBean(request);
            HttpJsonHandler<SnapListResponse> handler = new HttpJsonHandler<>(SnapListResponse.class);
            final String requestId = pushRequester(handler);
            handler.post(listRequest, new HttpJsonHandler.ResponseCallback<SnapListResponse>() {

                @Override
                public void onResponse(SnapListResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, response);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 获取设备属相应的权限
     * @param code 部门code
     * @param cameraId 摄像机id
     * @param callback 回调接口
     */
    public String devRightGet(String code, String cameraId, final ApiCallback<DevRightGetResponse> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }
        try {
            checkSdkState();

            // code and cameraId are sent without checks, and the full response is delivered
            // whether or not ret is 0.
            DevRightGetRequest request = new DevRightGetRequest(API_DEV_RIGHT_GET);
            request.setCode(code);
            request.setCameraId(cameraId);

            HttpJsonHandler<DevRightGetResponse> handler = new HttpJsonHandler<>(DevRightGetResponse.class);
            final String requestId = pushRequester(handler);

            handler.post(request, new HttpJsonHandler.ResponseCallback<DevRightGetResponse>() {
                @Override
                public void onResponse(DevRightGetResponse response) {
                    int ret = response.getRet();
                    boolean isSuccess = (ret == 0);
                    cancelRequester(requestId);
                    callback.onResponse(isSuccess, ret, response);
                }
            });
            return requestId;
        } catch (Exception e) {
            handleException(e, callback);
            return "";
        }
    }

    /**
     * 上报使用情况消息
     * @param usageInfo 上报信息
     * @param callback 返回参数处理
     */
    public String reportUsage(UsageInfo usageInfo, final ApiCallback<BaseResponse> callback) {
        // The callback is optional, as in userLogout and sendHeartBeat. With null, the report is
        // still sent and the result is dropped.
        try {
            checkSdkState();

            UsageReportRequest request = new UsageReportRequest(API_USAGE_REPORT);
            request.setUsageInfo(usageInfo);

            HttpJsonHandler<BaseResponse> handler = new HttpJsonHandler<>(BaseResponse.class);
            final String requestId = pushRequester(handler);

            handler.post(request, new HttpJsonHandler.ResponseCallback<BaseResponse>() {
                @Override
                public void onResponse(BaseResponse response) {
                    // The pool entry is removed before the null check, so it is cleared even when
                    // no callback was given.
                    cancelRequester(requestId);
                    if (callback != null) {
                        int ret = response.getRet();
                        boolean isSuccess = (ret == 0);
                        callback.onResponse(isSuccess, ret, response);
                    }
                }
            });
            return requestId;
        } catch (Exception e) {
            if (callback != null) {
                handleException(e, callback);
            } else {
                LogN.x(e);
            }
            return "";
        }
    }

    /**
     * 根据请求Id取消网络请求
     *
     * @param requestId: 请求Id
     */
    public void cancelRequester(String requestId) {
        // Returns early for the blank IDs that failed calls return, so passing one back here does
        // nothing.
        if (StringUtil.isEmpty(requestId)) {
            return;
        }

        // Removing before stopping makes repeated cancels of one ID harmless. After an explicit
        // cancel, the later cancel made by the response callback, or any second call, finds no
        // entry and skips stop.
        HttpJsonHandler handler = httpRequesterPool.remove(requestId);
        if (null != handler) {
            handler.stop();
        }
    }

    /**
     * 缓存请求对象并返回其请求Id
     */
    private String pushRequester(HttpJsonHandler handler) {
        // The ID is the current wall-clock milliseconds, a dash and the next sequence number. For
        // example, two calls in millisecond 1234 get 1234-5 and 1234-6. The counter alone keeps
        // IDs distinct; the time part only prefixes them.
        String requestId = System.currentTimeMillis() + "-" + requestSeq.incrementAndGet();
        // Stored before the caller posts, so the response callback's cancel always finds the entry
        // it is meant to remove.
        httpRequesterPool.put(requestId, handler);
        return requestId;
    }

    private void checkSdkInit() {
        // Throws the same message as the auth-update methods; request methods call it inside their
        // try, so it becomes API_STATE_ILLEGAL.
        if (!isInit) {
            throw new IllegalStateException("you should init sdk first.");
        }
    }

    private void checkSdkState() {
        // Init is checked first, so a missing init is reported before missing auth. Both raise
        // IllegalStateException, with different messages.
        checkSdkInit();

        if (!httpService.isAuthorized()) {
            throw new IllegalStateException("you should set auth info before call api.");
        }
    }

    private void handleException(Exception e, final ApiCallback<?> callback) {
        // Logged before mapping, so the full cause is kept even though the callback receives only
        // a code.
        LogN.x(e);

        final int errorCode;
        // IllegalArgumentException maps to API_PARAM_ILLEGAL, IllegalStateException to
        // API_STATE_ILLEGAL, and anything else to API_CALL_FAIL. instanceof matches subclasses
        // too, so a NumberFormatException thrown inside a try also maps to API_PARAM_ILLEGAL.
        if (e instanceof IllegalArgumentException) {
            errorCode = API_PARAM_ILLEGAL;
        } else if (e instanceof IllegalStateException) {
            errorCode = API_STATE_ILLEGAL;
        } else {
            errorCode = API_CALL_FAIL;
        }

        // The methods with an optional callback skip this call when the callback is null, so this
        // check guards any other caller.
        if (null != callback) {
            // Posting through the main-looper field makes the failure arrive on the UI thread,
            // after the request method has already returned its blank ID. The payload is the
            // literal null, so the caller has only the error code to go on.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    callback.onResponse(false, errorCode, null);
                }
            });
        }
    }

}
