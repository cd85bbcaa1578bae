/*
 * Encodes bytes as single-line, padded standard Base64 through android.util.Base64 with NO_WRAP.
 */
package com.bridania.pay;

/**
 * 标准字母表、带 '=' 补位、不换行的 Base64
 */
public final class Base64 {
    private Base64() {
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
