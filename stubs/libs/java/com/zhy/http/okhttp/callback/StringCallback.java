// Stands in for com.zhy:okhttputils 2.6 (not served by any registry).
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

/** Hands the response body over as a String. */
public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body() == null ? "" : response.body().string();
    }
}
