/*
 * Requests agent info for a student and hands successful replies to an attached AgentView. The
 * request runs on an IO thread and the reply is delivered on the Android main thread. Detach
 * clears the view, so a reply that arrives afterwards is dropped.
 */
package com.dormenix.kgparent.mvp;

import com.alibaba.fastjson.JSONObject;
import com.dormenix.kgparent.bean.AgentInfo;
import com.dormenix.kgparent.retrofit.RetrofitServiceManager;
import com.dormenix.kgparent.service.ApiService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AgentPresenter {

    private AgentView mView;

    public void attach(AgentView view){
        mView = view;
    }

    public void detach(){
        mView = null;
    }

    public void getAgentInfo(String studentId) {
        JSONObject jsonObject = new JSONObject();
        // clientType is fixed at the number 0 for every request.
        jsonObject.put("clientType", 0);
        // The studentId argument is sent under the "personId" key.
        jsonObject.put("personId", studentId);
        String data = jsonObject.toString();
        RetrofitServiceManager.getInstance()
                .create(ApiService.class)
                .agentInfo(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AgentInfo>() {
                    @Override
                    public void accept(AgentInfo agentInfo) throws Exception {
                        if(mView != null){
                            if(agentInfo == null){
                                return;
                            }
                            // Only a resCode of 1 reaches the view. Other codes, a null reply and,
                            // through the empty error consumer below, network errors produce no
                            // callback at all, so the view never learns of a failure.
                            if(agentInfo.getResCode() == 1){
                                mView.onSuccess(agentInfo);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }
}
