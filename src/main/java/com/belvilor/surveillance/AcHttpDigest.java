/*
 * Builds a Digest Authorization header value for the given credentials and challenge. The realm is
 * the enum name of the authentication type, and the method is always POST. Null strings are
 * treated as empty.
 */
package com.belvilor.surveillance;

import com.belvilor.base.http.HttpDigest;
import com.belvilor.base.utils.MD5;
import com.belvilor.base.utils.StringUtil;

/**
 * 平台的HTTP摘要认证（RFC 2617，无qop）：
 * response = MD5(MD5(user:realm:pwd):nonce:MD5(POST:uri))，realm按认证类型固定为 USER 或 APP
 */
public class AcHttpDigest implements HttpDigest {

    /**
     * 认证类型：用户认证或应用认证
     */
    public enum Type {
        USER, APP
    }

    /**
     * The SDK sends every API request as POST.
     */
    private static final String METHOD = "POST";

    private final Type type;

    public AcHttpDigest(Type type) {
        this.type = type;
    }

    @Override
    public String buildDigest(String user, String pwd, String nonce, String opaque, String uri) {
        // The realm comes from the authentication type, so it is "USER" or "APP", and the
        // challenge's own realm is not used.
        String realm = type.name();
        String nonceValue = StringUtil.toString(nonce);
        // For example, with the user "u", the password "p" and the type USER, HA1 is the MD5 of
        // "u:USER:p".
        String ha1 = MD5.md5(StringUtil.toString(user) + ":" + realm + ":" + StringUtil.toString(pwd));
        String ha2 = MD5.md5(METHOD + ":" + StringUtil.toString(uri));
        // The response combines HA1, the nonce and HA2 with no qop, cnonce or nc, so it matches
        // the formula in the class comment.
        String response = MD5.md5(ha1 + ":" + nonceValue + ":" + ha2);

        StringBuilder sb = new StringBuilder("Digest ");
        sb.append("username=\"").append(StringUtil.toString(user)).append("\", ");
        sb.append("realm=\"").append(realm).append("\", ");
        sb.append("nonce=\"").append(nonceValue).append("\", ");
        sb.append("uri=\"").append(StringUtil.toString(uri)).append("\", ");
        sb.append("response=\"").append(response).append("\"");
        // opaque is sent only when the challenge supplied a non-empty one.
        if (!StringUtil.isEmpty(opaque)) {
            sb.append(", opaque=\"").append(opaque).append("\"");
        }
        return sb.toString();
    }
}
