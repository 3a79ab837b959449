package com.dormenix.update.retrofit;

import com.dormenix.update.AppConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 升级接口的Retrofit封装，地址为AppConfig.REQUEST_URL；带测试头的接口改发到AppConfig.REQUEST_URL_TEST
 */
public class RetrofitServiceManager {

    private static final String TEST_ENV = "Update-Env";
    /**
     * 测试环境接口的注解头
     */
    public static final String HEADER_TEST_ENV = TEST_ENV + ": test";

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
                Request request = chain.request();
                if (request.header(TEST_ENV) != null) {
                    String url = request.url().toString();
                    String base = HttpUrl.get(AppConfig.REQUEST_URL).toString();
                    if (url.startsWith(base)) {
                        url = HttpUrl.get(AppConfig.REQUEST_URL_TEST).toString() + url.substring(base.length());
                    }
                    request = request.newBuilder().removeHeader(TEST_ENV).url(url).build();
                }
                return chain.proceed(request);
            }
        });

        mRetrofit = new Retrofit.Builder()
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppConfig.REQUEST_URL)
                .build();
    }

    private static class SingletonHolder {
        private static final RetrofitServiceManager INSTANCE = new RetrofitServiceManager();
    }

    public static RetrofitServiceManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public <T> T create(Class<T> service) {
        return mRetrofit.create(service);
    }
}
