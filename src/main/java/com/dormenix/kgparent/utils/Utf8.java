/*
 * Converts between Java strings and UTF-8 byte arrays, throwing IllegalArgumentException instead
 * of substituting characters when input cannot be encoded or decoded.
 */
package com.dormenix.kgparent.utils;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

public class Utf8 {
    private static final Charset CHARSET = Charset.forName("UTF-8");

    /**
     * A fresh encoder reports errors, so input with an unpaired surrogate ends in the exception
     * below.
     */
    public static byte[] encode(CharSequence str) {
        try {
            ByteBuffer buf = CHARSET.newEncoder().encode(CharBuffer.wrap(str));

            // the backing array may be longer than the encoded content
            final byte[] bytes = new byte[buf.limit()];
            System.arraycopy(buf.array(), 0, bytes, 0, buf.limit());
            return bytes;
        } catch (CharacterCodingException e) {
            throw new IllegalArgumentException("Encoding failed", e);
        }
    }

    public static String decode(byte[] bytes) {
        try {
            // A fresh decoder reports malformed input, so invalid UTF-8 bytes throw rather than
            // turning into replacement characters.
            return CHARSET.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            throw new IllegalArgumentException("Decoding failed", e);
        }
    }
}
