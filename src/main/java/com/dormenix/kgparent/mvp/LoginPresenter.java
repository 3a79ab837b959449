/*
 * Drives the phone login flow: requesting an SMS code, logging in with it, then loading the parent
 * and children profile. It also binds the push device, checks service status, and fetches and
 * accepts user agreements. Login chains two requests on the IO scheduler with flatMap, storing the
 * token from the first before the second is sent. It then caches the profile in PreferenceUtil and
 * posts a LoginSuccessEvent on the main thread. Outcomes meant for the user go to the attached
 * LoginView, while push binding and agreement acceptance ignore their replies.
 */
package com.dormenix.kgparent.mvp;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.aliyun.video.common.utils.ThreadUtils;
import com.dormenix.kgparent.bean.AgreementInfo;
import com.dormenix.kgparent.bean.LoginInfo;
import com.dormenix.kgparent.bean.ResBaseInfo;
import com.dormenix.kgparent.bean.ServiceCheckResult;
import com.dormenix.kgparent.bean.UserConfigInfo;
import com.dormenix.kgparent.bean.UserInfo;
import com.dormenix.kgparent.event.LoginSuccessEvent;
import com.dormenix.kgparent.retrofit.RetrofitServiceManager;
import com.dormenix.kgparent.service.ApiService;
import com.dormenix.kgparent.utils.PreferenceUtil;
import com.dormenix.kgparent.utils.SecurityUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 验证码获取、登录相关
 */
public class LoginPresenter {
    /**
     * Attached view, null before attach and after detach; every callback that reports to it checks
     * for null first, so replies arriving after detach are dropped.
     */
    private LoginView mView;

    public void attach(LoginView loginView) {
        mView = loginView;
    }

    public void detach() {
        mView = null;
    }

    public void sendSms(String phone) {
        // smsType "3" and the projectCode are fixed, and only the phone number varies. onSuccess
        // means the server accepted the code request.
        String jsonStr = "{\"projectCode\":\"edus-parent\",\"phone\":\"" + phone + "\",\"smsType\":\"3\"}";

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);

        ApiService apiService = RetrofitServiceManager.getInstance().create(ApiService.class);

        apiService.sendSms(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo resBaseInfo) throws Exception {
                        if (mView != null) {
                            if (resBaseInfo != null) {
                                if (resBaseInfo.getResCode() == 1) {
                                    mView.onSuccess();
                                } else {
                                    // Only the first server message is shown; with no messages,
                                    // onFail(null) leaves the wording to the view.
                                    if (resBaseInfo.getResMsg() != null && resBaseInfo.getResMsg().size() > 0) {
                                        mView.onFail(resBaseInfo.getResMsg().get(0).getMsgText());
                                    } else {
                                        mView.onFail(null);
                                    }
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mView != null) {
                            mView.onFail(null);
                        }
                    }
                });
    }

    public void loginWithSms(final String phone, String verifyCode) {
        String jsonStr = "{\"projectCode\":\"edus-parent\",\"phone\":\"" + phone + "\",\"verifyCode\":\"" + verifyCode + "\"}";

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);

        final ApiService apiService = RetrofitServiceManager.getInstance().create(ApiService.class);

        apiService.loginWithSms(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<LoginInfo, ObservableSource<UserInfo>>() {
                    @Override
                    public ObservableSource<UserInfo> apply(LoginInfo loginInfo) throws Exception {
                        if (loginInfo.getResCode() == 1) {
                            // Token, user id and phone are stored here, before the profile request
                            // is built, so they are already saved if that request fails. The error
                            // handler below then clears the token again but leaves the user id and
                            // phone.
                            PreferenceUtil.setAccessToken(loginInfo.getResData().getToken().getToken());
                            PreferenceUtil.setUserId(loginInfo.getResData().getUserId());
                            PreferenceUtil.setUserPhone(loginInfo.getResData().getUserPhone());

                            // The profile request uses the userId from the login reply as
                            // parentId.
                            String jsonStr2 = "{\"parentId\":\"" + loginInfo.getResData().getUserId() + "\"}";
                            RequestBody requestBody2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr2);
                            
                            return apiService.getUserInfo(requestBody2);
                        } else {
                            String err = null;
                            if (loginInfo.getResMsg() != null && loginInfo.getResMsg().size() > 0) {
                                err = loginInfo.getResMsg().get(0).getMsgText();
                            }
                            // A rejected login becomes an error carrying the first message text,
                            // or null, so it skips the success consumer. It reaches the Throwable
                            // consumer below, where getMessage() passes that text to onFail.
                            return Observable.error(new Throwable(err));
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfo>() {
                    @Override
                    public void accept(UserInfo userInfo) throws Exception {
                        if (mView != null) {
                            if (userInfo != null) {
                                if (userInfo.getResCode() == 1) {
                                    //各种信息缓存及发送event等等
                                    // 取第一条数据作为当前用户
                                    UserInfo.Student student = userInfo.getResData().getStudents().get(0);

                                    int studentCount = userInfo.getResData().getStudents().size();

                                    LoginSuccessEvent loginSuccessEvent = new LoginSuccessEvent();
                                    loginSuccessEvent.setClassId(student.getClassId());
                                    loginSuccessEvent.setClassName(student.getClassName());
                                    loginSuccessEvent.setSchoolName(student.getSchoolName());
                                    loginSuccessEvent.setStudentId(student.getId());
                                    loginSuccessEvent.setStudentName(student.getName());
                                    loginSuccessEvent.setStudentPhoto(student.getPhotoUrl());
                                    loginSuccessEvent.setUserHeadImg(userInfo.getResData().getParent().getHeadImage());
                                    loginSuccessEvent.setUserId(userInfo.getResData().getParent().getId());
                                    loginSuccessEvent.setStudentSex(student.getSex());
                                    loginSuccessEvent.setStudentAge(student.getAge());
                                    loginSuccessEvent.setChildCount(studentCount);
                                    loginSuccessEvent.setStudentBirth(student.getBirthday());

                                    // The event and onLoginSuccess go out before the
                                    // current-student and parent fields below are saved. Code that
                                    // reads those values from PreferenceUtil inside these
                                    // callbacks therefore still sees the previous values, while
                                    // the event itself carries the new ones.
                                    EventBus.getDefault().post(loginSuccessEvent);

                                    mView.onLoginSuccess();

                                    PreferenceUtil.setCurrentStudentId(student.getId());
                                    PreferenceUtil.setCurrentClassId(student.getClassId());
                                    PreferenceUtil.setCurrentClassName(student.getClassName());
                                    PreferenceUtil.setCurrentStudentName(student.getName());
                                    PreferenceUtil.setCurrentStudentAge(student.getAge());
                                    PreferenceUtil.setCurrentStudentSex(student.getSex());
                                    PreferenceUtil.setCurrentStudentPhoto(student.getPhotoUrl());
                                    
                                    PreferenceUtil.setCurrentSchoolName(student.getSchoolName());
                                    PreferenceUtil.setCurrentSchoolID(student.getSchoolId());
                                    PreferenceUtil.setCurrentStudentRelation(student.getRelationType());
                                    PreferenceUtil.setCurrentStudentBirth(student.getBirthday());
                                    PreferenceUtil.setCurrentStudentIsMain(student.getIsMain());
                                    
                                    PreferenceUtil.setUserName(userInfo.getResData().getParent().getName());
                                    PreferenceUtil.setUserNickName(userInfo.getResData().getParent().getNickName());
                                    PreferenceUtil.setUserHeadImg(userInfo.getResData().getParent().getHeadImage());
                                    // The parent photo URL is saved only when a photo object
                                    // exists; otherwise null is stored.
                                    PreferenceUtil.setUserPhoto(userInfo.getResData().getParent().getPhoto() != null ? userInfo.getResData().getParent().getPhoto().getPhotoUrl() : null);

                                    PreferenceUtil.setChildCount(studentCount);

                                    boolean hasChildPhotoEmpty = false;
                                    // 检测是否有孩子头像未设置
                                    for (UserInfo.Student student1 : userInfo.getResData().getStudents()) {
                                        if (TextUtils.isEmpty(student1.getPhotoUrl())) {
                                            hasChildPhotoEmpty = true;
                                            break;
                                        }
                                    }
                                    PreferenceUtil.setChildPhotoEmpty(hasChildPhotoEmpty);

                                    // The whole students list, not only the current child, is
                                    // saved as a fastjson JSON string.
                                    String studentsJsonStr = JSON.toJSONString(userInfo.getResData().getStudents());
                                    
                                    PreferenceUtil.setStudentsJsonStr(studentsJsonStr);
                                    
                                    // Written last, after every profile field above has been
                                    // stored.
                                    PreferenceUtil.setNeedUpdateLatestInfo(false);
                                } else {
                                    // A rejected profile reply undoes the login by clearing the
                                    // token saved in flatMap, then reports the first message, or
                                    // null if there is none.
                                    PreferenceUtil.setAccessToken(null);
                                    
                                    if (userInfo.getResMsg() != null && userInfo.getResMsg().size() > 0) {
                                        mView.onFail(userInfo.getResMsg().get(0).getMsgText());
                                    } else {
                                        mView.onFail(null);
                                    }
                                }
                            }
                        } else {
                            // With no view attached, the token is still cleared, so a login that
                            // completes after detach leaves no stored token.
                            PreferenceUtil.setAccessToken(null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Covers network errors and the login error built in flatMap. The token is
                        // cleared first, even with no view attached, and the throwable's message,
                        // which may be null, goes to onFail.
                        PreferenceUtil.setAccessToken(null);
                        if (mView != null) {
                            if (throwable != null) {
                                mView.onFail(throwable.getMessage());
                            } else {
                                mView.onFail(null);
                            }
                        }
                    }
                });
    }
    
    public void checkPushSwitch(){
        final ApiService apiService = RetrofitServiceManager.getInstance().create(ApiService.class);
        
        // Asks only for the current user's appPushStatus setting.
        apiService.queryUserConfig(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{\"configNameList\":[\"appPushStatus\"]}"))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<UserConfigInfo, ObservableSource<ResBaseInfo>>() {
                    @Override
                    public ObservableSource<ResBaseInfo> apply(UserConfigInfo userConfigInfo) throws Exception {
                        // Binds the push device when resData exists and appPushStatus is "true" or
                        // null/empty. Any other value, such as "false", or a missing resData
                        // returns an empty Observable, so no bind request is sent. The bind reply
                        // and all errors are ignored.
                        if(userConfigInfo.getResData() != null && (TextUtils.equals(userConfigInfo.getResData().getAppPushStatus(), "true") || TextUtils.isEmpty(userConfigInfo.getResData().getAppPushStatus()))) {
                            // appType 2 and appPushStatus true are fixed; deviceId comes from the
                            // push SDK's cloud push service.
                            String jsonStr = "{\"deviceId\":\"" + PushServiceFactory.getCloudPushService().getDeviceId() + "\",\"appType\":2,\"appPushStatus\":true}";

                            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
                            
                            return apiService.bindDevice(requestBody);
                        }
                        return Observable.empty();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo resBaseInfo) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }
    
    public void checkService() {
        // Builds the request on a worker thread from ThreadUtils; the request itself still
        // subscribes on IO and delivers on the main thread.
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                final String projectId = "YOUR_PROJECT_ID";

                JSONObject jsonObject = new JSONObject();

                SecurityUtil securityUtil = new SecurityUtil();
                // The current time in milliseconds, as decimal text, is both signed and sent. The
                // sign is SecurityUtil's encoding of "{projectId:timestamp}", so the same
                // timestamp string must go into both.
                String timeStamp = String.valueOf(System.currentTimeMillis() );
                String sign = securityUtil.encode(String.format("{%s:%s}", projectId, timeStamp));

                jsonObject.put("projectId", projectId);
                jsonObject.put("timestamp", timeStamp);
                jsonObject.put("sign", sign);

                ApiService apiService = RetrofitServiceManager.getInstance().create(ApiService.class);
                apiService.checkService(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toJSONString()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ServiceCheckResult>() {
                            @Override
                            public void accept(ServiceCheckResult serviceCheckResult) throws Exception {
                                if(serviceCheckResult.getResData() != null){
                                    // Only status 1 shows the service dialog; other statuses, a
                                    // missing resData and errors do nothing.
                                    if(serviceCheckResult.getResData().getStatus() == 1){
                                        if(mView != null){
                                            mView.showServiceDialog();
                                        }
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        });
            }
        });
    }
    
    public void queryAgreement(){
        final ApiService apiService = RetrofitServiceManager.getInstance().create(ApiService.class);
        
        // Sends an empty JSON object. Agreements reach the view only when resCode is 1, and
        // failures are silent.
        apiService.queryAgreementUnLogin(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{}"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AgreementInfo>() {
                    @Override
                    public void accept(AgreementInfo agreementInfo) throws Exception {
                        if(agreementInfo != null){
                            if(agreementInfo.getResCode() == 1){
                                if(mView != null){
                                    mView.returnAgreement(agreementInfo);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });

    }
    
    public void agreement(String id, String id2){
        final ApiService apiService = RetrofitServiceManager.getInstance().create(ApiService.class);
        
        // With id2 null the ids array holds only id; otherwise it holds both, e.g. ["a","b"].
        // agreementStatus is always 1, and the reply and errors are ignored.
        String jsonStr;
        if(id2 == null){
            jsonStr = "{\"ids\":[\"" + id + "\"],\"agreementStatus\":1}";
        }else {
            jsonStr = "{\"ids\":[\"" + id + "\",\"" + id2 + "\"],\"agreementStatus\":1}";
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        
        apiService.agreeAgreement(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo resBaseInfo) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
