/*
 * Loads a student's growth records and growth axis, and deletes records, reporting each outcome to
 * an attached BabyGrowView. Every method builds a JSON body, posts it on an IO thread and handles
 * the parsed reply on the main thread. Reply handling is the same in all three methods: resCode 1
 * is success, and a first message code of 10006 clears the stored access token and calls
 * onTokenInvalid. Anything else calls onFail with the first message text, or null. Replies and
 * errors that arrive after detach are dropped because each callback checks the view first.
 */
package com.dormenix.kgparent.mvp;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dormenix.kgparent.bean.BabyGrowAxis;
import com.dormenix.kgparent.bean.BabyGrowInfo;
import com.dormenix.kgparent.bean.ResBaseInfo;
import com.dormenix.kgparent.retrofit.RetrofitServiceManager;
import com.dormenix.kgparent.service.ApiService;
import com.dormenix.kgparent.utils.PreferenceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BabyGrowPresenter {

    /**
     * Null before attach and after detach. Every callback tests it, so late replies are ignored.
     */
    private BabyGrowView mView;

    public void attach(BabyGrowView view) {
        mView = view;
    }

    public void detach() {
        mView = null;
    }

    public void getGrowInfo(String studentId, String parentId, int pageNum) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("studentId", studentId);
        jsonObject.put("parentId", parentId);
        jsonObject.put("pageNum", pageNum);
        // pageSize is fixed at 10000 for every call; only pageNum varies between requests.
        jsonObject.put("pageSize", 10000);
        String data = jsonObject.toString();
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .getGrowInfo(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BabyGrowInfo>() {
                    @Override
                    public void accept(BabyGrowInfo babyGrowInfo) throws Exception {
                        if (mView != null && babyGrowInfo != null) {
                            // resCode 1 is the only success value, and the whole reply object, not
                            // just its data, is passed to onSuccess.
                            if (babyGrowInfo.getResCode() == 1) {
                                mView.onSuccess(babyGrowInfo);
                            } else {
                                // Only the first entry of resMsg is inspected. A null or empty
                                // list cannot be classified, so it falls back to onFail(null).
                                if (babyGrowInfo.getResMsg() != null && babyGrowInfo.getResMsg().size() > 0) {
                                    if (TextUtils.equals("10006", babyGrowInfo.getResMsg().get(0).getMsgCode())) {//token失效或被顶替
                                        // The stored token is set to null before the view is told,
                                        // so whatever the view does in onTokenInvalid already sees
                                        // no token.
                                        PreferenceUtil.setAccessToken(null);
                                        mView.onTokenInvalid();
                                    } else
                                        mView.onFail(babyGrowInfo.getResMsg().get(0).getMsgText());
                                } else
                                    mView.onFail(null);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network and parsing errors lose their detail here: the view gets
                        // onFail(null), the same as a failed reply without messages.
                        if (mView != null) {
                            mView.onFail(null);
                        }
                    }
                });
    }

    /**
     * Same request and reply handling as getGrowInfo, with only the student id in the body;
     * success goes to onAxisSuccess instead of onSuccess.
     */
    public void getGrowAxis(String studentId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("studentId", studentId);
        String data = jsonObject.toString();
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .getGrowAxis(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BabyGrowAxis>() {
                    @Override
                    public void accept(BabyGrowAxis babyGrowAxis) throws Exception {
                        // A null response body or a detached view skips all callbacks, so the view
                        // gets neither success nor failure.
                        if (mView != null && babyGrowAxis != null) {
                            if (babyGrowAxis.getResCode() == 1) {
                                mView.onAxisSuccess(babyGrowAxis);
                            } else {
                                if (babyGrowAxis.getResMsg() != null && babyGrowAxis.getResMsg().size() > 0) {
                                    if (TextUtils.equals("10006", babyGrowAxis.getResMsg().get(0).getMsgCode())) {//token失效或被顶替
                                        PreferenceUtil.setAccessToken(null);
                                        mView.onTokenInvalid();
                                    } else
                                        mView.onFail(babyGrowAxis.getResMsg().get(0).getMsgText());
                                } else
                                    mView.onFail(null);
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

    /**
     * Deletes one record by id together with the listed media ids. An empty list is sent as an
     * empty mediaIds array, and success calls onDeleteSucess with no payload.
     */
    public void deleteGrowInfo(String id, List<String> mediaIds) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);

        JSONArray mediaIdsArray = new JSONArray();
        mediaIdsArray.addAll(mediaIds);
        jsonObject.put("mediaIds", mediaIdsArray);

        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .deleteGroup(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo resBaseInfo) {
                        if (mView != null && resBaseInfo != null) {
                            if (resBaseInfo.getResCode() == 1) {
                                mView.onDeleteSucess();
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
                    public void accept(Throwable throwable) {
                        if (mView != null) {
                            // As above, any thrown error becomes onFail(null), so a failed delete
                            // looks like a rejected one with no message.
                            mView.onFail(null);
                        }
                    }
                });
    }
}
