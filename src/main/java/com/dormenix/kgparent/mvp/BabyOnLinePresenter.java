/*
 * Talks to the camera and viewing endpoints for one student on behalf of an attached
 * BabyOnLineView. It loads camera info, requests a camera id for a lens, checks viewing status,
 * calls tryPlay, and queries or submits an apply request. Each method posts a JSON body on an IO
 * thread and handles the parsed reply on the main thread, dropping it if detach has cleared the
 * view. In every method a first message code of 10006 clears the stored access token and calls
 * onTokenInvalid; other outcomes go to callbacks that differ per method. The presenter holds no
 * state besides the view.
 */
package com.dormenix.kgparent.mvp;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dormenix.kgparent.bean.BabyOnLineApplyInfo;
import com.dormenix.kgparent.bean.BabyViewTime;
import com.dormenix.kgparent.bean.CameraAuthWrapInfo;
import com.dormenix.kgparent.bean.CameraInfo;
import com.dormenix.kgparent.bean.ResBaseInfo;
import com.dormenix.kgparent.retrofit.RetrofitServiceManager;
import com.dormenix.kgparent.service.ApiService;
import com.dormenix.kgparent.utils.PreferenceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BabyOnLinePresenter {

    /**
     * The only reference the presenter keeps. It is null until attach and after detach, and every
     * callback checks it before use.
     */
    private BabyOnLineView mView;

    public void attach(BabyOnLineView view) {
        mView = view;
    }

    public void detach() {
        mView = null;
    }

    /**
     * Loads camera info for the student. Any failure other than code 10006 ends in the same
     * showErrorAlert call, whether it is a reply with a message, one without, or a thrown error,
     * so the view cannot tell these cases apart.
     */
    public void getCameraInfo(String studentId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("studentId", studentId);
        String data = jsonObject.toString();
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .getCameraInfo(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CameraInfo>() {
                    @Override
                    public void accept(CameraInfo cameraInfo) throws Exception {
                        // A null reply skips every branch, leaving the view without any callback.
                        if (mView != null && cameraInfo != null) {
                            if (cameraInfo.getResCode() == 1) {
                                mView.returnCameraInfo(cameraInfo);
                            } else {
                                if (cameraInfo.getResMsg() != null && cameraInfo.getResMsg().size() > 0) {
                                    // Code 10006 is checked before any other failure handling so
                                    // the token is cleared first; the same check repeats in each
                                    // method below.
                                    if (TextUtils.equals("10006", cameraInfo.getResMsg().get(0).getMsgCode())) {//token失效或被顶替
                                        PreferenceUtil.setAccessToken(null);
                                        mView.onTokenInvalid();
                                    } else
                                        mView.showErrorAlert();
                                } else
                                    mView.showErrorAlert();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // In RxJava 2 this also receives exceptions thrown by the success consumer
                        // above, not only network and parsing failures.
                        if (mView != null)
                            mView.showErrorAlert();
                    }
                });
    }

    /**
     * authInfomation is sent as lensId and helpState as the string watchType. A helpState of 2
     * goes out as "2", while relationType in getCameraStatus stays a number.
     */
    public void getCameraID(String studentId, String authInfomation, int helpState) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("studentId", studentId);
        jsonObject.put("lensId", authInfomation);
        jsonObject.put("watchType", String.valueOf(helpState));
        String data = jsonObject.toString();
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .getCameraID(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CameraAuthWrapInfo>() {
                    @Override
                    public void accept(CameraAuthWrapInfo cameraAuthWrapInfo) throws Exception {
                        if (mView != null && cameraAuthWrapInfo != null) {
                            // Success here also requires resData. A resCode of 1 with null resData
                            // is handled as a failure and reaches showCameraIdError, unless its
                            // first message code is 10006.
                            if (cameraAuthWrapInfo.getResCode() == 1 && cameraAuthWrapInfo.getResData() != null) {
                                mView.returnCameraId(cameraAuthWrapInfo);
                            } else {
                                if (cameraAuthWrapInfo.getResMsg() != null && cameraAuthWrapInfo.getResMsg().size() > 0) {
                                    if (TextUtils.equals("10006", cameraAuthWrapInfo.getResMsg().get(0).getMsgCode())) {//token失效或被顶替
                                        PreferenceUtil.setAccessToken(null);
                                        mView.onTokenInvalid();
                                    } else
                                        mView.showCameraIdError();
                                } else
                                    mView.showCameraIdError();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A thrown error, including one raised inside returnCameraId, ends in
                        // showCameraIdError.
                        if (mView != null)
                            mView.showCameraIdError();
                    }
                });
    }

    /**
     * Checks viewing status for a camera. The arguments go into the body under their own keys,
     * with cameraID sent as cameraId and relationType kept as a number. Every failure except 10006
     * collapses into onTickFail without a message.
     */
    public void getCameraStatus(String cameraID, String parentId, String studentId, String studentName, String schoolId, int relationType) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("studentId", studentId);
        jsonObject.put("cameraId", cameraID);
        jsonObject.put("parentId", parentId);
        jsonObject.put("studentName", studentName);
        jsonObject.put("schoolId", schoolId);
        jsonObject.put("relationType", relationType);
        String data = jsonObject.toString();
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .getCameraStatus(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BabyViewTime>() {
                    @Override
                    public void accept(BabyViewTime babyViewTime) throws Exception {
                        if (mView != null && babyViewTime != null) {
                            if (babyViewTime.getResCode() == 1) {
                                // Unlike getCameraID, resCode 1 alone is enough here; the reply is
                                // passed on without checking its data.
                                mView.returnStatus(babyViewTime);
                            } else {
                                if (babyViewTime.getResMsg() != null && babyViewTime.getResMsg().size() > 0) {
                                    if (TextUtils.equals("10006", babyViewTime.getResMsg().get(0).getMsgCode())) {//token失效或被顶替
                                        PreferenceUtil.setAccessToken(null);
                                        mView.onTokenInvalid();
                                    } else
                                        mView.onTickFail();
                                } else
                                    mView.onTickFail();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mView != null)
                            mView.onTickFail();
                    }
                });
    }

    /**
     * Posts an empty JSON object and reports back only when the token has expired. A success, any
     * other failure code and any thrown error produce no view callback.
     */
    public void tryPlay() {
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .tryPlay(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{}"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo resBaseInfo) {
                        if (mView != null && resBaseInfo != null) {
                            if (resBaseInfo.getResCode() != 1) {
                                if (resBaseInfo.getResMsg() != null && resBaseInfo.getResMsg().size() > 0) {
                                    if (TextUtils.equals("10006", resBaseInfo.getResMsg().get(0).getMsgCode())) {//token失效或被顶替
                                        PreferenceUtil.setAccessToken(null);
                                        mView.onTokenInvalid();
                                    }
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
    }

    /**
     * The argument order is parentId then studentId, the reverse of babyOnLineApply. Apart from
     * code 10006, every reply, failed or not, is passed to returnApplyInfo, so the view must read
     * resCode itself to know the outcome.
     */
    public void queryBabyOnLineApply(String parentId, String studentId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("studentId", studentId);
        jsonObject.put("parentId", parentId);
        String data = jsonObject.toString();
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .queryBabyOnLineApply(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BabyOnLineApplyInfo>() {
                    @Override
                    public void accept(BabyOnLineApplyInfo babyOnLineApplyInfo) throws Exception {
                        if (mView != null && babyOnLineApplyInfo != null) {
                            if (babyOnLineApplyInfo.getResCode() == 1) {
                                mView.returnApplyInfo(babyOnLineApplyInfo);
                            } else {
                                if (babyOnLineApplyInfo.getResMsg() != null && babyOnLineApplyInfo.getResMsg().size() > 0) {
                                    if (TextUtils.equals("10006", babyOnLineApplyInfo.getResMsg().get(0).getMsgCode())) {//token失效或被顶替
                                        PreferenceUtil.setAccessToken(null);
                                        mView.onTokenInvalid();
                                    } else
                                        mView.returnApplyInfo(babyOnLineApplyInfo);
                                } else
                                    mView.returnApplyInfo(babyOnLineApplyInfo);
                            }

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A thrown error still yields a call to returnApplyInfo, with a freshly
                        // constructed BabyOnLineApplyInfo that holds only that class's default
                        // values, even though no response arrived.
                        if (mView != null)
                            mView.returnApplyInfo(new BabyOnLineApplyInfo());
                    }
                });
    }

    /**
     * Submits the apply request. Success calls onApplyedOk; a failure calls onFail with the first
     * server message text, or null when the reply has none or the request threw.
     */
    public void babyOnLineApply(String studentId, String parentId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("studentId", studentId);
        jsonObject.put("parentId", parentId);
        String data = jsonObject.toString();
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .babyOnLineApply(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo resBaseInfo) throws Exception {
                        if (mView != null && resBaseInfo != null) {
                            if (resBaseInfo.getResCode() == 1) {
                                // onApplyedOk receives nothing from the reply; only resCode
                                // decides it.
                                mView.onApplyedOk();
                            } else {
                                if (resBaseInfo.getResMsg() != null && resBaseInfo.getResMsg().size() > 0) {
                                    if (TextUtils.equals("10006", resBaseInfo.getResMsg().get(0).getMsgCode())) {//token失效或被顶替
                                        PreferenceUtil.setAccessToken(null);
                                        mView.onTokenInvalid();
                                    } else
                                        mView.onFail(resBaseInfo.getResMsg().get(0).getMsgText());
                                } else
                                    mView.onFail(null);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mView != null)
                            mView.onFail(null);
                    }
                });
    }
}
