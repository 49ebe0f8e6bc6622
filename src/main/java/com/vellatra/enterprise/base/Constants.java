package com.vellatra.enterprise.base;

import android.content.Context;
import android.provider.Settings;

public class Constants {

    /**
     * The server address: the system property "api.base" when set, else the given address.
     */
    public static String getBaseUrl(String given) {
        return System.getProperty("api.base", given);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
