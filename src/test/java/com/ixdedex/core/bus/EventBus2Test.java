/*
 * Checks EventBus2 routing. A tagged post reaches only the subscriber with that tag, and untagged
 * posts reach subscribers by parameter type. A post from a background thread is delivered on the
 * main thread. Registering twice must not double deliveries, and nothing arrives after unregister.
 */
package com.ixdedex.core.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBus2Test {

    static class Receiver {
        final List<String> got = new ArrayList<>();

        @Subscriber(tag = "tag_msg_receive")
        public void receiveMsg(String message) {
            // Records which thread ran the call, so the expected list shows that even the worker
            // thread's post was delivered on main.
            got.add("msg:" + message + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@bg"));
        }

        @Subscriber
        public void onUntagged(String message) {
            got.add("untagged:" + message);
        }

        @Subscriber
        public void onNumber(Integer number) {
            got.add("number:" + number);
        }
    }

    @Test
    public void deliversByTagAndTypeOnTheMainThreadUntilUnregistered() throws Exception {
        Receiver receiver = new Receiver();
        EventBus2.getInstance().register(receiver);
        EventBus2.getInstance().register(receiver);

        EventBus2.getDefault().post("room,1", "tag_msg_receive");
        EventBus2.getDefault().post("plain");
        EventBus2.getDefault().post(7);
        Thread poster = new Thread(() -> EventBus2.getDefault().post("room,2", "tag_msg_receive"));
        poster.start();
        poster.join();
        // Idling the main looper runs any deliveries queued there, including the one posted from
        // the worker thread.
        shadowOf(Looper.getMainLooper()).idle();

        EventBus2.getInstance().unregister(receiver);
        EventBus2.getDefault().post("room,3", "tag_msg_receive");

        assertEquals(Arrays.asList("msg:room,1@main", "untagged:plain", "number:7", "msg:room,2@main"), receiver.got);
    }
}
