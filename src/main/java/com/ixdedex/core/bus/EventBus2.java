package com.ixdedex.core.bus;

import org.simple.eventbus.EventBus;

/**
 * The app's event bus, over AndroidEventBus's default bus, so every @Subscriber method receives
 * what is posted here. post(event) reaches the untagged subscribers of the event's type,
 * post(event, tag) the ones with that tag.
 */
public class EventBus2 {
    private static final EventBus2 INSTANCE = new EventBus2();

    private EventBus2() {
    }

    public static EventBus2 getDefault() {
        return INSTANCE;
    }

    public static EventBus2 getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public void post(Object event, String tag) {
        EventBus.getDefault().post(event, tag);
    }
}
