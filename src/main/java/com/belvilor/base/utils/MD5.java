/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hex.
 */
package com.belvilor.base.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public final class MD5 {

    private MD5() {
    }

    /**
     * UTF-8 bytes of the text, digested; 32 lowercase hex characters. null gives null.
     */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask drops sign extension: for the byte -1 (0xff), b >> 4 is -1 and & 0xf
                // gives 15, so the output is "ff". forDigit returns lowercase letters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }
}
