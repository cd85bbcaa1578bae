/*
 * Encrypts and decrypts strings with AES in CBC mode, using a key and IV that the static
 * initializer reads once from two native methods. Ciphertext travels as lowercase hex: encrypt
 * converts the cipher output with asHex, and decrypt turns hex back into bytes with HexToByte
 * before deciphering. Both methods print the stack trace and return null when anything fails.
 */
package com.bridania.comp;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * description: Aes加密解密
 */

public class AesUtil {
    /**
     * Key length in characters. Shorter keys are padded with DEFAULT_VALUE up to this length, so
     * single-byte UTF-8 characters give a 32-byte AES-256 key.
     */
    public static final int SECRET_KEY_LENGTH = 32;
    /** 加密 - 算法 */
    private static final String KEY_ALGORITHM = "AES";
    private static final String DEFAULT_VALUE = "0";
    private static final Charset CHARSET_UTF8 = StandardCharsets.UTF_8;
    private static String IVKey = "";
    private static String secretKey = "";

    /** 加密 - 算法/模式/填充 */
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";

    public static String asHex(byte buf[]) {
        StringBuffer strbuf = new StringBuffer(buf.length * 2);
        int i;

        for (i = 0; i < buf.length; i++) {
            // Pads bytes below 16 to two digits, so 0x0A becomes "0a" rather than "a" and every
            // byte takes exactly two characters.
            if ((buf[i] & 0xff) < 0x10) {
                strbuf.append("0");
            }

            strbuf.append(Long.toString(buf[i] & 0xff, 16));
        }

        return strbuf.toString();
    }

    public static byte[] HexToByte(String hexstr) {
        String mHex = hexstr.toUpperCase();
        char[] hexChars = mHex.toCharArray();
        // Two characters per byte; an odd trailing character is ignored. For example, "0A1" gives
        // one byte, 10.
        byte[] bytes = new byte[mHex.length() / 2];

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((charToByte(hexChars[i * 2]) << 4) | charToByte(hexChars[i * 2 + 1]));
        }
        return bytes;
    }

    public static byte charToByte(char c) {
        // The character's index in the digit table is its nibble value; a character outside the
        // table gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 加密方法，秘钥和IV由JNI层提供
     * @param content 加密内容
     * @return 十六进制密文，失败返回null
     */
    public static String encrypt(String content) {
        String result = null;
        try {
            // CBC needs a 16-byte IV, so the native IV string must encode to exactly 16 UTF-8
            // bytes, or init throws and null is returned.
            IvParameterSpec iv = new IvParameterSpec(IVKey.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(secretKey), iv);
            byte[] encrypted = cipher.doFinal(content.getBytes(CHARSET_UTF8));
            result = asHex(encrypted);
        } catch (Exception e) {
            handleException(e);
        }
        return result;
    }
    /**
     * 解密方法，秘钥和IV由JNI层提供
     * @param content 十六进制密文
     * @return 明文，失败返回null
     */
    public static String decrypt(String content) {
        IvParameterSpec iv = new IvParameterSpec(IVKey.getBytes(StandardCharsets.UTF_8));
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(secretKey), iv);
            byte[] decrypted = cipher.doFinal(HexToByte(content));
            String result = new String(decrypted, CHARSET_UTF8);
            return result;

        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /**
     * JNI层返回秘钥
     * @return 秘钥
     */
    private native static String getKeyValue();

    /**
     * JNI层返回IV向量
     * @return IV向量
     */
    private native static String getIv();

    public static SecretKeySpec getSecretKey(final String password) {
        String secuKey = "";
        secuKey = toMakeKey(password, SECRET_KEY_LENGTH, DEFAULT_VALUE);
        SecretKeySpec skey = new SecretKeySpec(secuKey.getBytes(CHARSET_UTF8), KEY_ALGORITHM);
        return skey;
    }

    /**
     * Only pads: a password of 32 or more characters is returned unchanged. For example, 20
     * characters get 12 zeros appended.
     */
    private static String toMakeKey(String password, int strLength, String unit) {
        int strLen = password.length();
        if (strLen < strLength) {
            StringBuilder builder = new StringBuilder();
            builder.append(password);
            for (int i = 0; i < strLength - strLen; i++) {
                builder.append(unit);
            }
            password = builder.toString();
        }
        return password;
    }


    private static void handleException(Exception e) {
        e.printStackTrace();
    }

    /**
     * Runs at class load, so the native library must already be loaded before AesUtil is first
     * used; otherwise initialization fails with a link error.
     */
    static
    {
        IVKey = getIv();
        secretKey = getKeyValue();
    }
}
