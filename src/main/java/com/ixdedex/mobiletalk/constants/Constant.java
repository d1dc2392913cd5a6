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
}
