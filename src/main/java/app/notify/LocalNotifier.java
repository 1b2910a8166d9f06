/*
 * Builds and posts notifications for three payload sources: local job data, geo JSON messages and
 * Firebase RemoteMessages. Each public entry point converts its payload to a Bundle through
 * BundleConverter, which never returns null, and passes it to showNotification. showNotification
 * sets the text, the accent colour and the sound via applySound. It may also switch to a
 * big-picture style fetched through imageLoader. It then attaches a tap intent carrying the phash
 * and all payload extras and posts under the id from storage.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.firebase.messaging.RemoteMessage;

import app.info.AppInfo;
import app.info.Clock;
import app.rich.api.RestClient;
import app.storage.LocalStorage;
import logging.Logger2;
import sdk.core.SdkOptions;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for displaying local, geo and Firebase notifications.
 */
public class LocalNotifier {

    private Context context;
    private LocalStorage storage;
    private RestClient imageLoader;
    private NotificationManager notificationManager;
    /**
     * Declared as Clock but used here only for its create method, which yields the PendingIntent
     * opened on tap.
     */
    private Clock pendingIntentFactory;
    private SdkOptions options;
    private AppInfo appInfo;

    public LocalNotifier(Context context, LocalStorage storage, RestClient imageLoader, NotificationManager notificationManager, Clock pendingIntentFactory, SdkOptions options, AppInfo appInfo) {
        this.context = context;
        this.storage = storage;
        this.imageLoader = imageLoader;
        this.notificationManager = notificationManager;
        this.pendingIntentFactory = pendingIntentFactory;
        this.options = options;
        this.appInfo = appInfo;
    }

    /**
     * The app name is the title and the caller's text is the body; messageContent must be
     * non-null, since its keys are read directly.
     */
    private void showNotification(String title, Bundle messageContent, String phash, String notificationActivity) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context,
                storage.getChannelId()
        )
                .setContentTitle(appInfo.getAppName())
                .setContentText(title)
                .setSmallIcon(storage.getSmallIcon())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(appInfo.getAppName())
                        .bigText(title));

        // Only set the notification accent colour if one has actually been set
        final int accent = storage.getAccentColor();
        if (accent != -1) {
            builder.setColor(accent);
        }

        // Always use the default vibrate and lights settings; the default sound is used only
        // when no custom notification sound could be applied
        final boolean playedSound = applySound(builder, messageContent);
        builder.setDefaults((playedSound
                ? Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS
                : Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS));

        final String bigPictureUrl = messageContent.getString("big_picture");

        // Use the BigPictureStyle if we have an image to display
        if (bigPictureUrl != null && !bigPictureUrl.isEmpty()) {
            // If the fetch throws IOException, the BigTextStyle set above stays in place and the
            // notification is still posted.
            try {
                final Bitmap bigPicture = imageLoader.fetchBitmap(bigPictureUrl);
                final NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.setBigContentTitle(appInfo.getAppName());
                bigPictureStyle.bigPicture(bigPicture);
                bigPictureStyle.setSummaryText(title);
                // Replaces the BigTextStyle, so the title text moves into the summary line.
                builder.setStyle(bigPictureStyle);
            } catch (IOException ioe) {
                Logger2.warn("Failed to load image for BigPicture style notification", ioe);
            }
        }

        // An activity class to open if the user taps on the notification
        Class activity = options.notificationActivity;

        // Allow override using notification activity parameter
        if (notificationActivity != null) {
            try {
                // On ClassNotFoundException, activity keeps the default from options.
                activity = Class.forName(notificationActivity); // set new activity class
            } catch (ClassNotFoundException e) {
                Logger2.warn("Could not find class " + notificationActivity + " that was provided as the notification activity. Using default class " + activity + " instead.", e);
            }
        }

        final Intent clickIntent = new Intent(context, activity);
        clickIntent.putExtra("p", phash);
        // putExtras runs after putExtra, so a payload key "p" would overwrite the phash; for
        // Firebase data {"p":"abc","payload":"Hi"} the extras end up p=abc and payload=Hi.
        clickIntent.putExtras(messageContent);

        // The same id serves as the PendingIntent request code and the notification id, so a
        // repeated id replaces the earlier notification.
        final int notificationId = storage.getNotificationId();

        PendingIntent contentIntent = pendingIntentFactory.create(context, notificationId, clickIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);
        // With no NotificationManager, the built notification is discarded after logging.
        if (notificationManager != null) {
            notificationManager.notify(notificationId, builder.build());
        } else {
            Logger2.error("Could not deliver notification because the NotificationManager was null!");
        }
    }

    private boolean applySound(NotificationCompat.Builder builder, Bundle bundle) {
        final String sound = bundle.getString("sound");
        if (sound != null && !sound.isEmpty()) {
            final Resources resources = context.getResources();
            final int soundId = resources.getIdentifier(sound, "raw", context.getPackageName());
            if (soundId > 0) {
                final Uri soundUri = new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                        .authority(resources.getResourcePackageName(soundId))
                        .appendPath(resources.getResourceTypeName(soundId))
                        .appendPath(resources.getResourceEntryName(soundId))
                        .build();

                Logger2.debug("Setting notification sound resource URI: " + soundUri);

                builder.setSound(soundUri);

                return true;
            }
            // Reached for a non-empty name with no matching raw resource; returning false makes
            // the caller fall back to the default sound.
            Logger2.error("Could not find notification sound resource with name: " + sound);
        }
        return false;
    }

    /**
     * A null messageContent gives an empty metadata bundle, not an error.
     */
    public void showLocalNotification(String title, PersistableBundleCompat messageContent, String phash, String notificationActivity) {
        final Bundle metadata = BundleConverter.toBundle(messageContent);
        Logger2.debug("Displaying local notification with text:\n" + title + "\nMetadata: " + metadata + "\nphash: " + phash + "\nNotification Activity: " + notificationActivity);
        showNotification(title, metadata, phash, notificationActivity);
    }

    public void showGeoNotification(JSONObject message) throws JSONException {
        Logger2.debug("Displaying geo notification JSON payload:\n" + message);
        final String geoText = message.optString("pushtext");
        final String phash = message.optString("phash");
        // optString yields "" for missing keys; the message content is URI-decoded and then parsed
        // as JSON, so an empty value gives an empty bundle and malformed JSON throws JSONException
        // out of this method.
        showNotification(geoText, BundleConverter.jsonToBundle(Uri.decode(message.optString("messagecontent"))), phash, null);
    }

    public void showFirebaseNotification(RemoteMessage message) {
        final Map data = message.getData();

        final String phash = (String) data.get("p");
        // Payloads without a "p" key are dropped here, before any notification is built.
        if (phash == null) {
            Logger2.error("Received Firebase notification that does not have a phash (key \"p\"). PribeLix does not recognise this payload, it will be ignored. Payload was:\n" + data);
            return;
        }
        Logger2.debug("Displaying Firebase RemoteMessage notification with data:\n" + data);
        final String title = (String) data.get("payload");
        // A missing "payload" value shows as empty body text rather than null.
        showNotification(title != null ? title : "", BundleConverter.mapToBundle(data), phash, null);
    }
}
