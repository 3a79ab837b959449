/*
 * Sends a child's record query and a parent-config query as hand-built JSON bodies, runs each
 * request on the IO scheduler and handles the reply on the Android main thread. Record results go
 * to an attached JSView, while the config reply only updates a stored preference flag and needs no
 * view. attach must come before a record query for its result to be seen. After detach, replies
 * are dropped because every view callback checks the field for null first.
 */
package com.dormenix.kgparent.mvp;

import android.text.TextUtils;

import com.dormenix.kgparent.bean.ConfigInfo;
import com.dormenix.kgparent.bean.JSRecordInfo;
import com.dormenix.kgparent.retrofit.RetrofitServiceManager;
import com.dormenix.kgparent.service.ApiService;
import com.dormenix.kgparent.utils.PreferenceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 宝宝信息的记录
 */
public class JSPresenter {

    /**
     * View that receives record results; attach sets it, detach clears it, and it is read only
     * inside main-thread callbacks.
     */
    private JSView mView;

    public void attach(JSView jsView) {
        mView = jsView;
    }

    public void detach() {
        mView = null;
    }

    public void getJsRecordInfo(final String studentId) {
        // Always asks for the first page with five entries; studentId is spliced into the JSON
        // text as given.
        String jsonStr = "{\"studentId\":\"" + studentId + "\",\"pageNum\":1,\"pageSize\":5}";
        
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);

        ApiService apiService = RetrofitServiceManager.getInstance().create(ApiService.class);

        apiService.getJSRecordInfo(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSRecordInfo>() {
                    @Override
                    public void accept(JSRecordInfo jsRecordInfo) throws Exception {
                        if (mView != null) {
                            if (jsRecordInfo != null) {
                                // resCode 1 means success. Otherwise the first message decides:
                                // code "10006" clears the saved access token and reports
                                // onTokenInvalid, any other code passes its text to onFail, and no
                                // messages gives onFail(null). A null response reaches no callback
                                // at all.
                                if (jsRecordInfo.getResCode() == 1) {
                                    mView.onSuccess(jsRecordInfo);
                                } else {
                                    if (jsRecordInfo.getResMsg() != null && jsRecordInfo.getResMsg().size() > 0) {
                                        if(TextUtils.equals("10006", jsRecordInfo.getResMsg().get(0).getMsgCode())){
                                            PreferenceUtil.setAccessToken(null);
                                            mView.onTokenInvalid();
                                        }else{
                                            mView.onFail(jsRecordInfo.getResMsg().get(0).getMsgText());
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
                        // Network or parsing errors give onFail(null), so the view gets no server
                        // text to show.
                        if (mView != null) {
                            mView.onFail(null);
                        }
                    }
                });
    }

    public void getCardConfig(final String studentId) {
        String jsonStr = "{\"studentId\":\"" + studentId + "\"}";

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);

        ApiService apiService = RetrofitServiceManager.getInstance().create(ApiService.class);

        apiService.queryStudentParentConfig(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ConfigInfo>() {
                    @Override
                    public void accept(ConfigInfo configInfo) throws Exception {
                        if (configInfo != null) {
                            if (configInfo.getResCode() == 1) {
                                // Example: cardEnable 1 with allowableParentCount 0 stores true,
                                // while cardEnable 1 with a count of 2, or cardEnable 0, stores
                                // false. A non-1 resCode or an error leaves the stored flag
                                // unchanged.
                                PreferenceUtil.setJumpCard(configInfo.getResData().getCardEnable() == 1 && configInfo.getResData().getAllowableParentCount() == 0);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }
    
}
