/*
 * Checks mobile numbers against a precompiled pattern; null gives false instead of throwing.
 */
package com.ixdedex.core.utils;

import java.util.regex.Pattern;

public class RegexUtils {
    /**
     * The anchors require the whole string to match, so "+8612345678901" fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /**
     * 手机号：1 开头的 11 位数字
     */
    public static boolean isMobile(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
