package com.dormenix.update;

/**
 * 测试环境和生产环境切换
 */
public class AppConfig {
    /**
     * 生产环境
     */
    public static final String REQUEST_URL = System.getProperty("update.server.url", "http://iot.update.example:5221/vcp/");
    /**
     * 测试环境
     */
    public static final String REQUEST_URL_TEST = System.getProperty("update.server.url.test", "http://192.168.109.78:8160/vcp/");
}
