/*
 * Covers the My tab of HomeActivity. After signing in through TestSupport, the first test checks
 * the header's name and "ID: " text, then clicks each entry in turn and reads the activity it
 * starts. The second test brings up the foreground and chat services by hand and waits for the
 * socket manager's state. It then changes the same account's profile through ApiService. The
 * header must show the new name, and the new picture must be fetched from the server.
 */
package com.ixdedex.mobiletalk.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixdedex.core.manager.socket.WebSocketManager;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.api.ApiService;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.manager.backend.ChatBackendManager;
import com.ixdedex.mobiletalk.service.ForegroundService;
import com.ixdedex.mobiletalk.service.IMChatService;
import com.ixdedex.mobiletalk.ui.activity.CollectActivity;
import com.ixdedex.mobiletalk.ui.activity.HomeActivity;
import com.ixdedex.mobiletalk.ui.activity.MyActivity;
import com.ixdedex.mobiletalk.ui.activity.QrCodeActivity;
import com.ixdedex.mobiletalk.ui.activity.RankActivity;
import com.ixdedex.mobiletalk.ui.activity.SettingActivity;
import com.ixdedex.mobiletalk.ui.activity.TaskActivity;
import com.ixdedex.mobiletalk.ui.activity.hw.HWTaskListActivity;
import com.ixdedex.mobiletalk.ui.activity.hw.HWWrongTopicActivity;
import com.ixdedex.mobiletalk.ui.model.LoginModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The My tab of the home screen: its header and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    /**
     * Clicks the tab button, runs posted UI work so the fragment transaction commits, then finds
     * the fragment by its "MyFragment" tag.
     */
    private static View openMyTab(HomeActivity home) {
        home.findViewById(R.id.rb_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag("MyFragment").getView();
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void headerShowsTheAccountAndEachEntryOpensItsScreen() throws Exception {
        LoginModel me = TestSupport.signIn("13900001111");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View tab = openMyTab(home);
        assertEquals(me.getNickName(), text(tab, R.id.tv_name));
        assertEquals("ID: " + me.getAccount(), text(tab, R.id.tv_account));

        // entries and screens are parallel arrays: clicking entries[i] must start screens[i]. Keep
        // their order and length in step when adding an entry.
        int[] entries = {R.id.llyt_info, R.id.stv_task, R.id.stv_rank, R.id.stv_qrcode, R.id.stv_collect,
                R.id.stv_setting, R.id.stv_my_homework, R.id.stv_hw_wrong};
        Class<?>[] screens = {MyActivity.class, TaskActivity.class, RankActivity.class, QrCodeActivity.class,
                CollectActivity.class, SettingActivity.class, HWTaskListActivity.class, HWWrongTopicActivity.class};
        // Discards activities started earlier, so each getNextStartedActivity returns exactly the
        // one the preceding click triggered.
        shadowOf(home).clearNextStartedActivities();
        Intent[] started = new Intent[entries.length];
        for (int i = 0; i < entries.length; i++) {
            tab.findViewById(entries[i]).performClick();
            started[i] = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
        }
        // Index 1, the task entry, passes the account. Index 7, the wrong-topic entry, passes
        // key_action 2.
        assertEquals(me.getAccount(), started[1].getStringExtra("account"));
        assertEquals(2, started[7].getIntExtra("key_action", 0));
    }

    @Test
    public void headerFollowsTheAccountWhenItChangesOnAnotherDevice() throws Exception {
        TestSupport.signIn("13900001112");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View tab = openMyTab(home);
        // Android runs the service the home screen started; it starts the chat service, which opens the socket.
        Application app = RuntimeEnvironment.getApplication();
        // create then startCommand mirrors the system lifecycle. Each call takes the next queued
        // service intent, so ForegroundService must run before the IMChatService intent can be
        // taken.
        Robolectric.buildService(ForegroundService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Robolectric.buildService(IMChatService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits for getState to return 1 before the profile changes.
        TestSupport.waitFor(() -> WebSocketManager.getInstance().getState() == 1);

        // The same account, signed in on another device, changes its name and picture.
        Map<String, String> changes = new HashMap<>();
        changes.put("nickName", "小明");
        changes.put("portraitUri", "face-1112");
        // execute runs the call synchronously on the test thread; the change is made through the
        // account's own API, not through the open screen.
        NetworkClient.getInstance().create(ApiService.class).updateUserInfo(changes).execute();

        // Two separate waits: first the header name updates, then the server sees a request for
        // the new picture file.
        TestSupport.waitFor(() -> "小明".equals(text(tab, R.id.tv_name)));
        TestSupport.waitFor(() -> TestSupport.server().lastRequest("/file/face-1112") != null);
        // the chat service's socket and network receiver belong to this test's application
        ChatBackendManager.getInstance().stopChatService(app);
    }
}
