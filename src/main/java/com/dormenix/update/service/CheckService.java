package com.dormenix.update.service;

import com.dormenix.update.model.CheckResult;
import com.dormenix.update.retrofit.RetrofitServiceManager;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 检查升级
 */
public interface CheckService {

    @POST("upgrade/checkUpdate")
    Observable<CheckResult> checkUpdate(@Body RequestBody body);

    /**
     * 测试环境（AppConfig.REQUEST_URL_TEST）
     */
    @Headers(RetrofitServiceManager.HEADER_TEST_ENV)
    @POST("upgrade/checkUpdate")
    Observable<CheckResult> checkUpdate4Test(@Body RequestBody body);
}
