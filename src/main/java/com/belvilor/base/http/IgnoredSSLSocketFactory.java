/*
 * Builds an SSL socket factory from an SSLContext initialised with null key and trust managers,
 * which JSSE replaces with the platform defaults. The platform's default trust store therefore
 * decides which servers are accepted.
 */
package com.belvilor.base.http;

import com.belvilor.app.utils.LogN;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL socket工厂，使用系统默认的证书校验
 */
public class IgnoredSSLSocketFactory  {

    public static SSLSocketFactory getSocketFactory() {
        try {
            // 使用系统默认的信任管理器
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, new SecureRandom());

            return sslContext.getSocketFactory();

        } catch (Throwable e) {
            LogN.x(e);
            return null;
        }
    }
}
