/*
 * Holds a name, a card number and three picture strings, all read-only and starting empty rather
 * than null.
 */
package com.vellatra.enterprise.data;

/**
 * 认证信息
 */
public class Auth {

    private String name = "";
    private String cardno = "";
    private String pic1 = "";
    private String pic2 = "";
    private String pic3 = "";

    public String getName() {
        return name;
    }

    public String getCardno() {
        return cardno;
    }

    public String getPic1() {
        return pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public String getPic3() {
        return pic3;
    }
}
