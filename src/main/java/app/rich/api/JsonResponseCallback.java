package app.rich.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response callback that contains JSON objects
 *
 */
public interface JsonResponseCallback extends ResponseCallback {
    /**
     * Runs on the main looper when the response succeeds and parses as JSON.
     */
    void onJsonSuccess(JSONObject response);

    void onJsonError(JSONException error);
}
