/*
 * Holds three lists of UserInfoBean, each starting empty rather than null. The getters return the
 * live lists, so changes a caller makes show through.
 */
package com.vellatra.enterprise.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 职位的报名者: 待沟通 / 已录用 / 已拒绝
 */
public class Detail {

    private List<UserInfoBean> userInfo1 = new ArrayList<>();
    private List<UserInfoBean> userInfo2 = new ArrayList<>();
    private List<UserInfoBean> userInfo3 = new ArrayList<>();

    public List<UserInfoBean> getUserInfo1() {
        return userInfo1;
    }

    public List<UserInfoBean> getUserInfo2() {
        return userInfo2;
    }

    public List<UserInfoBean> getUserInfo3() {
        return userInfo3;
    }
}
