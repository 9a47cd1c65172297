/*
 * Delivers key-named messages to listeners across the whole app. One static table is shared by
 * every instance and guarded by its own lock, and delivery is posted to the main thread.
 */
package com.sydato.sync.messaging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Sends a message to every listener of its key in the app, on the main thread. */
public class BroadcastMessageManager implements MessageManager {

    private static final Map<String, List<MessageListener>> LISTENERS = new HashMap<>();

    public BroadcastMessageManager(Context context) {
    }

    @Override
    public void registerListener(String key, MessageListener listener) {
        synchronized (LISTENERS) {
            List<MessageListener> listeners = LISTENERS.get(key);
            if (listeners == null) {
                listeners = new ArrayList<>();
                LISTENERS.put(key, listeners);
            }
            // Registering the same listener twice for a key adds it once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void unregisterListener(String key, MessageListener listener) {
        synchronized (LISTENERS) {
            List<MessageListener> listeners = LISTENERS.get(key);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    @Override
    public void sendMessage(String key) {
        // Posting makes delivery asynchronous, even when called on the main thread. The snapshot
        // is taken when the post runs, so a listener registered before then still receives the
        // message.
        new Handler(Looper.getMainLooper()).post(() -> {
            List<MessageListener> listeners;
            synchronized (LISTENERS) {
                // Copying under the lock lets listeners register or unregister during onMessage
                // without disturbing this loop.
                listeners = LISTENERS.containsKey(key) ? new ArrayList<>(LISTENERS.get(key)) : new ArrayList<>();
            }
            for (MessageListener listener : listeners) {
                listener.onMessage();
            }
        });
    }
}
