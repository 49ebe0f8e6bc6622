/*
 * An id and kind pair with setters and an explicit empty constructor, so callers can build one and
 * fill it in.
 */
package com.vellatra.enterprise.data;

/**
 * 职位二级分类
 */
public class TypeSecond {

    private String id = "";
    private String kind = "";

    public TypeSecond() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }
}
