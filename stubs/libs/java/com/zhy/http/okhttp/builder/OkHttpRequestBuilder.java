// Stands in for com.zhy:okhttputils 2.6 (not served by any registry).
package com.zhy.http.okhttp.builder;

/** Common request settings; url and tag return the concrete builder. */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Object tag;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }
}
