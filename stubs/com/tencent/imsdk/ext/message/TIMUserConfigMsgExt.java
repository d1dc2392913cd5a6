package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMUserConfig;

/** Stand-in for the Tencent IM SDK 4.x (com.tencent.imsdk, remote service + native): message settings; the stand-in stores no messages and sends no receipts. */
public class TIMUserConfigMsgExt extends TIMUserConfig {
    private boolean storage = true;
    private boolean readReceipt;

    public TIMUserConfigMsgExt(TIMUserConfig config) {
        super(config);
    }

    public TIMUserConfigMsgExt enableStorage(boolean enable) {
        storage = enable;
        return this;
    }

    public TIMUserConfigMsgExt enableReadReceipt(boolean enable) {
        readReceipt = enable;
        return this;
    }
}
