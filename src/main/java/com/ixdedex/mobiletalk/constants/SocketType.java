package com.ixdedex.mobiletalk.constants;

/**
 * Message type codes. 0 is system; 1001 and up are content types, with 1016, 1017 and 1019–1021
 * not defined here.
 */
public interface SocketType {
    /**
     * 系统消息
     */
    int TYPE_SYSTEM = 0;

    /**
     * 文字消息
     */
    int TYPE_TEXT = 1001;
    /**
     * 图片消息
     */
    int TYPE_IMAGE = 1002;
    /**
     * 语音消息
     */
    int TYPE_AUDIO = 1003;
    /**
     * 视频消息
     */
    int TYPE_VIDEO = 1004;
    /**
     * 直播消息
     */
    int TYPE_LIVE = 1005;
    /**
     * 名片消息
     */
    int TYPE_CARD = 1006;

    /**
     * 位置消息
     */
    int TYPE_LOC = 1007;
    /**
     * 自定义消息 Name value Image 消息
     */
    int TYPE_NVI = 1008;
    /**
     * 红包
     */
    int TYPE_PACKET = 1009;
    /**
     * 拖幕互动
     */
    int TYPE_WEAR_HELP = 1010;
    /**
     * 白板互动
     */
    int TYPE_EVENT = 1011;
    /**
     * 晒娃晒分-活动
     */
    int TYPE_ACTIVITY_SIGN = 1012;
    /**
     * 投票
     */
    int TYPE_ACTIVITY_VOTE = 1013;

    /**
     * 钉钉-文本
     */
    int TYPE_DING_TEXT = 1014;

    /**
     * 钉钉-语音
     */
    int TYPE_DING_AUDIO = 1015;

    /**
     * 安排作业
     */
    int TYPE_ARRANGE_WORK = 1018;

    /**
     * 作业消息
     */
    int TYPE_HOMEWORK_SUBMIT = 1022;

    /**
     * Same number as EventCode EVENT_HELP_GROUPNICKNAME (2011).
     */
    int TYPE_NOTIFY         = 2011;

}
