/*
 * Opens a fresh InboxDatabase for each call and closes it in finally, so no connection outlives
 * the call. hasMessage asks whether the user's saved state JSON has a key equal to the message id
 * in decimal: id 42 matches key "42". A missing or unreadable state means false.
 */
package app.data;

import android.content.Context;

import org.json.JSONObject;

import app.storage.LocalStorage;

/**
 * The inbox sync state per user: the messages the SDK has already taken from the server.
 */
public class InboxStore {

    private final Context context;
    private final LocalStorage storage;

    public InboxStore(Context context, LocalStorage storage) {
        this.context = context;
        this.storage = storage;
    }

    public boolean hasMessage(long messageId, String userId) {
        InboxDatabase db = new InboxDatabase(context);
        try {
            return db.queryState(userId).has(Long.toString(messageId));
        } finally {
            db.close();
        }
    }

    public void saveState(JSONObject state, String userId) {
        InboxDatabase db = new InboxDatabase(context);
        try {
            db.saveState(state, userId);
        } finally {
            db.close();
        }
    }
}
