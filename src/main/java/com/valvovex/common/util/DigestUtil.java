/*
 * Hashes a string with a named MessageDigest algorithm and returns the hex form built by HexUtil;
 * md5 and md5Mid16 are shortcuts that fix the algorithm to MD5.
 */
package com.valvovex.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
    /**
     * 对字符串进行MD5加密
     * @param text 要进行加密的字符串
     * @return 经过加密后的字符串，如果加密失败则返回null
     */
    public static String md5(String text) {
        return digest(text, "MD5");
    }

    /**
     * 对字符串进行MD5加密然后取中间16位
     * @param text 要进行加密的字符串
     * @return 经过加密后的字符串，如果加密失败则返回null
     */
    public static String md5Mid16(String text) {
        String origin = md5(text);
        if (origin == null) return origin;
        // Keeps the 16 characters from index 8 up to, but not including, index 24 of the MD5 hex
        // string.
        return origin.substring(8, 24);
    }

    /**
     * 对字符串进行加密
     * @param text 要进行加密的字符串
     * @param alg 加密算法，为null或""使用默认值SHA-256
     * @return 经过加密后的字符串，如果加密失败则返回null
     */
    public static String digest(String text, String alg) {
        try {
            // Bytes come from the platform default charset; a null text is not caught here and
            // throws NullPointerException.
            byte[] bytes = text.getBytes();
            if (alg == null || alg.equals("")) alg = "SHA-256";
            MessageDigest digest = MessageDigest.getInstance(alg);
            digest.update(bytes);
            bytes = digest.digest();
            return HexUtil.toHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
