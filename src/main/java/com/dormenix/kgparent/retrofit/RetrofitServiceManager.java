/*
 * Builds one lazily created Retrofit instance shared by the app and hands out API service proxies
 * from it. Its OkHttp client uses 15-second connect, write and read timeouts. An interceptor
 * stamps JSON content headers, a project code and a version on every request, plus the stored
 * access token when one exists. Responses are converted with Gson and can be returned as RxJava 2
 * types.
 */
package com.dormenix.kgparent.retrofit;

import com.dormenix.kgparent.utils.PreferenceUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit的简单封装
 */
public class RetrofitServiceManager {

    /**
     * 发送，读取超时时间
     */
    private static final int DEFAULT_TIME_OUT = 15;
    private static final int DEFAULT_READ_TIME_OUT = 15;

    private Retrofit mRetrofit;

    private RetrofitServiceManager() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);

        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request;
                // The token is read on each request, so clearing it, as XiuPresenter does on
                // expiry, takes effect on the very next call; the two branches differ only in the
                // actk header.
                if (PreferenceUtil.getAccessToken() == null) {
                    request = chain.request().newBuilder()
                            .header("Content-Type", "application/json")
                            .header("Accept", "application/json")
                            .addHeader("projectCode", "edus-parent")
                            .addHeader("version", "2.8.2")
                            .build();
                } else {
                    request = chain.request().newBuilder()
                            .header("Content-Type", "application/json")
                            .header("Accept", "application/json")
                            .addHeader("projectCode", "edus-parent")
                            .addHeader("actk", PreferenceUtil.getAccessToken())
                            .addHeader("version", "2.8.2")
                            .build();
                }
                return chain.proceed(request);
            }
        });

        OkHttpClient okHttpClient = builder.build();
        mRetrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("kgparent.api", "https://app-api.example/edus/"))
                .build();
    }

    /**
     * 单例模式
     */
    private static class SingletonHolder {
        /**
         * The holder class is loaded on the first getInstance call, so the client is built lazily,
         * and class initialization guarantees a single instance across threads.
         */
        private static final RetrofitServiceManager INSTANCE = new RetrofitServiceManager();
    }

    /**
     * 获取RetrofitServiceManager
     */
    public static RetrofitServiceManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取对应的Service
     *
     * @param service Service 的 class
     */
    public <T> T create(Class<T> service) {
        // Each call builds a new proxy for the interface; the presenters call create once per
        // request.
        return mRetrofit.create(service);
    }
}
