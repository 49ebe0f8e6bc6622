/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.vellatra.enterprise.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 签名
 */
public class MD5 {

    /**
     * @param plainText 明文
     * @return 32位小写十六进制摘要
     */
    public static String stringToMD5(String plainText) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(plainText.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked so callers need not declare or catch it.
            throw new RuntimeException(e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking with 0xff turns a negative byte into 0 to 255, so -1 prints as "ff", and
            // %02x pads small values, so 10 prints as "0a".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
