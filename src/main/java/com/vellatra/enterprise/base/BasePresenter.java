/*
 * Contract with two no-argument calls, start and stop, for presenters to implement.
 */
package com.vellatra.enterprise.base;

public interface BasePresenter {
    void start();

    void stop();
}
