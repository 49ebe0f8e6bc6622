package com.vellatra.enterprise.utils.schedulers;

import android.support.annotation.NonNull;

import io.reactivex.Scheduler;

/**
 * Allow providing different types of {@link Scheduler}s.
 */
public interface BaseSchedulerProvider {

    /**
     * Callers take the io scheduler from here, so another implementation can be swapped in.
     */
    @NonNull
    Scheduler io();
}
