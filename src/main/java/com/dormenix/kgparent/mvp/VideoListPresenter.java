/*
 * Fetches the video list for one tag and hands it to an attached VideoListView. The request body
 * is a JSON object holding only tagId; it is sent off the main thread, and the reply is handled on
 * the main thread. A resCode of 1 goes to onSuccess. Other codes go to onFail with the first
 * message text, or to onTokenInvalid after the stored token is cleared when that message code is
 * "10006". Errors and empty message lists give onFail(null).
 */
package com.dormenix.kgparent.mvp;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dormenix.kgparent.bean.VideoWrap;
import com.dormenix.kgparent.retrofit.RetrofitServiceManager;
import com.dormenix.kgparent.service.ApiService;
import com.dormenix.kgparent.utils.PreferenceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class VideoListPresenter {
    /**
     * Set by attach and cleared by detach. detach does not cancel requests in flight; their
     * callbacks see null and return.
     */
    private VideoListView mView;

    public void attach(VideoListView view) {
        mView = view;
    }

    public void detach() {
        mView = null;
    }

    public void getVideoList(String id) {
        JSONObject jo = new JSONObject();
        jo.put("tagId", id);
        String json = jo.toJSONString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .getVideoList(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VideoWrap>() {
                    @Override
                    public void accept(VideoWrap info) throws Exception {
                        // After detach the view is null and the reply is dropped; a null body is
                        // also ignored.
                        if (null == mView || null == info) return;
                        if (info.getResCode() == 1) {
                            mView.onSuccess(info);
                        } else {
                            if (null == info.getResMsg() || info.getResMsg().size() <= 0)
                                mView.onFail(null);
                            else {
                                if (TextUtils.equals("10006", info.getResMsg().get(0).getMsgCode())) {
                                    PreferenceUtil.setAccessToken(null);
                                    mView.onTokenInvalid();
                                } else
                                    mView.onFail(info.getResMsg().get(0).getMsgText());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (null != mView) mView.onFail(null);
                    }
                });
    }
}
