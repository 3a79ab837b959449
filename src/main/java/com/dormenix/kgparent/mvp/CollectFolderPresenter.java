/*
 * Fetches the parent's collection folders from the server and reports the outcome to a
 * CollectFolderView. A caller attaches a view, calls queryCollectFolder, and detaches when done.
 * The request runs on an I/O thread and its reply is handled on the Android main thread, where the
 * held view is checked before any callback. A reply with resCode 1 goes to onSuccess, a first
 * message code of "10006" clears the stored access token and calls onTokenInvalid, and every other
 * outcome, network errors included, ends in onFail.
 */
package com.dormenix.kgparent.mvp;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.dormenix.kgparent.bean.CollectFolderInfo;
import com.dormenix.kgparent.retrofit.RetrofitServiceManager;
import com.dormenix.kgparent.service.ApiService;
import com.dormenix.kgparent.utils.PreferenceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class CollectFolderPresenter {

    /**
     * Set by attach and cleared by detach. While it is null, replies are dropped, because the
     * request itself is not cancelled when the view detaches.
     */
    private CollectFolderView mView;

    public void attach(CollectFolderView view) {
        mView = view;
    }

    public void detach() {
        mView = null;
    }

    @SuppressLint("CheckResult")
    public void queryCollectFolder(String userId) {
        // The body is built by string concatenation with userType fixed to parent, and userId is
        // inserted as given.
        String body = "{" +
                "\"userId\":\"" +
                userId +
                "\", \"userType\":\"parent\"}";
        RetrofitServiceManager.getInstance().create(ApiService.class)
                .queryCollectFold(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CollectFolderInfo>() {
                    @Override
                    public void accept(CollectFolderInfo info) throws Exception {
                        if (mView != null && info != null) {
                            if (info.getResCode() == 1) {
                                mView.onSuccess(info);
                            } else {
                                // Only the first message entry is read, and an empty or missing
                                // list gives onFail(null), so the view must accept a null message.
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
                        if (mView != null) {
                            mView.onFail(null);
                        }

                    }
                });
    }
}
