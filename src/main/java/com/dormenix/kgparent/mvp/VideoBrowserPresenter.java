/*
 * Sends two kinds of JSON POST requests for a video screen, adding a collection entry and fetching
 * playable video info, and reports each result to an attached VideoBrowserView. Each call builds a
 * fastjson body, runs the request on the RxJava io scheduler and handles the reply on the Android
 * main thread. The view must be attached before results can arrive. detach only nulls the
 * reference, so replies that land later are dropped.
 */
package com.dormenix.kgparent.mvp;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dormenix.kgparent.bean.ResBaseInfo;
import com.dormenix.kgparent.bean.VideoUrlInfo;
import com.dormenix.kgparent.retrofit.RetrofitServiceManager;
import com.dormenix.kgparent.service.ApiService;
import com.dormenix.kgparent.utils.PreferenceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class VideoBrowserPresenter {
    /**
     * Read by each callback on the main thread. When it is null there is no view, and the
     * callbacks return without effect.
     */
    private VideoBrowserView mView;

    public void attach(VideoBrowserView view) {
        mView = view;
    }

    public void detach() {
        mView = null;
    }

    /**
     * thumbPath is always sent as mediaUrl, and mediaType is always 1. When url is null or empty
     * the video is identified by videoId; otherwise it is identified by videoUrl and id is not
     * sent.
     */
    public void addCollection(String thumbPath, String id, String url) {
        JSONObject jo = new JSONObject();
        if (TextUtils.isEmpty(url)) {
            jo.put("mediaUrl", thumbPath);
            jo.put("videoId", id);
            jo.put("mediaType", 1);
        } else {
            jo.put("mediaUrl", thumbPath);
            jo.put("videoUrl", url);
            jo.put("mediaType", 1);
        }
        String json = jo.toJSONString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // create(ApiService.class) is called on each request. subscribeOn moves the network work
        // off the main thread, and observeOn brings the callbacks back so they can touch the view.
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .addCollection(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResBaseInfo>() {
                    @Override
                    public void accept(ResBaseInfo info) throws Exception {
                        if (null == mView || null == info) return;
                        // A resCode of 1 is the only success case; any other code goes to the
                        // resMsg handling below.
                        if (info.getResCode() == 1) {
                            mView.onCollectSuccess();
                        } else {
                            // With no messages onFail gets null, so the view has to supply its own
                            // text.
                            if (null == info.getResMsg() || info.getResMsg().size() <= 0)
                                mView.onFail(null);
                            else {
                                // Only the first message is examined. Code "10006" clears the
                                // stored access token before onTokenInvalid, so later requests run
                                // without it; any other code passes its text to onFail.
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
                        // Network or parsing errors reach onFail with null, the same as an empty
                        // message list.
                        if (null != mView) mView.onFail(null);
                    }
                });
    }

    /**
     * bDownLoad decides whether failures are shown. When it is false, a non-1 resCode or an error
     * raises no callback at all, and only success reaches the view.
     */
    public void getPlayInfo(String id, final boolean bDownLoad) {
        JSONObject jo = new JSONObject();
        jo.put("formats", "mp4");
        jo.put("videoId", id);
        jo.put("outputType", "oss");
        String json = jo.toJSONString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .getVideoUrl(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VideoUrlInfo>() {
                    @Override
                    public void accept(VideoUrlInfo info) throws Exception {
                        if (null == mView || null == info) return;
                        if (info.getResCode() == 1) {
                            // The flag is copied onto the result so onGetPlayInfo can tell a
                            // download request from a play request.
                            info.setDownLoad(bDownLoad);
                            mView.onGetPlayInfo(info);
                        } else if (bDownLoad) {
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
                        if (bDownLoad && null != mView) mView.onFail(null);
                    }
                });
    }
}
