package com.dormenix.update.service;

import com.dormenix.update.retrofit.RetrofitServiceManager;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 升级结果上报
 */
public interface ReportService {

    @POST("upgrade/report")
    Observable<ResponseBody> report(@Body RequestBody body);

    /**
     * 测试环境（AppConfig.REQUEST_URL_TEST）
     */
    @Headers(RetrofitServiceManager.HEADER_TEST_ENV)
    @POST("upgrade/report")
    Observable<ResponseBody> report4Test(@Body RequestBody body);
}
