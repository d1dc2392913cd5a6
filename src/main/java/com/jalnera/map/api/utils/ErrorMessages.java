/*
 * Maps an AMap route-planning error code to a Chinese message that can be shown to the user.
 */
package com.jalnera.map.api.utils;

/**
 * Texts of the AMap navigation route error codes.
 */
public class ErrorMessages {
    public static String getMessage(int code) {
        switch (code) {
            case 2:
                return "网络超时";
            case 3:
                return "起点错误";
            case 6:
                return "终点错误";
            case 10:
                return "起点附近没有道路";
            case 11:
                return "终点附近没有道路";
            case 20:
                return "路线过长，步行距离不能超过100公里";
            // Any code not listed, including a success code, gets the generic unknown-error text.
            default:
                return "未知错误";
        }
    }
}
