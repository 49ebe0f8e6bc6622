/*
 * A top-level category: pId and kind strings plus its TypeSecond children in jobSkindInfo, a list
 * that starts empty and that the getter returns itself.
 */
package com.vellatra.enterprise.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 职位一级分类
 */
public class Type {

    private String pId = "";
    private String kind = "";
    private List<TypeSecond> jobSkindInfo = new ArrayList<>();

    public String getPId() {
        return pId;
    }

    public String getKind() {
        return kind;
    }

    public List<TypeSecond> getJobSkindInfo() {
        return jobSkindInfo;
    }
}
