/*
 * Singleton that sends JSON POSTs, GETs and multipart file uploads through one OkHttpClient. init
 * must run before the post and upload paths: it merges the config, then builds the client with
 * fixed timeouts, the digest authenticator and any custom TLS or DNS settings. Until then those
 * methods return FAILED. postHttp, restHttp and postHttps each pick a URL from the config and go
 * through post, which queues the call or runs it on the calling thread depending on the callback's
 * isAsync. Uploads stream a file inside a multipart form and report progress as bytes are written.
 */
package com.belvilor.base.http;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.error.ErrorCode;
import com.belvilor.base.json.JsonHttpResponse;
import com.belvilor.base.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONObject;

/**
 * http请求执行类
 */
public class HttpService {

    /**
     * 处理HTTP请求和应答Json的客户端
     */
    private OkHttpClient client;

    /**
     * http请求配置
     */
    private HttpConfig httpConfig;

    /**
     * HTTP服务接口请求超时时间, 单位：秒
     */
    public static final int HTTP_REQUEST_TIMEOUT = 60;

    /**
     * 请求数据类型
     */
    private static final MediaType JSON_TYPE;

    /**
     * 常量初始化
     */
    static {
        JSON_TYPE = MediaType.parse("application/json;charset=UTF-8");
    }

    /**
     * 构造单例对象
     */
    private static class SingletonHolder {

        /**
         * The holder class is initialised on the first getInstance call, and the JVM runs that
         * initialisation once, even under concurrent calls.
         */
        static HttpService instance = new HttpService();
    }

    /**
     * 获取单例对象
     */
    public static HttpService getInstance() {
        return SingletonHolder.instance;
    }

    /***
     * 构造函数
     */
    private HttpService() {
        super();
    }

    /**
     * 初始化配置
     */
    public void init(HttpConfig config) {
        // The config is merged first because the authenticator below receives the httpConfig
        // field, which after a second init is the first config updated in place, not the new
        // argument. Reads get twice the other timeouts, 120 seconds. Each init builds a new
        // client.
        updateConfig(config);

        // 配置http客户端
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(HTTP_REQUEST_TIMEOUT, TimeUnit.SECONDS).writeTimeout(HTTP_REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(HTTP_REQUEST_TIMEOUT * 2, TimeUnit.SECONDS).authenticator(new HttpAuthenticator(httpConfig))
                .retryOnConnectionFailure(true);
        // Only non-null settings replace OkHttp's defaults. The platform's default factory is what
        // OkHttp uses anyway, and OkHttp can't take it without its trust manager off Android.
        if (httpConfig.sslSocketFactory != null && httpConfig.sslSocketFactory != HttpsURLConnection.getDefaultSSLSocketFactory()) {
            builder.sslSocketFactory(httpConfig.sslSocketFactory);
        }
        if (httpConfig.hostnameVerifier != null) {
            builder.hostnameVerifier(httpConfig.hostnameVerifier);
        }
        if (httpConfig.dns != null) {
            builder.dns(httpConfig.dns);
        }
        client = builder.build();
    }

    /**
     * 更新配置
     */
    public void updateConfig(HttpConfig config) {
        // The first call adopts the given object itself; later calls merge into it, so the
        // authenticator, which holds the same object, sees new credentials at once.
        if (httpConfig == null) {
            this.httpConfig = config;
        } else {
            httpConfig.updateFrom(config);
        }
    }

    public boolean isAuthorized() {
        // True only when both user name and password are non-empty; httpDigest is not consulted.
        return (httpConfig != null && !StringUtil.isEmpty(httpConfig.userName) && !StringUtil
                .isEmpty(httpConfig.password));
    }

    /**
     * 创建http get请求
     */
    public void get(String url, JsonHttpResponse response) {
        LogN.d("url is: ", url);

        // An empty URL reports failure with a null call and a null exception, so callbacks must
        // accept nulls in onFailure.
        if (StringUtil.isEmpty(url)) {
            if (response != null) {
                response.onFailure(null, null);
            }
        } else {
            Request request = new Request.Builder().url(url).addHeader("User-Agent", "belvilor").get().build();
            client.newCall(request).enqueue(response);
        }
    }

    /**
     * 发送http请求，每个http请求用完即回收
     *
     * @param body http请求主体
     * @return 0 成功，其它失败
     */
    public int postHttp(final JSONObject body, JsonHttpResponse response) {

        if (client == null) {
            LogN.e("http service not init.");
            return ErrorCode.FAILED;
        }
        return post(httpConfig.httpUrl, body, response);
    }

    /**
     * 发送restful请求，每个http请求用完即回收
     *
     * @param body http请求主体
     * @return 0 成功，其它失败
     */
    public int restHttp(String service, JSONObject body, JsonHttpResponse response) {

        if (client == null) {
            LogN.e("http service not init.");
            return ErrorCode.FAILED;
        }
        // service is appended with no separator, so an httpUrl ending in "api/" and service
        // "login" give "...api/login".
        return post(httpConfig.httpUrl + service, body, response);
    }

    /**
     * post方式
     *
     * @param body HTTP請求內容
     */
    public int postHttps(final JSONObject body, JsonHttpResponse response) {

        if (client == null) {
            LogN.e("http service not init.");
            return ErrorCode.FAILED;
        }
        // With no HTTPS URL configured, the request goes to the HTTP URL.
        if (StringUtil.isEmpty(httpConfig.httpsUrl)) {
            return postHttp(body, response);
        }
        return post(httpConfig.httpsUrl, body, response);
    }

    /**
     * 执行HTTP(S)请求
     *
     * @param url      请求地址
     * @param body     http请求主体
     * @param response 应答回调
     */
    public int post(String url, final JSONObject body, JsonHttpResponse response) {

        if (client == null) {
            LogN.e("http service not init.");
            return ErrorCode.FAILED;
        }
        // These guards return FAILED without calling the callback, unlike get.
        if (body == null || response == null) {
            LogN.e("body or response is null");
            return ErrorCode.FAILED;
        }

        if (StringUtil.isEmpty(url)) {
            LogN.e("context or url is null");
            return ErrorCode.FAILED;
        }

        try {
            RequestBody requestBody = RequestBody.create(JSON_TYPE, body.toString());
            Request request = new Request.Builder().url(url).post(requestBody).build();

            LogN.i("url is:" + url);
            LogN.i("body is:" + body.toString());

            // SUCCESS means the request was dispatched, not that the server accepted it. Async
            // calls return as soon as they are queued and deliver results on OkHttp threads. Sync
            // calls block and deliver through the same callback methods before returning. In both
            // modes the callback receives the Response.
            if (response.isAsync()) {
                client.newCall(request).enqueue(response);
            } else {
                Call call = client.newCall(request);
                try {
                    Response r = call.execute();
                    response.onResponse(call, r);
                } catch (IOException e) {
                    response.onFailure(call, e);
                }
            }
            return ErrorCode.SUCCESS;
        } catch (Exception e) {
            LogN.x(e);
            return ErrorCode.FAILED;
        }
    }

    /**
     * 上传文件
     *
     * @param url      地址
     * @param filePath 文件路径
     */
    public int upload(String url, String filePath, MediaType mediaType, HttpProgressCallback callback) {

        if (client == null) {
            LogN.e("http service not init.");
            return ErrorCode.FAILED;
        }
        if (StringUtil.isEmpty(url)) {
            LogN.e("context or url is null");
            return ErrorCode.FAILED;
        }

        if (StringUtil.isEmpty(filePath)) {
            LogN.e("path is empty");
            return ErrorCode.FAILED;
        }

        // A missing file reports length 0, so its part is sent empty.
        final File file = new File(filePath);
        final ProgressRequestBody requestBody = new ProgressRequestBody(file, mediaType, callback);
        // The file goes in a form field named "file", under the file's own name.
        RequestBody requestBodyPost = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), requestBody).build();
        Request request = new Request.Builder().url(url).post(requestBodyPost).build();

        LogN.i("url is: " + url);
        LogN.i("path is: " + filePath);
        LogN.i("mediaType is: " + mediaType.toString());

        try {
            // The same HttpProgressCallback receives both progress updates and the final result.
            client.newCall(request).enqueue(callback);
        } catch (Exception e) {
            LogN.x(e);
            return ErrorCode.FAILED;
        }

        return ErrorCode.SUCCESS;
    }

    /**
     * 扩展RequestBody以实现进度回调
     */
    private class ProgressRequestBody extends RequestBody {

        /**
         * 基本文件块，单次读取的最大值
         */
        private final static int SEGMENT_SIZE = 2048;

        /**
         * 媒体类型
         */
        private MediaType mediaType;

        /**
         * 读取的文件
         */
        private File file;

        /**
         * 上传的数据长度
         */
        private long contentLength;

        /**
         * 进度回调实例
         */
        private ProgressCallback callback;

        /**
         * 构造函数
         */
        ProgressRequestBody(File file, MediaType mediaType, ProgressCallback callback) {
            this.file = file;
            this.mediaType = mediaType;
            // The length is fixed here, and writeTo never sends more than this many bytes even if
            // the file grows.
            this.contentLength = file.length();
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public long contentLength() throws IOException {
            return contentLength;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long uploadBytes = 0;
            Source source = Okio.source(file);

            // Each pass asks for at most 2048 bytes and never past the recorded length. When reads
            // fill their request, a 5000-byte file goes as 2048, 2048 and 904 bytes, reporting
            // progress 2048, 4096 and 5000. Each chunk is flushed before progress is reported.
            while (uploadBytes < contentLength) {
                long readBytes = Math.min(contentLength - uploadBytes, SEGMENT_SIZE);
                readBytes = source.read(sink.buffer(), readBytes);
                if (readBytes != -1) {
                    uploadBytes += readBytes;
                    sink.flush();
                    if (callback != null) {
                        callback.onProgress(uploadBytes, contentLength);
                    }
                } else {
                    // End of file before the recorded length stops the loop, so progress ends
                    // below the total.
                    break;
                }
            }
            source.close();
            // If OkHttp writes the body again, the file is sent again with no progress calls.
            callback = null;
        }


    }
}
