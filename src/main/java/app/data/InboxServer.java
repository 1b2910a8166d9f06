/*
 * Talks to the mailbox endpoints for one user of the app key held in storage. sync posts the local
 * state and returns the server's entries, downloadMessage fetches one message in full, and
 * acknowledge and markReadRemote send a one-flag PUT. Errors never escape as exceptions: sync
 * turns each one into a text reason for onFailure, downloadMessage ends with onDone, and the marks
 * only log a request that could not be built.
 */
package app.data;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.inbox.InboxMessage;
import app.rich.api.JsonResponseCallback;
import app.rich.api.RequestBodyBuilder;
import app.rich.api.RestClient;
import app.rich.api.StringResponseCallback;
import app.rich.api.UrlBuilder;
import app.storage.LocalStorage;
import logging.Logger2;

/**
 * The mailbox on the rich-message server: the sync list, each message, and the read and
 * acknowledge marks. Every call is asynchronous; its listener hears back on the main thread.
 */
public class InboxServer {

    private final RestClient restClient;
    private final RequestBodyBuilder bodyBuilder;
    private final LocalStorage storage;
    private final UrlBuilder urlBuilder;

    public InboxServer(RestClient restClient, RequestBodyBuilder bodyBuilder, LocalStorage storage, UrlBuilder urlBuilder) {
        this.restClient = restClient;
        this.bodyBuilder = bodyBuilder;
        this.storage = storage;
        this.urlBuilder = urlBuilder;
    }

    /**
     * Sends the hash of the stored state (and the ids given) and hands on the server's message
     * list: {"messages": [{"id", "read", "delivered_at"}, ...]}.
     */
    public void sync(String stateHash, int offset, List<String> ids, String userId, final SyncListener listener) {
        try {
            // The body is {"hash": stateHash, "offset": offset, "ids": [...]}. It is built before
            // the call, so a JSON error reaches onFailure without anything being sent.
            JSONObject body = new JSONObject();
            body.put("hash", stateHash);
            body.put("offset", offset);
            body.put("ids", new JSONArray(ids));
            restClient.postJson(urlBuilder.getMailboxUrl(storage.getAppKey(), userId), body, new StringResponseCallback() {
                @Override
                public void onStringSuccess(String response) {
                    try {
                        // A body without a messages array, or with an entry that is not an object,
                        // fails the whole parse and goes to onFailure; an empty array succeeds
                        // with an empty list.
                        JSONArray array = new JSONObject(response).getJSONArray("messages");
                        List<JSONObject> messages = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            messages.add(array.getJSONObject(i));
                        }
                        listener.onSuccess(messages);
                    } catch (JSONException e) {
                        listener.onFailure("Malformed mailbox response: " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(IOException e) {
                    listener.onFailure("Mailbox sync failed: " + e.getMessage());
                }

                @Override
                public void onUnexpectedResponse(String responseString, int responseCode) {
                    // Reported with the status code alone; the response body is dropped.
                    listener.onFailure("Mailbox sync answered " + responseCode);
                }
            });
        } catch (JSONException | UnsupportedEncodingException e) {
            // Thrown while building the body or the URL; the reason passed on is the exception's
            // own message, which may be null.
            listener.onFailure(e.getMessage());
        }
    }

    public void downloadMessage(long messageId, final long deliveredAt, String userId, final OnMessageListener listener) {
        try {
            restClient.get(urlBuilder.getMailboxMessageUrl(messageId, storage.getAppKey(), userId), new JsonResponseCallback() {
                @Override
                public void onJsonSuccess(JSONObject response) {
                    // deliveredAt comes from the sync entry rather than the download and is handed
                    // to the message built from the JSON.
                    listener.onMessage(InboxMessage.fromJson(response, deliveredAt));
                }

                @Override
                public void onJsonError(JSONException error) {
                    // Every failing path ends with onDone and no message, so a caller waiting for
                    // one answer per download always gets one.
                    listener.onDone();
                }

                @Override
                public void onFailure(IOException e) {
                    listener.onDone();
                }

                @Override
                public void onUnexpectedResponse(String responseString, int responseCode) {
                    listener.onDone();
                }
            });
        } catch (UnsupportedEncodingException e) {
            listener.onDone();
        }
    }

    public void acknowledge(long messageId, String userId) {
        mark(messageId, userId, "acknowledged");
    }

    public void markReadRemote(long messageId, String userId) {
        mark(messageId, userId, "read");
    }

    private void mark(long messageId, String userId, String flag) {
        try {
            JSONObject body = new JSONObject();
            // A single flag set true, for example {"read": true} for markReadRemote.
            body.put(flag, true);
            // No callback is passed, so this class learns nothing of the server's answer.
            restClient.putJson(urlBuilder.getMailboxMessageUrl(messageId, storage.getAppKey(), userId), body, null);
        } catch (JSONException | UnsupportedEncodingException e) {
            Logger2.warn("Could not mark message " + messageId + " " + flag, e);
        }
    }
}
