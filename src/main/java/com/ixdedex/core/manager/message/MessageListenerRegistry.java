/*
 * The listener store behind MessageDispatcher: add, remove, clear and read listeners.
 */
package com.ixdedex.core.manager.message;

import java.util.List;

public interface MessageListenerRegistry {
    void addListener(MessageListener listener);
    void removeListener(MessageListener listener);
    void clear();
    List<MessageListener> getListeners();
}
