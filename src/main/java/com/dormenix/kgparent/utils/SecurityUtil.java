/*
 * Hashes text with SHA-256 over the bytes from Utf8.encode and returns the digest as lowercase
 * hex, two characters per byte, so 64 characters in all.
 */
package com.dormenix.kgparent.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名：对文本的UTF-8字节做SHA-256，输出小写十六进制
 */
public class SecurityUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(Utf8.encode(text));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Masking after the shift strips sign extension from negative bytes: byte -93
                // (0xA3) shifts to -6, which masks to 10, giving 'a'; its low nibble 3 then gives
                // '3'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
                out[i * 2 + 1] = HEX[digest[i] & 0x0F];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Rethrown as unchecked, so callers of encode need no try/catch.
            throw new IllegalStateException(e);
        }
    }
}
