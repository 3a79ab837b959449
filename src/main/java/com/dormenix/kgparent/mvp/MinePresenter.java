/*
 * Queries the audioOpenStatus user config and passes a successful reply to the attached MineView
 * on the main thread. The view is held between attach and detach. A reply after detach, a null
 * reply, a resCode other than 1, or any error is dropped without a callback.
 */
package com.dormenix.kgparent.mvp;

import com.dormenix.kgparent.bean.UserConfigInfo;
import com.dormenix.kgparent.retrofit.RetrofitServiceManager;
import com.dormenix.kgparent.service.ApiService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MinePresenter {

    private MineView mView;

    public void attach(MineView view) {
        this.mView = view;
    }

    public void detach() {
        mView = null;
    }

    /**
     * The config value is not read here; the whole UserConfigInfo goes to onSuccess for the view
     * to interpret.
     */
    public void checkBabyCenter () {
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), "{\"configNameList\":[\"audioOpenStatus\"]}");
        RetrofitServiceManager.getInstance().create(ApiService.class).queryUserConfig(
                requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserConfigInfo>() {
                    @Override
                    public void accept(UserConfigInfo userConfigInfo) throws Exception {
                        if(mView != null && userConfigInfo != null && userConfigInfo.getResCode() == 1) {
                            mView.onSuccess(userConfigInfo);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

}
