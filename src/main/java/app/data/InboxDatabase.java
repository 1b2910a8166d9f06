/*
 * Keeps a local SQLite copy of each user's inbox in two tables: messages, with one row per message
 * holding its server id, owner and optional image bytes, and state, with one JSON text per user.
 * Every message read goes through query, which maps rows with read, newest delivered first. State
 * comes back as an empty object when absent or unparseable. Images are stored as PNG blobs keyed
 * by their image URL, not by message.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.inbox.InboxMessage;

/**
 * The local copy of the inbox: messages per user, their images, and the last sync state.
 */
public class InboxDatabase extends SQLiteOpenHelper {

    private static final String NAME = "pribelix_inbox.db";
    /**
     * This order is the contract with read: index 0 is _id, 1 server_id, and so on through 13
     * delivered_at. user_id and image are left out, so a message read back carries neither its
     * owner nor its image.
     */
    private static final String[] COLUMNS = {"_id", "server_id", "message_id", "image_url", "subject", "html",
            "background_color", "text_color", "button_text", "action_label", "action_url", "tracking_name",
            "read", "delivered_at"};

    public InboxDatabase(Context context) {
        super(context, NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // server_id is not unique, even per user, so inserting the same message twice leaves two
        // rows.
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER, user_id TEXT,"
                + " message_id TEXT, image_url TEXT, subject TEXT, html TEXT, background_color TEXT, text_color TEXT,"
                + " button_text TEXT, action_label TEXT, action_url TEXT, tracking_name TEXT, read INTEGER,"
                + " delivered_at INTEGER, image BLOB)");
        // user_id is the primary key, which lets saveState replace a user's state in a single
        // insert.
        db.execSQL("CREATE TABLE state (user_id TEXT PRIMARY KEY, state TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static InboxMessage read(Cursor c) {
        // Column 1 (server_id) is passed first as a long and column 0 (_id) second as an int; read
        // is stored as 0 or 1, and any non-zero value counts as read.
        return new InboxMessage(c.getLong(1), c.getInt(0), c.getString(2), c.getString(3), c.getString(4),
                c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10),
                c.getString(11), c.getInt(12) != 0, c.getLong(13));
    }

    private List<InboxMessage> query(String where, String... args) {
        List<InboxMessage> messages = new ArrayList<>();
        // Ties on delivered_at fall back to the higher _id, so of two messages delivered at the
        // same moment, the one inserted later comes first.
        Cursor c = getReadableDatabase().query("messages", COLUMNS, where, args, null, null, "delivered_at DESC, _id DESC");
        try {
            while (c.moveToNext()) {
                messages.add(read(c));
            }
        } finally {
            c.close();
        }
        return messages;
    }

    public List<InboxMessage> queryMessages(String userId) {
        return query("user_id = ?", userId);
    }

    public InboxMessage findById(int dbId) {
        List<InboxMessage> found = query("_id = ?", Integer.toString(dbId));
        return found.isEmpty() ? null : found.get(0);
    }

    public InboxMessage findByServerId(long serverId, String userId) {
        // If duplicate rows exist, the first in query order, the newest delivered, is returned.
        List<InboxMessage> found = query("server_id = ? AND user_id = ?", Long.toString(serverId), userId);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The server ids held for the user; the sync strikes off those the server still has.
     */
    public List<Long> queryStaleIds(String userId) {
        // One entry per stored row, so a message held twice appears twice.
        List<Long> ids = new ArrayList<>();
        for (InboxMessage message : queryMessages(userId)) {
            ids.add(message.getId());
        }
        return ids;
    }

    public JSONObject queryState(String userId) {
        Cursor c = getReadableDatabase().query("state", new String[]{"state"}, "user_id = ?", new String[]{userId},
                null, null, null);
        try {
            if (c.moveToFirst()) {
                return new JSONObject(c.getString(0));
            }
        } catch (JSONException e) {
            // a broken state counts as none
        } finally {
            c.close();
        }
        // Reached when the user has no row or its text is not a JSON object, so callers always get
        // a usable object.
        return new JSONObject();
    }

    public void saveState(JSONObject state, String userId) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("state", state.toString());
        // CONFLICT_REPLACE replaces the row with the same user_id, so the latest save wins.
        getWritableDatabase().insertWithOnConflict("state", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long insert(InboxMessage message, String userId) {
        ContentValues values = new ContentValues();
        // The message's server id goes into server_id. The database assigns the row's own _id and
        // returns it, or returns -1 if the insert fails. No image is stored here; saveImage adds
        // it later.
        values.put("server_id", message.getId());
        values.put("user_id", userId);
        values.put("message_id", message.getMessageId());
        values.put("image_url", message.getImageUrl());
        values.put("subject", message.getSubject());
        values.put("html", message.getHtml());
        values.put("background_color", message.getBackgroundColor());
        values.put("text_color", message.getTextColor());
        values.put("button_text", message.getButtonText());
        values.put("action_label", message.getActionLabel());
        values.put("action_url", message.getActionUrl());
        values.put("tracking_name", message.getTrackingName());
        values.put("read", message.isRead() ? 1 : 0);
        values.put("delivered_at", message.getDeliveredAt());
        return getWritableDatabase().insert("messages", null, values);
    }

    public int updateRead(InboxMessage message) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        return getWritableDatabase().update("messages", values, "_id = ?", new String[]{Integer.toString(message.getDbId())});
    }

    public void delete(InboxMessage message) {
        if (message != null) {
            getWritableDatabase().delete("messages", "_id = ?", new String[]{Integer.toString(message.getDbId())});
        }
    }

    public void saveImage(InboxMessage message, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        ContentValues values = new ContentValues();
        values.put("image", out.toByteArray());
        // Every row with this image_url gets the bytes, for any user, so one download serves all
        // messages sharing a picture; a URL that no row carries changes nothing.
        getWritableDatabase().update("messages", values, "image_url = ?", new String[]{message.getImageUrl()});
    }

    public Bitmap loadImage(InboxMessage message) {
        // Only rows that already hold bytes are considered, and the limit stops at the first; null
        // when none has an image or the bytes do not decode.
        Cursor c = getReadableDatabase().query("messages", new String[]{"image"}, "image_url = ? AND image IS NOT NULL",
                new String[]{message.getImageUrl()}, null, null, null, "1");
        try {
            if (c.moveToFirst()) {
                byte[] data = c.getBlob(0);
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } finally {
            c.close();
        }
        return null;
    }
}
