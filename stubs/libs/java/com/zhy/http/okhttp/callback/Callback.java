// Stands in for com.zhy:okhttputils 2.6 (not served by any registry).
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/** Receives a request's outcome on the main thread; parseNetworkResponse runs on the network thread. */
public abstract class Callback<T> {
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /** Called after onError or onResponse. */
    public void onAfter(int id) {
    }
}
