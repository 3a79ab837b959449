/*
 * Fetches pages of an item list and sends like requests through the shared Retrofit API service,
 * delivering list results to a XiuView on the main thread. A view is attached before requests and
 * detached when it goes away. Every result callback checks the view field first, so responses
 * arriving after detach are dropped. Each request hand-builds a JSON body, runs on the IO
 * scheduler and is observed on the Android main thread.
 */
package com.dormenix.kgparent.mvp;

import android.text.TextUtils;

import com.dormenix.kgparent.bean.ResBaseInfo;
import com.dormenix.kgparent.bean.XiuInfo;
import com.dormenix.kgparent.retrofit.RetrofitServiceManager;
import com.dormenix.kgparent.service.ApiService;
import com.dormenix.kgparent.utils.PreferenceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class XiuPresenter {

    /**
     * Only view that receives callbacks; it is null between detach and the next attach.
     */
    private XiuView mView;

    public void attach(XiuView view) {
        this.mView = view;
    }

    public void detach() {
        this.mView = null;
    }

    public void getXiuInfo(String userId, int pageNum) {

        // Page size is fixed at 10, so userId "u1" with pageNum 2 gives
        // {"userId":"u1","pageNum":2,"pageSize":10}; userId is inserted as-is and must hold no
        // characters that need JSON escaping.
        String json = "{\"userId\":\"" + userId + "\",\"pageNum\":" + pageNum + ",\"pageSize\":" + 10 + "}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                json);
        RetrofitServiceManager.getInstance().create(ApiService.class).queryXiuInfo(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<XiuInfo>() {
                    @Override
                    public void accept(XiuInfo xiuInfo) throws Exception {
                        if (mView != null && xiuInfo != null) {
                            // A resCode of 1 counts as success; any other code falls through to
                            // the message checks below.
                            if (xiuInfo.getResCode() == 1) {
                                mView.onSuccess(xiuInfo);
                            } else {
                                // Only the first resMsg entry is consulted, and an absent or empty
                                // list yields onFail(null).
                                if (xiuInfo.getResMsg() != null && xiuInfo.getResMsg().size() > 0) {
                                    // 判断 msgCode 是否表示 token 过期
                                    if (TextUtils.equals("10006", xiuInfo.getResMsg().get(0).getMsgCode())) {
                                        // The stored token is cleared before the view is told, so
                                        // later requests go out without the actk header.
                                        PreferenceUtil.setAccessToken(null);
                                        mView.onTokenInvalid();
                                    } else {
                                        mView.onFail(xiuInfo.getResMsg().get(0).getMsgText());
                                    }
                                } else {
                                    mView.onFail(null);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network and parse errors always report onFail(null), leaving the view no
                        // text to show.
                        if (mView != null) {
                            mView.onFail(null);
                        }
                    }
                });
    }

    public void like(String communityId, String userId, int liked) {

        // liked goes out as a JSON number and both ids as strings; the result and any error are
        // ignored below.
        String json = "{\"communityId\":\"" + communityId + "\",\"userId\":\"" + userId + "\",\"liked\":" + liked + "}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                json);
        RetrofitServiceManager.getInstance().create(ApiService.class).likeXiu(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo baseInfo) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

}
