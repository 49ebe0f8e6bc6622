/*
 * Joins any number of values with single spaces and writes them as one debug log line under a
 * fixed tag.
 */
package com.vellatra.enterprise.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void d(Object... objects) {
        StringBuilder builder = new StringBuilder();
        for (Object object : objects) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            // append(Object) writes null as "null", so null arguments still log.
            builder.append(object);
        }
        Log.d(TAG, builder.toString());
    }
}
