/*
 * A read-only record: nine string fields start empty and have getters but no setters or
 * constructor, so within this class only the initialisers assign them.
 */
package com.vellatra.enterprise.data;

/**
 * 消息
 */
public class News {

    private String id = "";
    private String type = "";
    private String title = "";
    private String name = "";
    private String desc = "";
    private String pic = "";
    private String readstate = "";
    private String stamp = "";
    private String content = "";

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getPic() {
        return pic;
    }

    /**
     * readstate and stamp stay raw strings; any comparison or date conversion is left to the
     * caller.
     */
    public String getReadstate() {
        return readstate;
    }

    public String getStamp() {
        return stamp;
    }

    public String getContent() {
        return content;
    }
}
