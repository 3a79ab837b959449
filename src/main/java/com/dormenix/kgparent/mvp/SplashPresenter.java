/*
 * Serves the splash screen with two independent requests whose replies are handled on the main
 * thread. checkXiuSwitch stores the parentCommunityOpenStatus switch in PreferenceUtil and calls
 * returnCheckResult after both a reply and an error. queryAppScreen asks for one screen entry
 * starting from the current time. It calls showImage with that entry's image URL, or with null
 * when there is nothing to show or the call fails.
 */
package com.dormenix.kgparent.mvp;

import android.text.TextUtils;

import com.dormenix.kgparent.bean.AppScreenInfo;
import com.dormenix.kgparent.bean.UserConfigInfo;
import com.dormenix.kgparent.retrofit.RetrofitServiceManager;
import com.dormenix.kgparent.service.ApiService;
import com.dormenix.kgparent.utils.DateUtils;
import com.dormenix.kgparent.utils.PreferenceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SplashPresenter {

    private SplashView mView;

    public void attach(SplashView view) {
        this.mView = view;
    }

    public void detach () {
        mView = null;
    }

    public void checkXiuSwitch() {
        RetrofitServiceManager.getInstance().create(ApiService.class).queryUserConfig(RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), "{\"configNameList\":[\"parentCommunityOpenStatus\"]}")).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserConfigInfo>() {
                    @Override
                    public void accept(UserConfigInfo userConfigInfo) throws Exception {
                        // This check requires resCode 1 as well as resData; otherwise the stored
                        // switch keeps its previous value.
                        if(userConfigInfo.getResCode() == 1 && userConfigInfo.getResData() != null) {
                            PreferenceUtil.setXiuxiuSwitch(TextUtils.equals(userConfigInfo.getResData()
                                    .getParentCommunityOpenStatus(), "true"));
                        }
                        // Called outside the if, so a reply with any resCode still notifies the
                        // view.
                        if(mView != null)
                            mView.returnCheckResult();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if(mView != null)
                            mView.returnCheckResult();
                    }
                });
    }

    public void queryAppScreen() {
        // beginTime is the current time formatted by DateUtils.formatTime1; pageNum 1 with
        // pageSize 1 asks for just the first entry.
        String beginTime = DateUtils.formatTime1(System.currentTimeMillis());
        RetrofitServiceManager.getInstance().create(ApiService.class).queryAppScreen(
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{\"beginTime\":\""+beginTime+"\",\"pageNum\":1,\"pageSize\":1}")).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AppScreenInfo>() {
                    @Override
                    public void accept(AppScreenInfo appScreenInfo) throws Exception {
                        if(appScreenInfo != null && appScreenInfo.getResCode() == 1 && appScreenInfo.getResData() != null) {
                            List<AppScreenInfo.ResData.ResultInfo> infoList = appScreenInfo.getResData().getResultList();
                            if(infoList != null && infoList.size() > 0) {
                                AppScreenInfo.ResData.ResultInfo info = infoList.get(0);
                                // Only status 1 shows the image. Any other status, an empty list,
                                // or missing data falls through to showImage(null).
                                if(info.getStatus() == 1) {
                                    if(mView != null)
                                        mView.showImage(info.getImageUrl());
                                    // Without this return, the showImage(null) below would run
                                    // right after and replace the image.
                                    return;
                                }
                            }
                        }
                        if(mView != null)
                            mView.showImage(null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if(mView != null)
                            mView.showImage(null);
                    }
                });
    }

}
