/*
 * Both calls POST to "{action}.aspx" under the client's base URL and emit the body as one String;
 * getDatas sends params in the query string, getFile as a form-encoded body, and both need a
 * client with an RxJava2 call adapter.
 */
package com.vellatra.enterprise.base;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface HttpService {
    @POST("{Get}.aspx")
    Flowable<String> getDatas(@Path("Get") String action, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{Get}.aspx")
    Flowable<String> getFile(@Path("Get") String action, @FieldMap Map<String, String> params);

}
