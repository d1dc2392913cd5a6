/*
 * Fans incoming text and binary frames out to registered listeners through a process-wide
 * singleton. Listeners live in a registry that is created on first use. dispatchText and
 * dispatchBytes call every listener in registration order and pass along the caller's
 * MessageHandler, so listeners can parse or reply through it.
 */
package com.ixdedex.core.manager.message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okio.ByteString;

public class MessageDispatcher {
    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile MessageDispatcher instance;
    private MessageListenerRegistry registry;

    private MessageDispatcher() {
    }

    public static MessageDispatcher getInstance() {
        if (instance == null) {
            synchronized (MessageDispatcher.class) {
                if (instance == null) {
                    instance = new MessageDispatcher();
                }
            }
        }
        return instance;
    }

    public void addListener(MessageListener listener) {
        getRegistry().addListener(listener);
    }

    public void removeListener(MessageListener listener) {
        getRegistry().removeListener(listener);
    }

    public void clearListeners() {
        getRegistry().clear();
    }

    /**
     * Builds the default registry on the first add, remove, clear or dispatch.
     */
    private MessageListenerRegistry getRegistry() {
        if (registry == null) {
            registry = new DefaultListenerRegistry();
        }
        return registry;
    }

    public void dispatchText(MessageHandler handler, String text) {
        // Iteration runs over a copy-on-write snapshot, so a listener may add or remove listeners
        // during dispatch without a ConcurrentModificationException; those changes apply from the
        // next dispatch.
        for (MessageListener listener : getRegistry().getListeners()) {
            listener.onTextMessage(handler, text);
        }
    }

    public void dispatchBytes(MessageHandler handler, ByteString byteString) {
        for (MessageListener listener : getRegistry().getListeners()) {
            listener.onBinaryMessage(handler, byteString);
        }
    }

    private static class DefaultListenerRegistry implements MessageListenerRegistry {
        private CopyOnWriteArrayList<MessageListener> listeners;

        private DefaultListenerRegistry() {
            listeners = new CopyOnWriteArrayList<>();
        }

        @Override
        public List<MessageListener> getListeners() {
            // Returns the live list rather than a copy, so changes made through it alter the
            // registry.
            return listeners;
        }

        @Override
        public void addListener(MessageListener listener) {
            if (listener == null) {
                return;
            }
            // The duplicate check uses equals, so a listener added twice is still called only once
            // per dispatch.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void removeListener(MessageListener listener) {
            if (listener == null) {
                return;
            }
            listeners.remove(listener);
        }

        @Override
        public void clear() {
            listeners.clear();
        }
    }
}
