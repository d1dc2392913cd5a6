/*
 * Wraps the TIM SDK for the chat layer. initSdk configures the SDK and its user-level listeners.
 * registerMessageListener passes incoming text to MessageDispatcher. login2 signs in and then
 * registers the device with the backend API, and TencentMessageSender sends outgoing
 * GeneralMessage objects as text messages. initSdk has to run before login2 and before any send,
 * because the SDK and its user config are set up there. The single shared instance holds the
 * lazily created sender, which is handed both to MessageDispatcher with received text and to
 * callers that send.
 */
package com.ixdedex.mobiletalk.manager;

import com.ixdedex.core.manager.message.GeneralMessage;
import com.ixdedex.core.manager.message.MessageDispatcher;
import com.ixdedex.core.manager.message.MessageHandler;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.api.ApiService;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupEventListener;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSNSChangeInfo;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupAssistantListener;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.imsdk.ext.group.TIMUserConfigGroupExt;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;
import com.tencent.imsdk.ext.sns.TIMFriendshipProxyListener;
import com.tencent.imsdk.ext.sns.TIMUserConfigSnsExt;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class TencentImManager {
    /**
     * Created lazily by getMessageSender; volatile so that the double-checked creation publishes a
     * fully built sender to other threads.
     */
    private volatile MessageHandler messageSender;

    /**
     * Built eagerly when the class loads, so getInstance needs no locking.
     */
    private static TencentImManager instance = new TencentImManager();

    public static TencentImManager getInstance() {
        return instance;
    }

    /**
     * Initialises the SDK first, then builds a chain of user-config extensions. Each extension
     * wraps the previous one (userConfig, then msgConfig, then snsConfig, then groupConfig), and
     * only the outermost is applied at the end.
     */
    public void initSdk() {
        // init sdk，appid 就是腾讯sdkappid
        TIMSdkConfig sdkConfig = new TIMSdkConfig(1400179917)
                .enableCrashReport(false)
                .enableLogPrint(false);
        // Crash reporting and SDK log printing are both switched off in the config passed here.
        TIMManager.getInstance().init(IxdedexApp.getContext(), sdkConfig);


        // SDK 全局配置（必须）
        TIMUserConfig userConfig = new TIMUserConfig()
                .setUserStatusListener(new TIMUserStatusListener() {
                    // Being forced offline and an expired user signature are handled the same way:
                    // both log and end the app session through SessionNavigator.logout.
                    @Override
                    public void onForceOffline() {
                        AppLogger.debug("onForceOffline");
                        SessionNavigator.logout();
                    }

                    @Override
                    public void onUserSigExpired() {
                        AppLogger.debug("onUserSigExpired");
                        SessionNavigator.logout();
                    }
                })
                .setConnectionListener(new TIMConnListener() {
                    // Connection state changes are only logged; nothing here reconnects or changes
                    // state on disconnect.
                    @Override
                    public void onConnected() {
                        AppLogger.debug("onConnected");
                    }

                    @Override
                    public void onDisconnected(int code, String desc) {
                        AppLogger.debug("onDisconnected");
                    }

                    @Override
                    public void onWifiNeedAuth(String name) {
                        AppLogger.debug("onWifiNeedAuth");
                    }
                })
                .setGroupEventListener(new TIMGroupEventListener() {
                    // Group tips are only logged, with their tips type.
                    @Override
                    public void onGroupTipsEvent(TIMGroupTipsElem elem) {
                        AppLogger.debug("onGroupTipsEvent, type: " + elem.getTipsType());
                    }
                })
                .setRefreshListener(new TIMRefreshListener() {
                    // Refresh events are only logged; the conversation list itself is not used.
                    @Override
                    public void onRefresh() {
                        AppLogger.debug("onRefresh");
                    }

                    @Override
                    public void onRefreshConversation(List<TIMConversation> conversations) {
                        AppLogger.debug("onRefreshConversation, conversation size: " + conversations.size());
                    }
                });

        // 设置消息扩展属性
        TIMUserConfigMsgExt msgConfig = new TIMUserConfigMsgExt(userConfig);
        msgConfig.enableStorage(false);//关闭消息存储
        msgConfig.enableReadReceipt(false);     // 关闭消息已读上报

        // 设置关系链扩展属性
        TIMUserConfigSnsExt snsConfig = new TIMUserConfigSnsExt(msgConfig)
                .enableFriendshipStorage(false)      //关闭资料关系链本地存储
                .setFriendshipProxyListener(new TIMFriendshipProxyListener() {
                    // Friendship change callbacks only log; friendship data is not kept locally
                    // because friendship storage is disabled above.
                    @Override
                    public void OnAddFriends(List<TIMUserProfile> added_requests) {
                        AppLogger.debug("OnAddFriends");
                    }

                    @Override
                    public void OnDelFriends(List<String> deleted_requests) {
                        AppLogger.debug("OnDelFriends");
                    }

                    @Override
                    public void OnFriendProfileUpdate(List<TIMUserProfile> updated_requests) {
                        AppLogger.debug("OnFriendProfileUpdate");
                    }

                    @Override
                    public void OnAddFriendReqs(List<TIMSNSChangeInfo> added_requests) {
                        AppLogger.debug("OnAddFriendReqs");
                    }
                });

        // 群关系链启用
        TIMUserConfigGroupExt groupConfig = new TIMUserConfigGroupExt(snsConfig)
                .enableGroupStorage(false)     // 关闭群资料本地存储
                .setGroupAssistantListener(new TIMGroupAssistantListener() {
                    // Group member and group cache callbacks only log; group data is not stored
                    // locally because group storage is disabled above.
                    @Override
                    public void onMemberJoin(String groupId, List<TIMGroupMemberInfo> memberInfos) {
                        AppLogger.debug("onMemberJoin");
                    }

                    @Override
                    public void onMemberQuit(String groupId, List<String> members) {
                        AppLogger.debug("onMemberQuit");
                    }

                    @Override
                    public void onMemberUpdate(String groupId, List<TIMGroupMemberInfo> memberInfos) {
                        AppLogger.debug("onMemberUpdate");
                    }

                    @Override
                    public void onGroupAdd(TIMGroupCacheInfo groupCacheInfo) {
                        AppLogger.debug("onGroupAdd");
                    }

                    @Override
                    public void onGroupDelete(String groupId) {
                        AppLogger.debug("onGroupDelete");
                    }

                    @Override
                    public void onGroupUpdate(TIMGroupCacheInfo groupCacheInfo) {
                        AppLogger.debug("onGroupUpdate");
                    }

                });



        // Because groupConfig wraps snsConfig, which wraps msgConfig, which wraps userConfig,
        // passing only the outermost applies every listener and flag set above.
        TIMManager.getInstance().setUserConfig(groupConfig);
    }
    /**
     * Each call adds one more listener to the SDK. TencentBackend.onCreate calls it once, right
     * after initSdk.
     */
    public void registerMessageListener() {
        // 注册接收消息回调
        TIMManager.getInstance().addMessageListener(new TIMMessageListener() {//消息监听器
            @Override
            public boolean onNewMessages(List<TIMMessage> msg) {//收到新消息
                // Only the first message of a batch is read, and it is skipped when it was sent by
                // the logged-in user (isSelf).
                AppLogger.debug("size = " + msg.size());
                if (msg.size() > 0) {
                    TIMMessage timMessage = msg.get(0);
                    if (!timMessage.isSelf()) {
                        //遍历元素，消息可能包含多个元素
                        for (int i = 0; i < timMessage.getElementCount(); ++i) {
                            TIMElem elem = timMessage.getElement(i);
                            //获取当前元素的类型
                            TIMElemType elemType = elem.getType();
                            if (elemType == TIMElemType.Text) {
                                //处理文本消息
                                String content = ((TIMTextElem) elem).getText();
                                // Undoes HTML entity escaping of the received text, e.g. "a
                                // &lt;b&gt;" becomes "a <b>". The patterns contain no regex
                                // metacharacters, so replaceAll matches them literally.
                                content = content.replaceAll("&lt;","<")
                                        .replaceAll("&gt;",">")
                                        .replaceAll("&nbsp;"," ")
                                        .replaceAll("&#39;","'")
                                        .replace("&quot;","\"")
                                        .replaceAll("&amp;","&");
                                AppLogger.debug("receive text = " + content);
                                //只处理消息数为1的情况
                                if (msg.size() == 1) {
                                    // The shared sender from getMessageSender is passed with the
                                    // text, so the dispatcher works with the same sender used for
                                    // outgoing messages.
                                    MessageDispatcher.getInstance().dispatchText(getMessageSender(), content);
                                } else {
                                    // For a batch of, say, 3 messages nothing is dispatched, not
                                    // even the first; only the size is logged.
                                    AppLogger.debug("size = " + msg.size());
                                }

                            }
                        }
                    }
                }
                // Returns false for every batch, whether or not anything was dispatched.
                return false;
            }
        });
    }
    /**
     * 登录
     */
    public void login2(String account, String sig) {
        // Login is asynchronous. On failure only the code and description are logged, with no
        // retry. On success the device is registered through ApiService.registerDevice, running on
        // an io thread and observed on the main thread.
        AppLogger.debug("login" + account);
        TIMManager.getInstance().login(
                account,
                sig,
                new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        AppLogger.debug("login failed. code: " + code + " errmsg: " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        AppLogger.debug("tencent login succ");
                        // 注册设备
                        NetworkClient.getInstance().create(ApiService.class)
                                .registerDevice()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .onErrorReturn(new Function<Throwable, BaseModel<String>>() {
                                    @Override
                                    public BaseModel<String> apply(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                                        return new BaseModel<>();
                                    }
                                }).subscribe();
                    }
                });
    }

    /**
     * Asynchronous; the result is only logged.
     */
    public void logout() {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                AppLogger.debug("logout failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess() {
                AppLogger.debug("tencent logout succ");
            }
        });
    }
    /**
     * Starts the asynchronous logout and then stops the QAL service immediately, without waiting
     * for the logout callback.
     */
    public void clear() {
        logout();
        TIMManager.getInstance().stopQALService();
    }
    /**
     * Double-checked locking on the class object, so concurrent first callers still share one
     * TencentMessageSender.
     */
    public MessageHandler getMessageSender() {
        if (messageSender == null) {
            synchronized (TencentImManager.class) {
                if (messageSender == null) {
                    messageSender = new TencentMessageSender();
                }
            }
        }
        return messageSender;
    }

    /**
     * Sends each GeneralMessage as one text element holding the message's original JSON. The
     * target is a group or one-to-one conversation keyed by the recipient id, and the outcome is
     * recorded through MessageManager by message id.
     */
    private static class TencentMessageSender extends MessageHandler {

        @Override
        public boolean onMessage(final GeneralMessage message) {
            // A null message is rejected with false and nothing is sent.
            if (message == null) {
                return false;
            }
            // 类型16为群组消息
            boolean isGroup = message.getType() == 16;
            AppLogger.debug("toAccount = " + message.getTo() + "   isGroup = " + isGroup);
            // getTo() is used as the group id when isGroup is true and as the peer account
            // otherwise; any type other than 16 goes to C2C.
            TIMConversation conversation =
                    TIMManager.getInstance().getConversation(isGroup ?  TIMConversationType.Group : TIMConversationType.C2C, message.getTo());//构造一条消息
            final TIMMessage timMessage = new TIMMessage();

            //添加文本内容
            TIMTextElem elem = new TIMTextElem();
            // The original JSON string is sent unchanged as the text body, not a re-serialised
            // copy of the message object.
            String text = message.getOriginalJson();
            AppLogger.debug("text = " + text);
            elem.setText(text);
            //将elem添加到消息
            if (timMessage.addElement(elem) != 0) {
                AppLogger.debug("addElement failed");
                return false;
            }
            conversation.sendMessage(timMessage, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                @Override
                public void onError(int code, String desc) {//发送消息失败
                    AppLogger.debug("send message failed. code: " + code + " errmsg: " + desc);
                    // 状态2：发送失败
                    MessageManager.updateMsgState(message.getId(), 2);
                    // After the state is set to 2, the recipient, message id and SDK error code
                    // are also passed to handleSendResult.
                    MessageManager.handleSendResult(message.getTo(), message.getId(), code);
                }

                @Override
                public void onSuccess(TIMMessage msg) {//发送消息成功
                    AppLogger.debug("send message succ.");
                    // 状态1：已发送
                    MessageManager.updateMsgState(message.getId(), 1);
                }
            });
            // True means only that the send was started. Delivery is reported later, when the
            // callbacks set state 1 or 2.
            return true;
        }
    }

}
