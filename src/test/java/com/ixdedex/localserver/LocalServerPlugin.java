package com.ixdedex.localserver;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Starts the local server before every test's application, so that the app's server setting
 * points at it whichever test first makes a request in this process.
 */
public class LocalServerPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        LocalServer.start();
    }
}
