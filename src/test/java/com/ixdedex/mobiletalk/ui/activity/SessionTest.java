/*
 * Checks a whole session against the local test server. After sign-in, opening home queues
 * services, which the test then runs, and the chat socket must connect with the account's
 * authorization in the "/ws" query. Logging out from the settings screen must open the secondary
 * login and clear the stored authorization. It must also drop the server session, stop
 * IMChatService and take the socket out of state 1.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static com.ixdedex.mobiletalk.TestSupport.server;
import static com.ixdedex.mobiletalk.TestSupport.signIn;
import static com.ixdedex.mobiletalk.TestSupport.waitFor;
import static com.ixdedex.mobiletalk.ui.activity.LoginSteps.nextStarted;
import static com.ixdedex.mobiletalk.ui.activity.LoginSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.ixdedex.core.manager.socket.WebSocketManager;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.service.IMChatService;
import com.ixdedex.mobiletalk.ui.model.LoginModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session: home after a login starts the chat socket on the server; logging out from the settings stops it. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * The application whose shadow records the services and activities the app asked to start or
     * stop.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the services the app asked Android to start, in order, until the chat service has run. */
    @SuppressWarnings("unchecked")
    private void runStartedServices() throws ClassNotFoundException {
        // Robolectric only records `startService` calls, so each queued intent is run by hand. The
        // loop builds the service from the intent's class name and calls create, then startCommand
        // with flags 0 and start id 1, until the queue is empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    @Test
    public void homeConnectsTheChatSocketAndLogoutFromSettingsClosesIt() throws Exception {
        LoginModel me = signIn("13800070070");
        open(HomeActivity.class, new Intent());
        runStartedServices();
        // Connecting runs off the test thread, so the test polls for state 1 before reading the
        // server's last "/ws" request. That request must carry the token as the authorization
        // query.
        waitFor(() -> WebSocketManager.getInstance().getState() == 1);
        assertEquals("/ws?authorization=" + me.getAuthorization(), server().lastRequest("/ws").getPath());

        SettingActivity settings = open(SettingActivity.class, new Intent());
        settings.findViewById(R.id.tv_exit).performClick();
        // Logout first leads to the secondary login screen, and the state checks that follow cover
        // what it tore down.
        Intent next = nextStarted();
        assertEquals(SecondaryLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", AccountInfo.getInstance().getAuthorization());
        assertFalse(server().state().sessions.containsKey(me.getAuthorization()));
        assertEquals(IMChatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Closing is also asynchronous, so the test waits for the state to leave 1 rather than
        // asserting it at once.
        waitFor(() -> WebSocketManager.getInstance().getState() != 1);
    }
}
