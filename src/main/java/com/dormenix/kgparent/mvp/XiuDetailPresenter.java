/*
 * Handles actions on one post's detail screen: collecting it into an existing or a new folder,
 * liking it, cancelling a collection and loading the post's details. Each method posts a fastjson
 * body on the io scheduler and checks the reply on the main thread against the attached
 * XiuDetailView, returning early once detach has cleared it. collect, newCollect and getDetailInfo
 * report failures through onFail, or through onTokenInvalid after clearing the stored access token
 * when the first message code is "10006". like reports only success, and collectCancel ignores its
 * result entirely.
 */
package com.dormenix.kgparent.mvp;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dormenix.kgparent.bean.NewCollectInfo;
import com.dormenix.kgparent.bean.ResBaseInfo;
import com.dormenix.kgparent.bean.XiuDetailInfo;
import com.dormenix.kgparent.retrofit.RetrofitServiceManager;
import com.dormenix.kgparent.service.ApiService;
import com.dormenix.kgparent.utils.PreferenceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class XiuDetailPresenter {
    /**
     * Cleared by detach. Later replies are dropped, but requests in flight are not cancelled.
     */
    private XiuDetailView mView;

    public void attach(XiuDetailView view) {
        mView = view;
    }

    public void detach() {
        mView = null;
    }

    /**
     * userType is always "parent". cover is never sent; the callback only holds it and hands it to
     * onSuccess along with folderName and folderId on success.
     */
    public void collect(String userId, String contentId, String folderId, String folderName, String cover) {
        JSONObject jo = new JSONObject();
        jo.put("userId", userId);
        jo.put("userType", "parent");
        jo.put("contentId", contentId);
        jo.put("folderId", folderId);
        jo.put("folderName", folderName);
        String json = jo.toJSONString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .collect(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo info) throws Exception {
                        if (null == mView || null == info) return;
                        if (info.getResCode() == 1) {
                            mView.onSuccess(folderName, cover, folderId);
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

    /**
     * Creates the folder and collects contentId into it in one request. No folderId is sent; the
     * new folder's id is read from the response.
     */
    public void newCollect(String userId, String folderName, String contentId) {
        JSONObject jo = new JSONObject();
        jo.put("userId", userId);
        jo.put("userType", "parent");
        jo.put("contentId", contentId);
        jo.put("folderName", folderName);
        String json = jo.toJSONString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .newCollect(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NewCollectInfo>() {
                    @Override
                    public void accept(NewCollectInfo info) throws Exception {
                        if (null == mView || null == info) return;
                        if (info.getResCode() == 1) {
                            // The image argument is null here, unlike in collect, and the id comes
                            // from the response's resData rather than from the caller.
                            mView.onSuccess(folderName, null, info.getResData().getId());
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

    /**
     * like is sent as liked and echoed to onLikedSuccess on resCode 1. Any other code, including
     * the token failure, and any network error produce no callback.
     */
    public void like(String id, String user, final int like) {
        JSONObject jo = new JSONObject();
        jo.put("communityId", id);
        jo.put("userId", user);
        jo.put("liked", like);
        String json = jo.toJSONString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .likeXiu(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo info) throws Exception {
                        if (null == mView || null == info) return;
                        if (info.getResCode() == 1) {
                            mView.onLikedSuccess(like);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Both the reply and any error are ignored, so the view is never told whether the cancel
     * succeeded.
     */
    public void collectCancel(String id, String user) {
        JSONObject jo = new JSONObject();
        jo.put("contentId", id);
        jo.put("userId", user);
        jo.put("userType", "parent");
        String json = jo.toJSONString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .collectCancel(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo info) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * The post's communityId is sent as id.
     */
    public void getDetailInfo(String userId, String communityId) {
        JSONObject jo = new JSONObject();
        jo.put("userId", userId);
        jo.put("id", communityId);
        String json = jo.toJSONString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .getBlogDetail(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<XiuDetailInfo>() {
                    @Override
                    public void accept(XiuDetailInfo info) throws Exception {
                        // Same failure routing as collect: empty messages give onFail(null), code
                        // "10006" clears the token, and other codes pass the first message text.
                        if (null == mView || null == info) return;
                        if (info.getResCode() == 1) {
                            mView.onGetDetail(info);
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
