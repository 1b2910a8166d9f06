/*
 * onMessage carries the parsed message; onDone signals an end without one.
 */
package app.data;

import app.inbox.InboxMessage;

/**
 * Hears one message download: exactly one of the two is called.
 */
public interface OnMessageListener {

    void onMessage(InboxMessage message);

    void onDone();
}
