package com.ixdedex.mobiletalk.util;

import com.ixdedex.mobiletalk.constants.Constant;

public class ImageUrls {

    /**
     * resId is appended unchanged, with no encoding or separator handling.
     */
    public static String buildImageUrl(String resId) {
        return buildImageUrl("https://image.mediacdn.example/", resId);
    }

    /**
     * An image on a fixed host of the code, or on the server setting's file host when it is set.
     */
    public static String buildImageUrl(String fixedHost, String resId) {
        String server = System.getProperty(Constant.SERVER_PROPERTY);
        String url = server == null || server.isEmpty() ? fixedHost : server + "/file/";
        url += resId;
        return url;
    }

    public static String buildThumbnailUrl(String resId, int w, int h) {
        // For example, resId "a1", w 200 and h 100 give "a1?imageView2/2/w/200/h/100/q/75".
        resId = String.format(resId + "?imageView2/2/w/%1s/h/%2s/q/75", w, h);
        return buildImageUrl(resId);
    }
}
