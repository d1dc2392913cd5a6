/*
 * Drives the app's broadcast and push entry points under Robolectric and checks what each one
 * starts or stores. The alarm test arms the scheduler, fires its alarm through the shadow alarm
 * manager, and expects the foreground service to start and another alarm to be scheduled. The
 * screen test feeds screen-off and screen-on intents to ScreenReceiver and follows the one-pixel
 * activity they open and close. The push test signs in, delivers a chat frame through
 * JPushDelivery, and reads the stored chat, the bus event and the activity that opening a notice
 * starts.
 */
package com.ixdedex.mobiletalk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixdedex.core.bus.EventBus2;
import com.ixdedex.core.database.RealmManager;
import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.manager.MessageSender;
import com.ixdedex.mobiletalk.service.ForegroundService;
import com.ixdedex.mobiletalk.ui.activity.HomeActivity;
import com.ixdedex.mobiletalk.ui.activity.SinglePixelActivity;
import com.ixdedex.mobiletalk.util.AlarmScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushDelivery;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onReceived only while the push test is registered on the bus; each entry is the
     * room key and the chat id joined by a comma.
     */
    private final List<String> received = new ArrayList<>();

    @Subscriber(tag = "tag_msg_receive")
    public void onReceived(String roomAndChat) {
        received.add(roomAndChat);
    }

    @Test
    public void theAlarmRestartsTheForegroundServiceAndArmsTheNextOne() {
        // what the app does when it goes to the background signed in
        AlarmScheduler.getInstance().start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        alarms.fireAlarm(alarm);
        // Firing the alarm only queues its work on the main looper; idling runs it, so the started
        // service and the new alarm are visible to the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A scheduled alarm still present after the fired one is what the test takes as the next
        // alarm being armed.
        assertNotNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void theScreenGoingOffShowsTheOnePixelScreenAndComingOnClosesIt() {
        new ScreenReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SinglePixelActivity.class.getName(), started.getComponent().getClassName());
        // The receiver was handed the application, not an activity, and Android only lets a
        // non-activity context start an activity with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        SinglePixelActivity screen = Robolectric.buildActivity(SinglePixelActivity.class, started).setup().get();
        assertEquals(1, screen.getWindow().getAttributes().width);
        assertEquals(1, screen.getWindow().getAttributes().height);

        new ScreenReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        // The same screen instance built from the screen-off intent is checked here, so screen-on
        // has to reach and finish the activity that screen-off opened.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPushedChatMessageIsStoredAndAnOpenedNoticeShowsHome() throws Exception {
        String me = TestSupport.signIn("13606010041").getAccount();
        EventBus2.getDefault().register(this);
        // The inner chat bean: its url field carries the message body, and that body is what ends
        // up as the stored chat's msg.
        String text = "{\"id\":\"push-1\",\"url\":\"{\\\"url\\\":\\\"hi\\\"}\",\"from_account\":\"206099\",\"time\":1,\"type\":1001}";
        // Gson.toJson turns the bean into a quoted, escaped JSON string, so the frame's text is a
        // string that holds JSON, the same shape ChatPeer.send builds.
        JPushDelivery.deliverMessage(app, "{\"type\":17,\"id\":\"push-1\",\"from\":\"206099\",\"to\":\"" + me
                + "\",\"deviceType\":0,\"msgType\":1001,\"text\":" + new com.google.gson.Gson().toJson(text) + "}");
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistering right after idling keeps later bus posts out of received; the delivery's
        // event is already recorded by then.
        EventBus2.getDefault().unregister(this);

        ChatModel chat = RealmManager.getRealm().where(ChatModel.class).equalTo("chatId", "push-1").findFirst();
        assertEquals("{\"url\":\"hi\"}", chat.getMsg());
        // For sender 206099 and chat push-1, the event reads the sender's account key, a comma,
        // then push-1.
        assertEquals(MessageSender.buildAccountKey("206099") + ",push-1", received.get(0));

        JPushDelivery.openNotification(app, 7);
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
