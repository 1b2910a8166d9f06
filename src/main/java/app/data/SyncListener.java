/*
 * Two-way result callback: onSuccess gets the entries as raw JSON objects, and onFailure gets a
 * readable reason string.
 */
package app.data;

import java.util.List;

import org.json.JSONObject;

/**
 * Hears a mailbox sync: the server's list of {id, read, delivered_at}, or why it failed.
 */
public interface SyncListener {

    void onFailure(String errorMessage);

    void onSuccess(List<JSONObject> messages);
}
