package com.ixdedex.localserver;

import com.ixdedex.core.manager.socket.WebSocketManager;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.manager.wsmanager.WsConnectionManager;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Starts the local server before every test's application, so that the app's server setting
 * points at it whichever test first makes a request in this process. The app's singletons live
 * on between tests: a chat socket an earlier test left open is closed, and the network receiver
 * it registered with that test's application is forgotten, that application's job manager runs no more of
 * the jobs it still holds, and the toasts and the double-tap guard start as in a new process.
 */
public class LocalServerPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        LocalServer.start();
        if (IxdedexApp.getJobManager() != null) {
            IxdedexApp.getJobManager().stop();
        }
        try {
            Field receiver = WsConnectionManager.class.getDeclaredField("networkReceiver");
            receiver.setAccessible(true);
            if (receiver.get(WsConnectionManager.getInstance()) != null) {
                receiver.set(WsConnectionManager.getInstance(), null);
                TestSupport.releaseChatSocket(WebSocketManager.getInstance()::release);
            }
            ToastUtils.toastDisabled = false;
            Field lastShowTime = ToastUtils.class.getDeclaredField("lastShowTime");
            lastShowTime.setAccessible(true);
            lastShowTime.set(null, -1L);
            Field lastClickTime = ResourceUtils.class.getDeclaredField("lastClickTime");
            lastClickTime.setAccessible(true);
            lastClickTime.set(null, 0L);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
