/*
 * Encrypts text with AES and returns the result as one line of Base64 (NO_WRAP). The key's UTF-8
 * bytes are used directly as the AES key, so there must be 16, 24 or 32 of them or init throws. A
 * 32-character ASCII key gives AES-256.
 */
package com.belvilor.surveillance.protocol.user;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256加密（ECB，PKCS5填充，Base64输出）；密钥为32个字符的文本（如MD5的十六进制串）
 */
public final class AES256EncryptionUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private AES256EncryptionUtils() {
    }

    public static String encryptAES256(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "AES"));
        byte[] encrypted = cipher.doFinal(plain.getBytes(UTF8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
