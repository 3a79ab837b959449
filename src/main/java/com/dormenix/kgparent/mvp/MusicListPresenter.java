/*
 * Loads the audio list for one tag and reports it to the attached MusicListView on the main
 * thread. A resCode of 1 goes to onSuccess. Otherwise the first server message decides between
 * onTokenInvalid, which also clears the stored access token, and onFail with that message's text.
 * A network error gives onFail(null); a reply after detach or a null reply produces no callback.
 */
package com.dormenix.kgparent.mvp;

import android.text.TextUtils;

import com.dormenix.kgparent.bean.AudioWrap;
import com.dormenix.kgparent.retrofit.RetrofitServiceManager;
import com.dormenix.kgparent.service.ApiService;
import com.dormenix.kgparent.utils.PreferenceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MusicListPresenter {

    private MusicListView mView;

    public void attach (MusicListView view) {
        this.mView = view;
    }

    public void detach() {
        this.mView = null;
    }

    public void getAudioList(String tagId) {
        // For tag 7 the body is {"tagId":"7"}.
        String json = "{\"tagId\":\"" + tagId +"\"}";
        RequestBody audioRequestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitServiceManager.getInstance().create(ApiService.class).getAudioList(audioRequestBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AudioWrap>() {
                    @Override
                    public void accept(AudioWrap audioWrap) throws Exception {
                        if(mView == null)
                            return;
                        if(audioWrap == null)
                            return;
                        if(audioWrap.getResCode() == 1) {
                            mView.onSuccess(audioWrap);
                        } else {
                            if(audioWrap.getResMsg() != null && audioWrap.getResMsg().size() > 0) {
                                // Only the code "10006" in the first message is handled as a lost
                                // session; later messages in the list are never checked.
                                if (TextUtils.equals("10006", audioWrap.getResMsg().get(0).getMsgCode())) {
                                    PreferenceUtil.setAccessToken(null);
                                    mView.onTokenInvalid();
                                } else {
                                    mView.onFail(audioWrap.getResMsg().get(0).getMsgText());
                                }
                            } else {
                                // A failure with no messages still reaches onFail, with null text.
                                mView.onFail(null);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if(mView != null)
                            mView.onFail(null);
                    }
                });
    }

}
