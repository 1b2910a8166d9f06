package app.notify;

import android.os.Bundle;

import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BundleConverter {

    public static Bundle toBundle(PersistableBundleCompat messageData) {
        final Bundle extras = new Bundle();
        if (messageData != null) {
            // Every value is stored as a String; a key without a value is stored with null rather
            // than skipped.
            for (String key : messageData.keySet()) {
                extras.putString(key, messageData.getString(key, null));
            }
        }
        return extras;
    }

    /**
     * Converts a JSON String to a Bundle. The JSON String format is of the form:
     * { key => value }
     * with:
     * - the keys being a set of Strings
     * - the values being either a String, a Number or a Boolean
     * e.g.
     * { "a": "A String", "b": 99, "c": false }
     *
     * @param messageContent JSON data to use for the bundle
     * @return A Bundle containing the message data
     * @throws JSONException If the content is not a valid JSON String
     */
    public static Bundle jsonToBundle(String messageContent) throws JSONException {
        final Bundle bundle = new Bundle();

        // Null or empty input yields an empty Bundle instead of a JSON parse error.
        if (messageContent != null && messageContent.length() > 0) {
            final JSONObject json = new JSONObject(messageContent);

            final Iterator<String> jsonIter = json.keys();
            while (jsonIter.hasNext()) {
                final String key = jsonIter.next();
                // getString turns numbers and booleans into text, so the Bundle holds only
                // Strings; e.g. 99 becomes "99" and false becomes "false".
                bundle.putString(key, json.getString(key));
            }
        }
        return bundle;
    }

    public static Bundle mapToBundle(Map messageData) {
        final Bundle extras = new Bundle();
        if (messageData != null) {
            for (Object key : messageData.keySet()) {
                // Keys and values must be Strings; any other type throws ClassCastException.
                extras.putString((String) key, (String) messageData.get(key));
            }
        }
        return extras;
    }
}
