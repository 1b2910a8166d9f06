/*
 * Receives either the refreshed message list or an error text.
 */
package app.inbox;

import java.util.List;

/**
 * Hears the outcome of InboxManager.refresh, on the main thread.
 */
public interface InboxMessagesCallback {

    void onSuccess(List<InboxMessage> messages);

    void onFailure(String errorMessage);
}
