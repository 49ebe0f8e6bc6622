/*
 * Encrypts UTF-8 text with DES, keyed by the first eight bytes of the key's UTF-8 form, and
 * returns single-line Base64.
 */
package com.vellatra.enterprise.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加密 (ECB / PKCS5Padding)
 */
public class Des2 {

    /**
     * @param plainText 明文
     * @param key       密钥, 取前8个字节
     * @return Base64 密文
     */
    public static String encrypt(String plainText, String key) throws Exception {
        // A key shorter than eight UTF-8 bytes makes SecretKeySpec throw IllegalArgumentException;
        // bytes past the eighth are ignored.
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), 0, 8, "DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        // PKCS5 padding rounds the output up to whole 8-byte blocks: 5 bytes give 8, and 8 give
        // 16.
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
