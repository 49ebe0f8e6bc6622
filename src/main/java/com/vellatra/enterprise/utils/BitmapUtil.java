/*
 * Turns a bitmap, or a file decoded into one, into JPEG bytes at quality 80 and returns them as
 * single-line Base64.
 */
package com.vellatra.enterprise.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片转为上传用的 Base64 文本
 */
public class BitmapUtil {

    public static String bitmapToString(String filePath) {
        // decodeFile yields null when the file cannot be decoded, and the other overload then
        // throws NullPointerException at compress.
        return bitmapToString(BitmapFactory.decodeFile(filePath));
    }

    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }
}
