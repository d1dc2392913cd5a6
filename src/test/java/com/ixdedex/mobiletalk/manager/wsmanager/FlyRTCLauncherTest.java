package com.ixdedex.mobiletalk.manager.wsmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.ui.activity.video.rtc.CallActions;
import com.kct.sdk.KCBase;
import com.kct.sdk.KCSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlyRTCLauncherTest {

    @Test
    public void kcCallEventsReachTheCallScreensBroadcasts() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AccountInfo.getInstance().setAccount("1001").setClientId("c1001").setIxdedexSid("sid").setIxdedexToken("t");
        // What the call screen (VideoFragment) listens on.
        List<String> screen = new ArrayList<>();
        IntentFilter filter = new IntentFilter(CallActions.DIAL_STATE_ACTION);
        filter.addAction(CallActions.ACTION_ANSWER);
        filter.addAction(CallActions.CALL_TIME_ACTION);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                screen.add(intent.getAction() + " " + intent.getIntExtra("alert", 0) + " " + intent.getStringExtra("state")
                        + " " + intent.getStringExtra("call_time_str"));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);

        FlyRTCLauncher.Companion.getInstance().init(app);
        KCSdk peer = new KCSdk();
        List<Integer> peerEvents = new ArrayList<>();
        peer.SetEventListen((event, code, param, msg) -> peerEvents.add(event));
        peer.Login("", "", "c1002", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, KCSdk.getInstance().getStatus());

        KCSdk.getInstance().Dialing("c1002", true);
        shadowOf(Looper.getMainLooper()).idle();
        peer.Answer();
        for (int i = 0; i < 40 && screen.size() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        peer.Hangup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[" + KCBase.TCP_CONNECT + ", " + KCBase.CALL_INCOME + ", " + KCBase.CALL_ANSWER + "]", peerEvents.toString());
        assertEquals("[com.dial.state 1 null null, com.dail.answer 0 null null, com.call_time 0 null 00:01, "
                + "com.dial.state 0 c1002 null]", screen.toString());
    }
}
