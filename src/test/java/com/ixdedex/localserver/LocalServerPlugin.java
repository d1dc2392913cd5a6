package com.ixdedex.localserver;

import com.ixdedex.core.manager.socket.WebSocketManager;
import com.ixdedex.mobiletalk.manager.wsmanager.WsConnectionManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Starts the local server before every test's application, so that the app's server setting
 * points at it whichever test first makes a request in this process. The app's singletons live
 * on between tests: a chat socket an earlier test left open is closed, and the network receiver
 * it registered with that test's application is forgotten.
 */
public class LocalServerPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        LocalServer.start();
        try {
            Field receiver = WsConnectionManager.class.getDeclaredField("networkReceiver");
            receiver.setAccessible(true);
            if (receiver.get(WsConnectionManager.getInstance()) != null) {
                receiver.set(WsConnectionManager.getInstance(), null);
                WebSocketManager.getInstance().release();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
