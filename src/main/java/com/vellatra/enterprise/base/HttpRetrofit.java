package com.vellatra.enterprise.base;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * All four getters share one static Retrofit field, so whichever getter runs first fixes the base
 * URL and converters for every later caller.
 */
public class HttpRetrofit {

    /**
     * Set once under the class lock and never reset afterwards.
     */
    private static Retrofit retrofit;

    /**
     * 基于Retrofit的服务请求实体类，使用Gson转换器
     */
    public static Retrofit getGsonRetrofit() {
        // Double-checked locking: the inner null check stops a second thread that was waiting on
        // the lock from building another instance.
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
        if (retrofit == null) {
            synchronized (HttpRetrofit.class) {
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder()
                            .baseUrl(Constants.getBaseUrl("https://api.sample-host.example/Youth/api/"))//设置baseUrl
                            .addConverterFactory(ScalarsConverterFactory.create())// 添加Scalars转换器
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
    public static Retrofit getStringRetrofit3() {
        // This builder adds no RxJava call adapter, so Flowable-returning services only work if
        // another getter built the instance first.
        if (retrofit == null) {
            synchronized (HttpRetrofit.class) {
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder()
                            .baseUrl("https://api.sample-host.example/Youth/api/")//设置baseUrl
                            .addConverterFactory(ScalarsConverterFactory.create())// 添加Scalars转换器
                            .build();
                }
            }
        }
        return retrofit;
    }
    public static Retrofit getStringRetrofit2() {
        if (retrofit == null) {
            synchronized (HttpRetrofit.class) {
                if (retrofit == null) {
                    // Converter factories are tried in the order they were added, so Gson is asked
                    // before Scalars for every type.
                    retrofit = new Retrofit.Builder()
                            .baseUrl("http://app.sample-host.example/api/")//设置baseUrl
                            .addConverterFactory(GsonConverterFactory.create())// 添加Gson转换器
                            .addConverterFactory(ScalarsConverterFactory.create())// 添加Scalars转换器
                            .build();
                }
            }
        }
        return retrofit;
    }

}
