/*
 * A help entry of id, title and nContent strings, all starting empty and all settable.
 */
package com.vellatra.enterprise.data;

/**
 * 使用帮助
 */
public class Help {

    private String id = "";
    private String title = "";
    private String nContent = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNContent() {
        return nContent;
    }

    /**
     * Setters store the value as given, so passing null replaces the empty default.
     */
    public void setNContent(String nContent) {
        this.nContent = nContent;
    }
}
