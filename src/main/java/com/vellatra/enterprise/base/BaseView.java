/*
 * Views implement this to be handed a presenter of any type T.
 */
package com.vellatra.enterprise.base;

public interface BaseView<T> {
    void setPresenter(T presenter);

}
