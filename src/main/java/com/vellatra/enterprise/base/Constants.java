package com.vellatra.enterprise.base;

import android.content.Context;
import android.provider.Settings;

public class Constants {

    /**
     * The server address: the system property "api.base" when set, else the given address.
     */
    public static String getBaseUrl(String given) {
        // Read on every call; nothing is cached between calls.
        return System.getProperty("api.base", given);
    }

    /**
     * The device id, sent as userId; "" where the device has none (a request takes no null value).
     */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
