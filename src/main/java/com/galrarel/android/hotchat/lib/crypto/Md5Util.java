/*
 * Computes MD5 digests of streams, strings or byte ranges and formats a digest as lowercase hex.
 * The String and whole-array overloads delegate down to the byte-range overload, and hexDigest
 * chains digest(String) with toHex.
 */
package com.galrarel.android.hotchat.lib.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * 获取md5值
     */
    public static byte[] digest(InputStream in) throws NoSuchAlgorithmException, IOException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        int i;
        // Reads 8 KB chunks until the end of the stream; the stream is left open for the caller to
        // close.
        while ((i = in.read(buffer)) > 0) {
            md.update(buffer, 0, i);
        }
        return md.digest();
    }

    /**
     * 获取md5值
     */
    public static byte[] digest(String str) throws NoSuchAlgorithmException {
        // getBytes uses the platform default charset, so the digest depends on that encoding.
        return digest(str.getBytes());
    }

    /**
     * 获取md5值
     */
    public static byte[] digest(byte[] message)
        throws NoSuchAlgorithmException {
        return digest(message, 0, message.length);
    }

    /**
     * 获取md5值
     */
    public static byte[] digest(byte[] message, int start, int len)
        throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(message, start, len);
        return md.digest();
    }

    /**
     * 获取md5摘要，以十六进制表示
     *
     * @param str the string to digest
     */
    public static String hexDigest(String str) throws NoSuchAlgorithmException {
        return toHex(digest(str));
    }

    /**
     * Convert byte array to hexa decimal string
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a signed byte into 0 to 255. For example, byte -1 becomes 255 and
            // prints ff, while 10 is padded to 0a, so every byte yields exactly two digits.
            int b = 0xff & bytes[i];
            if (b < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(b));
        }
        return sb.toString();
    }
}
