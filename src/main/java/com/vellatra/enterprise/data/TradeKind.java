/*
 * An id and kind pair, both starting empty, with getters only.
 */
package com.vellatra.enterprise.data;

/**
 * 行业
 */
public class TradeKind {

    private String id = "";
    private String kind = "";

    public String getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }
}
