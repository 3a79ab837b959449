/*
 * Performs two image-viewer actions: deleting one media item from a group and adding a media URL
 * to the collection. Each is reported to an ImgViewView held between attach and detach. Requests
 * run on an I/O thread and replies arrive on the main thread, where a detached view causes the
 * result to be dropped. resCode 1 maps to onDeleteSucess or onCollectSuccess, and a first message
 * code "10006" clears the access token and calls onTokenInvalid. Other codes, empty message lists
 * and network errors go to onFail, with null when there is no text.
 */
package com.dormenix.kgparent.mvp;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dormenix.kgparent.bean.ResBaseInfo;
import com.dormenix.kgparent.retrofit.RetrofitServiceManager;
import com.dormenix.kgparent.service.ApiService;
import com.dormenix.kgparent.utils.PreferenceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ImgViewPresenter {
    /**
     * Null before attach and after detach, and every handler checks it first.
     */
    private ImgViewView mView;

    public void attach(ImgViewView view) {
        mView = view;
    }

    public void detach() {
        mView = null;
    }

    @SuppressLint("CheckResult")
    public void deleteImage(String mediaId, String groupId) {
        JSONObject object = new JSONObject();
        // The groupId argument is sent as the id. The single mediaId is wrapped in a one-element
        // mediaIds array.
        object.put("id", groupId);
        JSONArray array = new JSONArray();
        array.add(mediaId);
        object.put("mediaIds", array);
        // fastjson serializes the object, so groupId g1 and mediaId m1 give a body holding id g1
        // and mediaIds [m1].
        RetrofitServiceManager.getInstance().create(ApiService.class)
                .deleteGroup(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo info) throws Exception {
                        if (mView != null && info != null) {
                            if (info.getResCode() == 1) {
                                mView.onDeleteSucess();
                            } else {
                                // Only the first message entry is consulted, and an empty list
                                // gives onFail(null).
                                if (info.getResMsg() != null && info.getResMsg().size() > 0) {
                                    if (TextUtils.equals("10006", info.getResMsg().get(0).getMsgCode())) {
                                        // token失效，需重新登录
                                        PreferenceUtil.setAccessToken(null);
                                        mView.onTokenInvalid();
                                    } else {
                                        mView.onFail(info.getResMsg().get(0).getMsgText());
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
                        // Network or parsing failures carry no text, so the view gets
                        // onFail(null).
                        if (mView != null) {
                            mView.onFail(null);
                        }

                    }
                });
    }

    /**
     * Saves a single media URL as a collection item, with mediaType fixed at 0 and the URL
     * concatenated into the body as given. Success calls onCollectSuccess.
     */
    @SuppressLint("CheckResult")
    public void addCollection(String mediaUrl) {

        String body = "{\"mediaUrl\":\"" +
                mediaUrl + "\", \"mediaType\":0}";
        RetrofitServiceManager.getInstance().create(ApiService.class)
                .addCollection(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo info) throws Exception {
                        if (mView != null && info != null) {
                            if (info.getResCode() == 1) {
                                mView.onCollectSuccess();
                            } else {
                                if (info.getResMsg() != null && info.getResMsg().size() > 0) {
                                    // Same token rule as deleteImage: the stored access token is
                                    // cleared before the view is told.
                                    if (TextUtils.equals("10006", info.getResMsg().get(0).getMsgCode())) {
                                        // token失效，需重新登录
                                        PreferenceUtil.setAccessToken(null);
                                        mView.onTokenInvalid();
                                    } else {
                                        mView.onFail(info.getResMsg().get(0).getMsgText());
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
                        if (mView != null) {
                            mView.onFail(null);
                        }

                    }
                });
    }

}
