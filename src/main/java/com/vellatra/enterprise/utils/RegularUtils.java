/*
 * Checks input against two anchored regular expressions through Pattern.matches, which must match
 * the whole input.
 */
package com.vellatra.enterprise.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegularUtils {

    /**
     * A 1, then 3 to 9, then nine digits: 13812345678 passes, 12812345678 fails.
     */
    private static final String REGEX_MOBILE_EXACT = "^1[3-9]\\d{9}$";

    private static final String REGEX_USERNAME = "^[\\u4e00-\\u9fa5a-zA-Z]{2,16}$";

    /**
     * 验证手机号 (11位)
     */
    public static boolean isMobileExact(CharSequence input) {
        return Pattern.matches(REGEX_MOBILE_EXACT, input);
    }

    /**
     * 验证姓名: 2到16位中文或字母
     */
    public static boolean isUsername(String input) {
        return Pattern.matches(REGEX_USERNAME, input);
    }
}
