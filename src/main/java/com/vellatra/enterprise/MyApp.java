/*
 * Holds the running Application in a static field; getInstance returns null until onCreate has
 * run.
 */
package com.vellatra.enterprise;

import android.app.Application;

public class MyApp extends Application {

    private static MyApp instance;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
