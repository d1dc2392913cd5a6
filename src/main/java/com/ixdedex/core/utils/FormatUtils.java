/*
 * Parses trimmed strings as base-10 ints; toInt and parseInt do the same thing as parseInteger.
 */
package com.ixdedex.core.utils;

/**
 * 字符串转数字，无法解析时返回默认值
 */
public class FormatUtils {

    public static int parseInteger(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int toInt(String value, int defaultValue) {
        return parseInteger(value, defaultValue);
    }

    public static int parseInt(String value, int defaultValue) {
        return parseInteger(value, defaultValue);
    }
}
