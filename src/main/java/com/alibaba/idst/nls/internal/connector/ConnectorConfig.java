/*
 * Holds static URL lists and points activeUrls at the one that matches the poster type. By default
 * that is websocketUrls, which starts empty; otherwise it is httpUrls, which starts with two empty
 * strings.
 */
package com.alibaba.idst.nls.internal.connector;

import java.util.ArrayList;

public class ConnectorConfig {
    private static String host = "";
    private static String path = "/speechtrans/servlet?";

    private static ArrayList<String> websocketUrls = new ArrayList<String>();
    private static ArrayList<String> httpUrls = new ArrayList<String>();
    private static String fallbackHost = "";
    private static String fallbackPath = "";
    /**
     * activeUrls is the chosen list itself, not a copy, so changes made through it change that
     * list.
     */
    public static ArrayList<String> activeUrls;

    static {
        httpUrls.add("");
        httpUrls.add("");

        activeUrls = websocketUrls;
    }

    public static void setPosterType(FrameDataPosterFactory.PosterType type) {
        switch (type) {
            case WEBSOCKET_POSTER:
                activeUrls = websocketUrls;
                break;
            // Falling through to default, which only breaks, ends the switch just as a break
            // would.
            case HTTP_POSTER:
                activeUrls = httpUrls;
            default:
                break;
        }
    }
}
