/*
 * Handles logout and push-device unbinding, each sent as one JSON request on the IO scheduler with
 * the reply handled on the main thread. Results are reported to an attached LogoutView. Both
 * requests treat message code "10006" as a finished logout and call onSuccess, so the view sees it
 * the same as a successful logout. attach and detach set and clear the view, and replies that
 * arrive with no view attached are dropped.
 */
package com.dormenix.kgparent.mvp;

import android.text.TextUtils;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.dormenix.kgparent.bean.ResBaseInfo;
import com.dormenix.kgparent.retrofit.RetrofitServiceManager;
import com.dormenix.kgparent.service.ApiService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 用户登出相关
 */
public class LogoutPresenter {

    /**
     * Set by attach and cleared by detach; each callback checks it for null before use.
     */
    private LogoutView mView;

    public void attach(LogoutView logoutView) {
        mView = logoutView;
    }

    public void detach() {
        mView = null;
    }

    public void logout(String userId) {
        // projectCode is fixed; userId is spliced into the JSON text as given.
        String jsonStr = "{\"projectCode\":\"edus-parent\",\"userId\":\"" + userId + "\"}";
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);

        ApiService apiService = RetrofitServiceManager.getInstance().create(ApiService.class);

        apiService.loginOut(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo resBaseInfo) throws Exception {
                        if (mView != null) {
                            if (resBaseInfo != null) {
                                // resCode 1 calls onSuccess. Otherwise code "10006" also calls
                                // onSuccess, any other first message goes to onFail with its text,
                                // and no messages gives onFail(null). A null reply does nothing,
                                // and errors give onFail(null).
                                if (resBaseInfo.getResCode() == 1) {
                                    mView.onSuccess();
                                } else {
                                    if (resBaseInfo.getResMsg() != null && resBaseInfo.getResMsg().size() > 0) {
                                        if (TextUtils.equals("10006", resBaseInfo.getResMsg().get(0).getMsgCode())) {
                                            mView.onSuccess();
                                        } else {
                                            mView.onFail(resBaseInfo.getResMsg().get(0).getMsgText());
                                        }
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

    public void unBindDeviceLogOut() {
        // Unbinds the push SDK's device id for appType 2, the same app type used when
        // checkPushSwitch binds it at login.
        String jsonStr = "{\"deviceId\":\"" + PushServiceFactory.getCloudPushService().getDeviceId() + "\",\"appType\":2}";

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);

        ApiService apiService = RetrofitServiceManager.getInstance().create(ApiService.class);
        apiService.unBindDevice(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo resBaseInfo) throws Exception {
                        if (mView != null) {
                            if (resBaseInfo != null) {
                                // Success here calls onUnBindSuccess, but code "10006" calls
                                // onSuccess instead, so a finished unbind can arrive through
                                // either callback. Other failures follow the same rules as logout.
                                if (resBaseInfo.getResCode() == 1) {
                                    mView.onUnBindSuccess();
                                } else {
                                    if (resBaseInfo.getResMsg() != null && resBaseInfo.getResMsg().size() > 0) {
                                        if (TextUtils.equals("10006", resBaseInfo.getResMsg().get(0).getMsgCode())) {
                                            mView.onSuccess();
                                        } else {
                                            mView.onFail(resBaseInfo.getResMsg().get(0).getMsgText());
                                        }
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
}
