/*
 * A single callback with no payload: the listener learns only that a message under its key was
 * sent.
 */
package com.sydato.sync.messaging;

/** Told when a message it listens for is sent. */
public interface MessageListener {
    void onMessage();
}
