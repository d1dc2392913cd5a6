package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.ext.sns.TIMUserConfigSnsExt;

/** Stand-in for the Tencent IM SDK 4.x (com.tencent.imsdk, remote service + native): group settings; this is the config handed to TIMManager.setUserConfig. */
public class TIMUserConfigGroupExt extends TIMUserConfigSnsExt {
    private boolean groupStorage = true;
    private TIMGroupAssistantListener groupAssistantListener;

    public TIMUserConfigGroupExt(TIMUserConfigSnsExt config) {
        super(config);
    }

    public TIMUserConfigGroupExt enableGroupStorage(boolean enable) {
        groupStorage = enable;
        return this;
    }

    public TIMUserConfigGroupExt setGroupAssistantListener(TIMGroupAssistantListener listener) {
        groupAssistantListener = listener;
        return this;
    }
}
