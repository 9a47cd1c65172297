/*
 * The contract BroadcastMessageManager implements: register, unregister and send by string key.
 */
package com.sydato.sync.messaging;

/** Passes messages, named by key, to the listeners registered for that key. */
public interface MessageManager {

    void registerListener(String key, MessageListener listener);

    void unregisterListener(String key, MessageListener listener);

    void sendMessage(String key);
}
