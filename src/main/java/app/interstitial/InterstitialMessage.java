/*
 * Parsed interstitial payload.
 */
package app.interstitial;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialMessage {

    private String messageContent;
    private String html;
    private String pHash;

    InterstitialMessage(JSONObject message) throws JSONException {
        // messagecontent is URL-decoded and then parsed as a nested JSON object, whose html field
        // is URL-decoded again; phash is read as-is. Any missing key or invalid JSON throws
        // JSONException, which the caller catches.
        this.messageContent = Uri.decode(message.getString("messagecontent"));
        JSONObject messageJson = new JSONObject(this.messageContent);
        this.html = Uri.decode(messageJson.getString("html"));
        this.pHash = message.getString("phash");
    }

    public String getHtml() {
        return html;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getPHash() {
        return pHash;
    }

}
