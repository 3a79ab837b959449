/*
 * Carries connection settings (URLs, credentials, digest component, hostname verifier, socket
 * factory, DNS) that HttpService and HttpAuthenticator read directly through package-private
 * fields. Instances come only from Builder, whose setters write straight into one config object.
 * build returns that same object, so setters called after build still change it. updateFrom merges
 * another config into this one, which lets HttpService keep the single instance its authenticator
 * already holds.
 */
package com.belvilor.base.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Dns;

/**
 * HTTP请求配置定义
 */
public class HttpConfig {

    /**
     * 是否支持restful
     */
    boolean restful;

    /**
     * http地址
     */
    String httpUrl;

    /**
     * https地址
     */
    String httpsUrl;

    /**
     * 用户名
     */
    String userName;

    /**
     * 密码
     */
    String password;

    /**
     * HTTP摘要认证
     */
    HttpDigest httpDigest;

    /**
     * 主机验证器
     */
    HostnameVerifier hostnameVerifier;

    /**
     * socket工厂
     */
    SSLSocketFactory sslSocketFactory;

    /**
     * DNS
     */
    Dns dns;

    /**
     * 构造函数
     */
    private HttpConfig() {

        restful = false;
    }

    /**
     * 更新配置属性
     */
    void updateFrom(HttpConfig update) {

        // restful is copied unconditionally, so an update built without restful() turns it off.
        // Every other field changes only when the update sets it, so a null in the update never
        // clears a value.
        restful = update.restful;

        if (update.httpUrl != null) {
            httpUrl = update.httpUrl;
        }

        if (update.httpsUrl != null) {
            httpsUrl = update.httpsUrl;
        }

        if (update.userName != null) {
            userName = update.userName;
        }

        if (update.password != null) {
            password = update.password;
        }

        if (update.httpDigest != null) {
            httpDigest = update.httpDigest;
        }

        if (update.hostnameVerifier != null) {
            hostnameVerifier = update.hostnameVerifier;
        }

        if (update.sslSocketFactory != null) {
            sslSocketFactory = update.sslSocketFactory;
        }

        if (update.dns != null) {
            dns = update.dns;
        }

    }

    /**
     * http配置建造员
     */
    public static class Builder {

        /**
         * One config per builder; every build call returns this same instance.
         */
        private HttpConfig httpConfig = new HttpConfig();

        /**
         * 构造函数
         */
        public Builder() {

        }

        /**
         * 构建http配置
         */
        public HttpConfig build() {
            return httpConfig;
        }

        /**
         * 支持restful服务
         * 使用build方法构造后默认为：false
         */
        public Builder restful() {
            this.httpConfig.restful = true;
            return this;
        }

        /**
         * http地址
         */
        public Builder httpUrl(String httpUrl) {
            this.httpConfig.httpUrl = httpUrl;
            return this;
        }

        /**
         * https地址
         */
        public Builder httpsUrl(String httpsUrl) {
            this.httpConfig.httpsUrl = httpsUrl;
            return this;
        }

        /**
         * 用户名
         */
        public Builder userName(String userName) {
            this.httpConfig.userName = userName;
            return this;
        }

        /**
         * 密码
         */
        public Builder password(String password) {
            this.httpConfig.password = password;
            return this;
        }

        /**
         * http摘要认证组件
         */
        public Builder httpDigest(HttpDigest httpDigest) {
            // Without one, HttpAuthenticator puts an empty string in the Authorization header.
            this.httpConfig.httpDigest = httpDigest;
            return this;
        }

        /**
         * 主机验证器
         */
        public Builder hostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.httpConfig.hostnameVerifier = hostnameVerifier;
            return this;
        }

        /**
         * socket工厂
         */
        public Builder sslSocketFactory(SSLSocketFactory sslSocketFactory) {
            this.httpConfig.sslSocketFactory = sslSocketFactory;
            return this;
        }

        /**
         * DNS
         */
        public Builder dns(Dns dns) {
            this.httpConfig.dns = dns;
            return this;
        }
    }
}
