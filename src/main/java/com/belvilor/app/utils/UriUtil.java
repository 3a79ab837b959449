package com.belvilor.app.utils;

import com.belvilor.base.utils.RegularExpression;
import com.belvilor.base.utils.StringUtil;

/**
 * 统一资源定位符Uri工具
 */
public final class UriUtil {

    // 协议地址
    public static final String PRO_FTP = "ftp://";
    public static final String PRO_HTTP = "http://";
    public static final String PRO_HTTPS = "https://";
    // 本地协议
    public static final String PRO_FILE = "file://";
    public static final String PRO_ASSETS = "assets://";
    public static final String PRO_DRAWABLE = "drawable://";

    /**
     * 文件地址转Uri
     */
    public static String getPathUri(String filePath) {
        return PRO_FILE + filePath;
    }

    /**
     * 本地Uri地址转文件地址
     */
    public static String localUriToPath(String uri) {
        if (uri != null && uri.startsWith(PRO_FILE)) {
            uri = uri.substring(PRO_FILE.length());
        }

        return uri;
    }

    /**
     * asset路径uri
     */
    public static String getAssetsUri(String fileName) {
        return PRO_ASSETS + fileName;
    }

    public static String getDrawableUri(int id) {
        return PRO_DRAWABLE + id;
    }

    /**
     * 是否是Uri
     */
    public static boolean isUri(String string) {
        String regex = "^[A-Za-z]{1,5}://[\\s\\S]*";
        return RegularExpression.matches(string, regex);
    }

    /**
     * 本地路径地址
     */
    public static boolean isLocalUrl(String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }

        return url.startsWith(PRO_FILE);
    }

    /**
     * 网络地址
     */
    public static boolean isNetUrl(String url) {
        // Network means an ftp, http or https prefix; empty input gives false.
        return !StringUtil.isEmpty(url) && (url.startsWith(PRO_FTP) || isHttpUrl(url));
    }

    /**
     * http相关地址：http(s)
     */
    public static boolean isHttpUrl(String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }

        return url.startsWith(PRO_HTTP) || url.startsWith(PRO_HTTPS);
    }
}
