package com.jalnera.map.scenes;

import com.ixdedex.core.base.AutoLayoutConfig;

/**
 * The device type the navigation messages carry, the same the chat socket sends.
 */
public class SessionInfoProvider {
    public static int getSessionId() {
        return AutoLayoutConfig.getInstance().getConfig().getDeviceType();
    }
}
