/*
 * One applicant as eight strings, each starting empty, with getters only.
 */
package com.vellatra.enterprise.data;

/**
 * 报名者
 */
public class UserInfoBean {

    private String name = "";
    private String gender = "";
    /**
     * age is a string, so sorting or comparing ages needs parsing first.
     */
    private String age = "";
    private String profession = "";
    private String ncontent = "";
    private String logo = "";
    private String uid = "";
    private String state = "";

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    public String getProfession() {
        return profession;
    }

    public String getNcontent() {
        return ncontent;
    }

    public String getLogo() {
        return logo;
    }

    public String getUid() {
        return uid;
    }

    /**
     * state is a raw string; this class defines none of its values.
     */
    public String getState() {
        return state;
    }
}
