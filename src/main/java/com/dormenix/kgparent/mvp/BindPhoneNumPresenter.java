/*
 * Handles changing the account's phone number. sendSms validates the new number for the user id
 * stored in preferences and, only when validation returns resCode 1, chains a request that sends
 * an SMS code to that number. bindNewPhone submits the number with a verification code. Network
 * work runs on IO threads, and results reach the attached BindPhoneNumView on the main thread,
 * where replies after detach are dropped. Neither method checks for message code 10006, so an
 * expired token surfaces as an ordinary onFail.
 */
package com.dormenix.kgparent.mvp;

import com.alibaba.fastjson.JSONObject;
import com.dormenix.kgparent.bean.ResBaseInfo;
import com.dormenix.kgparent.retrofit.RetrofitServiceManager;
import com.dormenix.kgparent.service.ApiService;
import com.dormenix.kgparent.utils.PreferenceUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BindPhoneNumPresenter {

    private BindPhoneNumView mView;

    public void attach(BindPhoneNumView bindPhoneNumView) {
        mView = bindPhoneNumView;
    }

    public void detach() {
        mView = null;
    }

    public void sendSms(final String phoneNum) {
        JSONObject jsonObject = new JSONObject();
        // The id comes from preferences and is sent as a string, so a stored 42 goes out as "42".
        jsonObject.put("id", String.valueOf(PreferenceUtil.getUserId()));
        jsonObject.put("phoneNumber", phoneNum);
        String data = jsonObject.toString();
        final ApiService apiService = RetrofitServiceManager.getInstance().create(ApiService.class);
        // Validate the phone number first, then request the SMS code
        apiService.validatePhone(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<ResBaseInfo, ObservableSource<ResBaseInfo>>() {
                    @Override
                    public ObservableSource<ResBaseInfo> apply(ResBaseInfo resBaseInfo) throws Exception {
                        // On success the validation reply is replaced by the SMS request, so the
                        // subscriber only ever sees the SMS reply. The project code and smsType
                        // values are fixed constants in the body.
                        if (resBaseInfo.getResCode() == 1) {
                            JSONObject smsObject = new JSONObject();
                            smsObject.put("projectCode", "edus-parent");
                            smsObject.put("phone", phoneNum);
                            smsObject.put("smsType", "4");
                            String smsdata = smsObject.toString();
                            return apiService.sendSms(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), smsdata));
                        } else{
                            // A failed validation becomes an error carrying the first server
                            // message text, or null when there is none. It bypasses the success
                            // consumer and lands in the error consumer with that text.
                            String errorMsg = null;
                            if(resBaseInfo.getResMsg() != null && resBaseInfo.getResMsg().size() > 0)
                                errorMsg = resBaseInfo.getResMsg().get(0).getMsgText();
                            return Observable.error(new Throwable(errorMsg));}
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo resBaseInfo) throws Exception {
                        if (mView != null && resBaseInfo != null) {
                            // At this point resCode belongs to the SMS send reply, not to the
                            // validation.
                            if (resBaseInfo.getResCode() == 1) {
                                mView.onSuccess();
                            } else {
                                if (resBaseInfo.getResMsg() != null && resBaseInfo.getResMsg().size() > 0)
                                    mView.onFail(resBaseInfo.getResMsg().get(0).getMsgText());
                                else
                                    mView.onFail(null);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mView != null) {
                            // Unlike bindNewPhone, errors here keep their message. A validation
                            // failure shows the server's text, while a network error shows the
                            // exception message, which may itself be null.
                            if (throwable != null)
                                mView.onFail(throwable.getMessage());
                            else
                                mView.onFail(null);
                        }
                    }
                });
    }

    /**
     * userId is supplied by the caller rather than read from preferences as in sendSms. phoneNum
     * is final so the anonymous success callback can capture it and pass it to onBindSuccess.
     */
    public void bindNewPhone(String userId, final String phoneNum, String verificationCode) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", userId);
        jsonObject.put("phoneNumber", phoneNum);
        jsonObject.put("verificationCode", verificationCode);
        String data = jsonObject.toString();
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .changePhone(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo resBaseInfo) throws Exception {
                        if (mView != null && resBaseInfo != null) {
                            if (resBaseInfo.getResCode() == 1) {
                                mView.onBindSuccess(phoneNum);
                            } else {
                                if (resBaseInfo.getResMsg() != null && resBaseInfo.getResMsg().size() > 0)
                                    mView.onFail(resBaseInfo.getResMsg().get(0).getMsgText());
                                else
                                    mView.onFail(null);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any thrown error reaches the view as onFail(null), losing its message.
                        if (mView != null)
                            mView.onFail(null);
                    }
                });
    }
}
