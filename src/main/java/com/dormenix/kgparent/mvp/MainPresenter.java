/*
 * Runs the main screen's background requests. Each public method builds a JSON body, sends it
 * through the ApiService from RetrofitServiceManager on the io scheduler, and handles the reply on
 * the Android main thread, except getObsAuthInfo. Replies become PreferenceUtil writes, an
 * EventBus post, new values in Constants and the application's ObsClient, or callbacks on the
 * MainView held between attach and detach. Every callback that touches the view checks it for
 * null, so a reply after detach still updates stored state but reaches no screen. Errors are
 * dropped silently everywhere except getUserInfo, which treats any failure as a lost session.
 */
package com.dormenix.kgparent.mvp;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.video.common.utils.ThreadUtils;
import com.dormenix.kgparent.app.KinderGartenApplication;
import com.dormenix.kgparent.bean.AgreementInfo;
import com.dormenix.kgparent.bean.ObsAuthInfo;
import com.dormenix.kgparent.bean.ResBaseInfo;
import com.dormenix.kgparent.bean.ServiceCheckResult;
import com.dormenix.kgparent.bean.UserConfigInfo;
import com.dormenix.kgparent.bean.UserInfo;
import com.dormenix.kgparent.event.LoginSuccessEvent;
import com.dormenix.kgparent.retrofit.RetrofitServiceManager;
import com.dormenix.kgparent.service.ApiService;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.DateUtils;
import com.dormenix.kgparent.utils.PreferenceUtil;
import com.dormenix.kgparent.utils.SecurityUtil;
import com.obs.services.ObsClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class MainPresenter {

    /**
     * Target of the result callbacks. It is null before attach and after detach, and replies may
     * arrive at either time.
     */
    private MainView mView;

    /**
     * A later call replaces the earlier view; requests already in flight report to whichever view
     * is attached when their reply lands.
     */
    public void attach (final MainView view) {
        this.mView = view;
    }

    /**
     * Requests in flight are not cancelled. Their replies still run and still write
     * PreferenceUtil; only the view calls are skipped.
     */
    public void detach () {
        mView = null;
    }

    /**
     * Fetches the parent's profile and makes the first student in the reply the current one.
     * Success posts a LoginSuccessEvent and mirrors student, parent and student-list data into
     * PreferenceUtil. A null reply, a resCode other than 1, or any error clears the access token
     * and calls onTokenInvalid.
     */
    public void getUserInfo (String id) {
        // For id 42 the body is {"parentId":"42"}; the id is always sent as a JSON string.
        String json = "{\"parentId\":" + "\""+id+"\"" + "}";
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), json);
        // The network call runs on the io scheduler and the reply is handled on the main thread,
        // so the view calls and the EventBus post below are made from the UI thread.
        RetrofitServiceManager.getInstance().create(ApiService.class).getUserInfo(requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfo>() {
                    @Override
                    public void accept(UserInfo userInfo) throws Exception {
                        // The token is cleared before the view is notified, so onTokenInvalid
                        // already finds no stored token.
                        if(userInfo == null) {
                            PreferenceUtil.setAccessToken(null);
                            if(mView != null) {
                                mView.onTokenInvalid();
                            }
                            return;
                        }
                        // A parent with no students yet keeps the session and the stored data.
                        if(userInfo.getResCode() == 1 && userInfo.getResData().getStudents().isEmpty()) {
                            return;
                        }
                        // Only the first student becomes current. The count, for example 3 for
                        // three children, goes to both the event and preferences, and the whole
                        // list is saved as JSON further down.
                        if(userInfo.getResCode() == 1) {
                            UserInfo.Student student = userInfo.getResData().getStudents().get(0);
                            int studentCount = userInfo.getResData().getStudents().size();
                            // The event is posted before the preference writes below, so a
                            // subscriber that runs on the posting thread and reads PreferenceUtil
                            // may still see the previous student.
                            LoginSuccessEvent event = new LoginSuccessEvent();
                            event.setClassId(student.getClassId());
                            event.setClassName(student.getClassName());
                            event.setSchoolName(student.getSchoolName());
                            event.setStudentId(student.getId());
                            event.setStudentName(student.getName());
                            event.setStudentPhoto(student.getPhotoUrl());
                            event.setUserHeadImg(userInfo.getResData().getParent().getHeadImage());
                            event.setUserId(userInfo.getResData().getParent().getId());
                            event.setStudentSex(student.getSex());
                            event.setStudentAge(student.getAge());
                            event.setChildCount(studentCount);
                            event.setStudentBirth(student.getBirthday());
                            EventBus.getDefault().post(event);

                            // Current-student selection, including school id and name, all taken
                            // from the first student's record.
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

                            // Parent profile fields, read from the parent object of the same
                            // reply.
                            PreferenceUtil.setUserName(userInfo.getResData().getParent().getName());
                            PreferenceUtil.setUserHeadImg(userInfo.getResData().getParent().getHeadImage());
                            PreferenceUtil.setUserPhone(userInfo.getResData().getParent().getPhoneNumber());
                            PreferenceUtil.setUserNickName(userInfo.getResData().getParent().getNickName());
                            // The parent's photo object may be absent; in that case null is stored
                            // instead of calling getPhotoUrl on it.
                            String userPhoto = userInfo.getResData().getParent().getPhoto()==null?null:userInfo
                                    .getResData().getParent().getPhoto().getPhotoUrl();
                            PreferenceUtil.setUserPhoto(userPhoto);
                            PreferenceUtil.setChildCount(studentCount);
                            // The full student list, serialised with fastjson, so the students
                            // after the first are kept as well.
                            PreferenceUtil.setStudentsJsonStr(JSON.toJSONString(userInfo.getResData().getStudents()));

                            // A successful profile load resets the cookie JSON to null and clears
                            // the need-update-latest-info flag.
                            PreferenceUtil.setCookieInfoJson(null);
                            PreferenceUtil.setNeedUpdateLatestInfo(false);



                        } else {
                            // Any resCode other than 1 is handled as an invalid session, not as a
                            // passing error.
                            PreferenceUtil.setAccessToken(null);
                            if(mView != null) {
                                mView.onTokenInvalid();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Every error ends the session, including a network failure while offline.
                        // It also covers an exception thrown by the success consumer above, which
                        // RxJava routes to this consumer.
                        PreferenceUtil.setAccessToken(null);
                        if(mView != null) {
                            mView.onTokenInvalid();
                        }
                    }
                });
    }

    /**
     * Asks the server to clear messages of subject type 5 for one student. The reply and any error
     * are ignored, so nothing local changes.
     */
    public void clearMsg(String studentId) {
        // For student s1 the body is {"studentId":"s1","subjectType":"5"}.
        String json = "{\"studentId\":"+"\""+studentId+"\""+",\"subjectType\":\"5\"}";
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitServiceManager.getInstance().create(ApiService.class).clearMsg(requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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

    /**
     * Reports device parameters as a one-element JSON array. The systemVersion argument goes into the
     * numeric "systemVersion" field, while "systemType" is always the literal "android". Example:
     * 1920, 1080 and 480 end as "heightPixels":1920,"widthPixels":1080,"dpi":480}}].
     */
    public void deviceInfoReport(String userId, String userName, String brand,
                                 String model, int systemVersion, int heightPixels, int widthPixels, int dpi) {
        String json = "[{\"eventType\":\"deviceParam\",\"eventTime\":\"";
        // eventTime is the current time formatted by DateUtils.formatTime and written as a quoted
        // string.
        json += DateUtils.formatTime(System.currentTimeMillis());
        json += "\",\"deviceType\":\"android\",\"appType\":\"parent\",";
        // personId is quoted by hand. personName, brand and model go through JSON.toJSONString,
        // which adds quotes and escapes; a null userName becomes the bare token null.
        json += "\"personId\":\"" + userId + "\"," + "\"personName\":" + JSON.toJSONString(userName);
        json += ",\"detail\":{" + "\"brand\":" + JSON.toJSONString(brand) + ",";
        json += "\"model\":" + JSON.toJSONString(model) + ",";
        json += "\"systemType\":\"android\",";
        json += "\"systemVersion\":" + systemVersion + ",";
        json += "\"heightPixels\":" + heightPixels + ",";
        json += "\"widthPixels\":" + widthPixels + ",";
        json += "\"dpi\":" + dpi + "}}]";
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitServiceManager.getInstance().create(ApiService.class).deviceInfoReport(requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo resBaseInfo) throws Exception {
                        // Only resCode 1 clears the need-report flag; an error or any other code
                        // leaves the flag unchanged.
                        if(resBaseInfo.getResCode() == 1) {
                            PreferenceUtil.setNeedReport(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Sends an alive event with the same envelope as deviceInfoReport but no detail object, to the
     * same deviceInfoReport endpoint.
     */
    public void daylyReport(String userId, String userName) {
        String json = "[{\"eventType\":\"alive\",\"eventTime\":\"";
        json += DateUtils.formatTime(System.currentTimeMillis());
        json += "\",\"deviceType\":\"android\",\"appType\":\"parent\",";
        json += "\"personId\":\"" + userId + "\"," + "\"personName\":" + JSON.toJSONString(userName);
        // Closes the single event object and the array, giving [{...,"personName":"Ann"}] for user
        // name Ann.
        json += "}]";
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitServiceManager.getInstance().create(ApiService.class).deviceInfoReport(requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo resBaseInfo) throws Exception {
                        if(resBaseInfo.getResCode() == 1) {
                            // Stores today's day of year, for example 32 on February 1st, only
                            // when resCode is 1; a failure keeps the previously stored day.
                            PreferenceUtil.setReportDay(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Queries the parentCommunityOpenStatus config and saves the result as the Xiuxiu switch in
     * PreferenceUtil and on the view.
     */
    public void checkXiuxiuSwitch () {
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), "{\"configNameList\":[\"parentCommunityOpenStatus\"]}");
        RetrofitServiceManager.getInstance().create(ApiService.class).queryUserConfig(requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserConfigInfo>() {
                    @Override
                    public void accept(UserConfigInfo userConfigInfo) throws Exception {
                        if(userConfigInfo.getResData() != null) {
                            // Only the exact string "true" turns the switch on; null, "TRUE" or
                            // "1" all give false.
                            boolean switchIs = TextUtils.equals(userConfigInfo.getResData().getParentCommunityOpenStatus(), "true");
                            PreferenceUtil.setXiuxiuSwitch(switchIs);
                            if(mView != null) {
                                mView.setXiuxiuSwitch(switchIs);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Builds a signed status request on a ThreadUtils worker thread. When the server reports
     * status 1, it asks the view to show its service dialog.
     */
    public void checkService () {
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                JSONObject requestBody = new JSONObject();
                SecurityUtil securityUtil = new SecurityUtil();
                // The timestamp is epoch milliseconds as a decimal string. The same string is both
                // signed and sent, so the two must stay one value.
                String formatTime = String.valueOf(System.currentTimeMillis());
                // The signed text is the project id and the timestamp joined by a colon inside
                // braces, with no quotes. For timestamp 1000 it ends in ":1000}".
                String sign = securityUtil.encode(String.format("{%s:%s}", "YOUR_PROJECT_ID", formatTime));
                requestBody.put("projectId", "YOUR_PROJECT_ID");
                requestBody.put("timestamp", formatTime);
                requestBody.put("sign", sign);
                // subscribeOn still moves the call to the io scheduler, and the reply comes back
                // on the main thread even though this block started on a worker thread.
                RetrofitServiceManager.getInstance().create(ApiService.class).checkService(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        requestBody.toJSONString())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ServiceCheckResult>() {
                            @Override
                            public void accept(ServiceCheckResult serviceCheckResult) throws Exception {
                                // A missing resData is ignored, and any status other than 1 does
                                // nothing.
                                if(serviceCheckResult.getResData() == null)
                                    return;
                                else if(serviceCheckResult.getResData().getStatus() == 1) {
                                    if(mView != null) {
                                        mView.showServiceDialog();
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

    /**
     * Requests agreement data with an empty JSON object body and passes it to the view only when
     * resCode is 1.
     */
    public void queryAgreement() {
        RetrofitServiceManager.getInstance().create(ApiService.class).queryAgreement(RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), "{}"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AgreementInfo>() {
                    @Override
                    public void accept(AgreementInfo info) throws Exception {
                        if(info != null && info.getResCode() == 1) {
                            if(mView != null) {
                                mView.returnAgreement(info);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Marks one or two agreements as accepted by sending agreementStatus 1 with their ids.
     */
    public void agreement (String id, String id1) {
        String json = "";
        // A null id1 sends a one-element list such as "ids":["a"]; otherwise both go, as
        // "ids":["a","b"].
        if(id1 == null) {
            json = "{\"ids\":[\"" + id + "\"],\"agreementStatus\":1}";
        } else {
            json = "{\"ids\":[\"" + id + "\",\"" + id1 + "\"],\"agreementStatus\":1}";
        }
        // The reply and errors are discarded, so the caller gets no signal whether the acceptance
        // was stored.
        RetrofitServiceManager.getInstance().create(ApiService.class).agreeAgreement(RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), json)).subscribeOn(Schedulers.io())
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

    /**
     * Fetches object-storage credentials and installs them as shared state: the bucket name and
     * URL in Constants, and a new ObsClient in KinderGartenApplication.
     */
    public void getObsAuthInfo() {
        RetrofitServiceManager.getInstance().create(ApiService.class).getObsAuthInfo(RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), "{}")).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new Consumer<ObsAuthInfo>() {
                    @Override
                    public void accept(ObsAuthInfo obsAuthInfo) throws Exception {
                        // Nothing changes unless resCode is 1 and resData is present, so earlier
                        // credentials stay in place on failure.
                        if(obsAuthInfo != null && obsAuthInfo.getResCode() == 1 && obsAuthInfo.getResData() != null) {
                            Constants.BUCKET = obsAuthInfo.getResData().getBucketName();
                            // OBS_URL is the bucket, a dot, the endpoint and a trailing slash;
                            // bucket b and endpoint ep give b.ep/, with no scheme added.
                            Constants.OBS_URL = obsAuthInfo.getResData().getBucketName() + "." + obsAuthInfo.getResData().getEndPoint() + "/";
                            // The client takes access key, secret key, security token and endpoint
                            // in that order; each successful call replaces the application's
                            // client.
                            KinderGartenApplication.setObsClient(new ObsClient(obsAuthInfo.getResData().getAk(), obsAuthInfo.getResData().getSk(),
                                    obsAuthInfo.getResData().getSecurityToken(), obsAuthInfo.getResData().getEndPoint()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

}
