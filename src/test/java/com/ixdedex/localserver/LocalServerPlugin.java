package com.ixdedex.localserver;

import com.ixdedex.mobiletalk.manager.wsmanager.WsConnectionManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the local server before every test's application, so that the app's server setting
 * points at it whichever test first makes a request in this process.
 */
public class LocalServerPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        LocalServer.start();
        // A chat connection an earlier test left open registered its network receiver with that test's
        // application; the singleton outlives it, so the new application starts without one.
        ReflectionHelpers.setField(WsConnectionManager.getInstance(), "networkReceiver", null);
    }
}
