/*
 * Builds Retrofit clients lazily, each on its first request, and returns that same instance on
 * every later call. The four getters differ in base URL, in whether responses are parsed by Gson
 * or handed back as raw strings, and in whether an RxJava2 call adapter is present. That adapter
 * decides whether service methods may return Flowable, as HttpService's do. All four lock on the
 * same class object while building.
 */
package com.vellatra.enterprise.base;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Each getter keeps its own static Retrofit instance, with its own base URL and converters.
 */
public class HttpRetrofit {

    /**
     * Each field stays null until its matching getter first runs, and each getter writes only its
     * own field.
     */
    private static Retrofit retrofit, stringRetrofit, stringRetrofit3, stringRetrofit2;

    /**
     * 基于Retrofit的服务请求实体类，使用Gson转换器
     */
    public static Retrofit getGsonRetrofit() {
        // The outer check skips the lock once the client exists; the inner one, under the lock,
        // stops two threads that both saw null from building two instances.
        if (retrofit == null) {
            synchronized (HttpRetrofit.class) {
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder()
                            .baseUrl("https://api.sample-host.example/Youth/api/")//设置baseUrl
                            .addConverterFactory(GsonConverterFactory.create())// 添加Gson转换器
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();
                }
            }
        }
        return retrofit;
    }

    /**
     * 基于Retrofit的服务请求实体类，返回json字符串格式
     */
    public static Retrofit getStringRetrofit() {
        if (stringRetrofit == null) {
            synchronized (HttpRetrofit.class) {
                if (stringRetrofit == null) {
                    // The base URL is whatever Constants.getBaseUrl returns for this literal, not
                    // the literal itself.
                    stringRetrofit = new Retrofit.Builder()
                            .baseUrl(Constants.getBaseUrl("https://api.sample-host.example/Youth/api/"))//设置baseUrl
                            .addConverterFactory(ScalarsConverterFactory.create())// 添加Scalars转换器
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();
                }
            }
        }
        return stringRetrofit;
    }
    /**
     * 基于Retrofit的服务请求实体类，返回json字符串格式
     */
    public static Retrofit getStringRetrofit3() {
        // This builder adds no RxJava call adapter, so Flowable-returning services don't work with it.
        if (stringRetrofit3 == null) {
            synchronized (HttpRetrofit.class) {
                if (stringRetrofit3 == null) {
                    stringRetrofit3 = new Retrofit.Builder()
                            .baseUrl("https://api.sample-host.example/Youth/api/")//设置baseUrl
                            .addConverterFactory(ScalarsConverterFactory.create())// 添加Scalars转换器
                            .build();
                }
            }
        }
        return stringRetrofit3;
    }
    public static Retrofit getStringRetrofit2() {
        if (stringRetrofit2 == null) {
            synchronized (HttpRetrofit.class) {
                if (stringRetrofit2 == null) {
                    // Converter factories are consulted in the order they were added, so Gson is
                    // asked before Scalars; like getStringRetrofit3, this client has no RxJava
                    // call adapter.
                    stringRetrofit2 = new Retrofit.Builder()
                            .baseUrl("https://app.sample-host.example/api/")//设置baseUrl
                            .addConverterFactory(GsonConverterFactory.create())// 添加Gson转换器
                            .addConverterFactory(ScalarsConverterFactory.create())// 添加Scalars转换器
                            .build();
                }
            }
        }
        return stringRetrofit2;
    }

}
