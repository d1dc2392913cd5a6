package com.ixdedex.mobiletalk.constants;

/**
 * Interface fields are implicitly public static final.
 */
public interface Constant {
    /**
     * 系统管理员
     */
    String SYSTME_SERVICE_ACCOUNT = "00000";

    /**
     * 机器人
     */
    String ROBOT_ACCOUNT = "10086";

    /**
     * 线上图片地址前缀
     */
    String IMG_PREFIX = "https://image.service.example/";

    /**
     * 腾讯TLSSDK AppID
     */
    int APPID_TENCENT = 0;


    /**
     * Has no trailing slash, unlike IMG_PREFIX.
     */
    String APP_DOMAIN = "https://app.service.example";

    /**
     * 服务器地址: the system property that the tests and the start command set to the local server
     * (e.g. http://127.0.0.1:40123). When set, NetworkClient (API and upload host) and ImageUrls (image and
     * file host) use that server; when not, their fixed hosts stay.
     */
    String SERVER_PROPERTY = "mobiletalk.server";
}
