/*
 * Holds one inbox card's data as it is passed in or parsed from the mailbox reply. Only the read
 * flag can change after construction; every other value is fixed by the constructor or fromJson.
 * getDbId and getMessageId are what the grid passes to the detail screen.
 */
package app.inbox;

import org.json.JSONObject;

/**
 * One inbox card: its server id, its row in the local database and what the card shows.
 */
public class InboxMessage {

    /**
     * Server-side id taken from "id"; it is 0 when the reply lacks it.
     */
    private long id;
    /**
     * Local row id; fromJson always sets -1.
     */
    private int dbId;
    private String messageId;
    private String imageUrl;
    private String subject;
    private String html;
    private String backgroundColor;
    private String textColor;
    private String buttonText;
    private String actionLabel;
    private String actionUrl;
    private String trackingName;
    private boolean read;
    /**
     * Given by the caller of fromJson, not read from the JSON.
     */
    private long deliveredAt;

    public InboxMessage(long id, int dbId, String messageId, String imageUrl, String subject, String html,
                        String backgroundColor, String textColor, String buttonText, String actionLabel,
                        String actionUrl, String trackingName, boolean read, long deliveredAt) {
        this.id = id;
        this.dbId = dbId;
        this.messageId = messageId;
        this.imageUrl = imageUrl;
        this.subject = subject;
        this.html = html;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.buttonText = buttonText;
        this.actionLabel = actionLabel;
        this.actionUrl = actionUrl;
        this.trackingName = trackingName;
        this.read = read;
        this.deliveredAt = deliveredAt;
    }

    /**
     * A message as the mailbox server sends it; it has no database row yet.
     */
    public static InboxMessage fromJson(JSONObject json, long deliveredAt) {
        // Missing subject and html become empty strings, and the other text fields become null.
        // read is an integer flag, so any nonzero value such as 1 gives true, and 0 or a missing
        // key gives false.
        return new InboxMessage(json.optLong("id"), -1, json.optString("message_id", null),
                json.optString("image_url", null), json.optString("subject", ""), json.optString("html", ""),
                json.optString("background_color", null), json.optString("text_color", null),
                json.optString("button_text", null), json.optString("action_label", null),
                json.optString("action_url", null), json.optString("tracking_name", null),
                json.optInt("read", 0) != 0, deliveredAt);
    }

    public long getId() {
        return id;
    }

    public int getDbId() {
        return dbId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSubject() {
        return subject;
    }

    public String getHtml() {
        return html;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getActionLabel() {
        return actionLabel;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getTrackingName() {
        return trackingName;
    }

    public long getDeliveredAt() {
        return deliveredAt;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * The only mutator; it changes this object's field and writes nothing elsewhere.
     */
    public void setRead(boolean read) {
        this.read = read;
    }
}
