/*
 * Lazy singleton that hands out RxJava's io scheduler through BaseSchedulerProvider, so code
 * written against the interface can be given a different provider.
 */
package com.vellatra.enterprise.utils.schedulers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Provides different types of schedulers.
 */
public class SchedulerProvider implements BaseSchedulerProvider {

    @Nullable
    private static SchedulerProvider INSTANCE;

    private SchedulerProvider() {
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized SchedulerProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SchedulerProvider();
        }
        return INSTANCE;
    }

    @Override
    @NonNull
    public Scheduler io() {
        // Schedulers.io returns the same shared pool on each call.
        return Schedulers.io();
    }
}
