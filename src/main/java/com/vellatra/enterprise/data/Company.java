/*
 * Holds one company's profile as strings that start empty and are read through getters; only
 * companyname, ncontent, province, city, area and username have setters.
 */
package com.vellatra.enterprise.data;

/**
 * 公司信息
 */
public class Company {

    private String id = "";
    private String companyname = "";
    private String mobile = "";
    private String logo = "";
    /**
     * Like score, this is a raw string; any yes or no or numeric reading is up to the caller.
     */
    private String isauth = "";
    private String tradekind = "";
    private String scale = "";
    private String score = "";
    private String ncontent = "";
    private String province = "";
    private String city = "";
    private String area = "";
    private String address = "";
    private String highLight = "";
    private String username = "";
    private String pic1 = "";
    private String pic2 = "";
    private String pic3 = "";
    private String pic4 = "";
    private String pic5 = "";

    /**
     * Leaves every field as the empty string, which a field keeps if it is never assigned
     * afterwards.
     */
    public Company() {
    }

    /**
     * The parameters run in a different order from the fields (logo comes right after companyname
     * and mobile comes last), and all twenty are Strings, so the compiler cannot catch two swapped
     * arguments. A null argument is stored as null over the empty default.
     */
    public Company(String id, String companyname, String logo, String isauth, String tradekind,
                   String scale, String province, String city, String area, String address,
                   String ncontent, String pic1, String pic2, String pic3, String pic4, String pic5,
                   String score, String highLight, String username, String mobile) {
        this.id = id;
        this.companyname = companyname;
        this.logo = logo;
        this.isauth = isauth;
        this.tradekind = tradekind;
        this.scale = scale;
        this.province = province;
        this.city = city;
        this.area = area;
        this.address = address;
        this.ncontent = ncontent;
        this.pic1 = pic1;
        this.pic2 = pic2;
        this.pic3 = pic3;
        this.pic4 = pic4;
        this.pic5 = pic5;
        this.score = score;
        this.highLight = highLight;
        this.username = username;
        this.mobile = mobile;
    }

    /**
     * id has no setter, so only the full constructor or the initialiser assigns it here.
     */
    public String getId() {
        return id;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLogo() {
        return logo;
    }

    public String getIsauth() {
        return isauth;
    }

    public String getTradekind() {
        return tradekind;
    }

    public String getScale() {
        return scale;
    }

    public String getScore() {
        return score;
    }

    public String getNcontent() {
        return ncontent;
    }

    public void setNcontent(String ncontent) {
        this.ncontent = ncontent;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public String getHighLight() {
        return highLight;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The five picture slots are separate fields rather than a list, so code that wants them
     * together must read pic1 to pic5 one by one.
     */
    public String getPic1() {
        return pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public String getPic3() {
        return pic3;
    }

    public String getPic4() {
        return pic4;
    }

    public String getPic5() {
        return pic5;
    }
}
