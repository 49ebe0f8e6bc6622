/*
 * Contract for reading and changing Company records; reads return a Flowable of Guava Optional
 * because RxJava2 streams cannot emit null, and completeUser and activateUser each take either a
 * Company or an id.
 */
package com.vellatra.enterprise.data;

import android.support.annotation.NonNull;

import com.google.common.base.Optional;

import io.reactivex.Flowable;

public interface DataSource {

    Flowable<Optional<Company>> getUsers();

    Flowable<Optional<Company>> getUser(@NonNull String userId);

    void saveUser(@NonNull Company company);

    void completeUser(@NonNull Company company);

    void completeUser(@NonNull String userId);

    void activateUser(@NonNull Company company);

    void activateUser(@NonNull String userId);

    void clearCompletedUsers();

    void refreshUsers();

    void deleteAllUsers();

    void deleteUser(@NonNull String userId);
}
