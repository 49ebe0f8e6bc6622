/*
 * Generic holder pairing ret and msg strings with a typed data payload.
 */
package com.vellatra.enterprise.data;

/**
 * 服务器响应
 */
public class Response<T> {

    private String ret;
    private String msg;
    private T data;
}
