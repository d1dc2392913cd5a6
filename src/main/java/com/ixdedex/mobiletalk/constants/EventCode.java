/*
 * Groups push-event codes as int constants in two nested interfaces, Event and Notify. Fields of
 * an interface are implicitly public static final, so each one is a compile-time constant that can
 * serve as a switch label. Event covers group, friend and profile changes in the 2000s, live start
 * and end at 10001–10002, and refusal conditions in the 120000s.
 */
package com.ixdedex.mobiletalk.constants;

/**
 * 推送事件code集
 */
public class EventCode {

    /**
     * Values must stay distinct within Event if they are used together as case labels, because
     * duplicate labels in one switch do not compile.
     */
    public interface Event {
        //用户主动被添加进群
        int EVENT_GROUPMEMBER_ENTER = 2001;
        //用户主动被踢出群
        int EVENT_GROUPMEMBER_EXIT = 2002;

        int EVENT_FRIEND_RECEIVE = 2003;
        //用户资料修改
        int EVENT_MYINFO_UPDATE = 2004;
        //添加好友
        int EVENT_FRIEND_ADD = 2005;
        //删除好友
        int EVENT_FRIEND_DELETE = 2006;
        //群成员收到创建群通知后
        int EVENT_GROUP_ADD = 2007;
        //被解散
        int EVENT_GROUP_DELETE = 2008;
        //群被修改群封面,群昵称，群名称等等
        int EVENT_GROUP_UPDATE = 2009;
        //好友修改备注名
        int EVENT_FRIEND_UPDATE = 2010;
        //群昵称
        int EVENT_HELP_GROUPNICKNAME = 2011;
        //备注名
        int EVENT_HELP_FRIENDALIASNAME = 2012;
        //群名称
        int EVENT_HELP_GROUPNAME = 2013;
        //用户昵称
        int EVENT_HELP_NICKNAME = 2014;
        //好友申请
        int EVENT_FRIEND_APPLY = 2015;
        //家长请求学生当前定位
        int PARENT_REQUEST_LOCATION = 2016;
        //视频大群相关消息通知
        int VIDEO_GROUP_NOTIFY = 2017;

        //直播开始
        int EVENT_LIVE_START = 10001;
        //直播结束
        int EVENT_LIVE_END = 10002;
        //加入黑名单
        int EVENT_BLACKLIST = 120002;
        //群不存在
        int EVENT_NOGROUP = 120004;
        //您已被该群群主移出该群
        int EVENT_NOGROUPMEMBER = 120005;
        //对不起，积分不足
        int EVENT_NOINTEGRAL = 120006;
    }

    /**
     * Notify's 120003 and 120007 fall in the same range as Event's 120002–120006 without matching
     * any of them. They do match ErrorCode's NOT_FRIENTD_APPLY and NOT_FRIEND_ADDED.
     */
    public interface Notify {
        //被拒绝加为好友
        int NOTIFY_REJECT = 120003;
        //已被对方删除
        int NOTIFY_HASDELETE = 120007;
    }
}
