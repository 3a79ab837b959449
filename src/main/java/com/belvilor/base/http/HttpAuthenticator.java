/*
 * Answers HTTP auth challenges for the OkHttp client by resending the failed request with an
 * Authorization header built by the configured HttpDigest. It reads nonce and opaque from the
 * WWW-Authenticate header and passes them, with the user name, password and full request URL, to
 * HttpDigest.buildDigest. The shared HttpConfig is read at each challenge, so values merged in
 * later through updateFrom take effect without rebuilding the client.
 */
package com.belvilor.base.http;

import com.belvilor.base.utils.StringUtil;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * 实现摘要认证
 */
public class HttpAuthenticator implements Authenticator {

    /**
     * 请求配置
     */
    private HttpConfig httpConfig;

    /**
     * 构造函数
     */
    HttpAuthenticator(HttpConfig config) {
        this.httpConfig = config;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        Request request = null;
        // priorResponse is non-null when this response came from a retry, so only the first
        // challenge is answered. Returning null makes OkHttp stop and deliver the failed response
        // instead of retrying again.
        if (response != null && response.priorResponse() == null) {
            String authenticate = response.header("WWW-Authenticate");
            String nonce = StringUtil.getValueFromHeader(authenticate, "nonce=");
            String opaque = StringUtil.getValueFromHeader(authenticate, "opaque=");
            Request originalRequest = response.request();

            if (originalRequest == null) {
                return null;
            }

            String uri = originalRequest.url().toString();
            String digest = buildDigest(nonce, opaque, uri);

            // 添加鉴权信息到新的请求中
            request = originalRequest.newBuilder().header("Authorization", digest).build();
        }

        return request;
    }

    /**
     * 构造HTTP摘要认证参数
     *
     * @param uri    摘要认证URI
     * @param nonce  摘要认证随机数
     * @param opaque 摘要认证加密token
     * @return 认证参数
     */
    private String buildDigest(String nonce, String opaque, String uri) {
        HttpDigest httpDigest = httpConfig.httpDigest;

        // 没有设置摘要认证组件，不需要添加认证头
        if (httpDigest == null) {
            return "";
        }

        return httpDigest.buildDigest(httpConfig.userName, httpConfig.password, nonce, opaque, uri);
    }
}
