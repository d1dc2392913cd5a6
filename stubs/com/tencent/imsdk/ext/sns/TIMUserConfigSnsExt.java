/*
 * Both settings are kept here but never read, unlike in the SDK.
 */
package com.tencent.imsdk.ext.sns;

import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;

/** Stand-in for the Tencent IM SDK 4.x (com.tencent.imsdk, remote service + native): friend-list settings. */
public class TIMUserConfigSnsExt extends TIMUserConfigMsgExt {
    private boolean friendshipStorage = true;
    private TIMFriendshipProxyListener friendshipProxyListener;

    public TIMUserConfigSnsExt(TIMUserConfigMsgExt config) {
        super(config);
    }

    public TIMUserConfigSnsExt enableFriendshipStorage(boolean enable) {
        friendshipStorage = enable;
        return this;
    }

    public TIMUserConfigSnsExt setFriendshipProxyListener(TIMFriendshipProxyListener listener) {
        friendshipProxyListener = listener;
        return this;
    }
}
