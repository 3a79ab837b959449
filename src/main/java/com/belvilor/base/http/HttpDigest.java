package com.belvilor.base.http;

/**
 * HTTP摘要认证组件：由服务器质询中的nonce/opaque计算Authorization头
 */
public interface HttpDigest {

    /**
     * @param user   用户名
     * @param pwd    密码
     * @param nonce  质询随机数
     * @param opaque 质询opaque
     * @param uri    请求地址（完整URL）
     * @return Authorization头的值
     */
    String buildDigest(String user, String pwd, String nonce, String opaque, String uri);
}
