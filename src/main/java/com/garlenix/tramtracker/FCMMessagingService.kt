/*
 * Turns Firebase push messages into local notifications, except messages carrying a "p" key, which
 * go to the bundled SDK. Each payload is read through PushData. When the payload has a
 * messageType, it becomes a PendingIntent that opens TramTrackerMainActivity. onCreate sets
 * notificationManager, which the service lifecycle runs before any message arrives. New tokens are
 * saved locally and passed to the SDK.
 */
package com.garlenix.tramtracker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.garlenix.tramtracker.ui.TramTrackerMainActivity
import com.garlenix.tramtracker.ui.util.DeviceRegistrationStore
import java.util.Random
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.RemoteMessage
import com.pribelix.android.sdk.internal.notification.remote.OLFirebaseMessagingService

class FCMMessagingService : FirebaseMessagingService() {

    /**
     * Holds the intent from the latest buildPendingIntent call; it stays uninitialised until a
     * message with a messageType arrives.
     */
    lateinit var pendingIntent: PendingIntent

    /**
     * The Android notification manager
     */
    private lateinit var notificationManager: NotificationManager


    override fun onMessageReceived(message: RemoteMessage) {
        // Only this service is registered for messages: the SDK's carry "p" and are its to show.
        if (message.data.containsKey("p")) {
            OLFirebaseMessagingService.handOnMessage(message)
            return
        }
        Log.d(
            FCMMessagingService::class.java.name,
            "-- I got a push notifications: ${message.data}"
        )

        val messageTitle = getString(R.string.default_notification_title)
        val channelId = getString(R.string.default_notification_channel_id)
        // Ids run from 0 to 999998, so two messages can draw the same id and one replaces the
        // other.
        val notificationId = Random().nextInt(999999)
        val data = PushData(message.data)

        // Without a messageType this stays null, so tapping the notification opens nothing.
        val pending = data.messageType?.let { pid ->
            buildPendingIntent(pid, notificationId)
        }

        val notification = NotificationCompat.Builder(this, channelId)
        val notificationSound: Uri =
            Uri.parse("android.resource://${packageName}/${R.raw.notification_sound}")

        val style = NotificationCompat.BigTextStyle()
        // Null fields print as text, so routeNo "96" with no message shows "96-null".
        style.bigText("${data.routeNo}-${data.message}")

        // Priority 1 is PRIORITY_HIGH, which matters only on devices without notification
        // channels.
        notification.setTicker(messageTitle)
            .setAutoCancel(true)
            .setContentTitle(messageTitle)
            .setLights(
                Color.GREEN, 1000, 1000
            )
            .setContentIntent(pending)
            .setSound(notificationSound)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(
                ContextCompat.getColor(
                    this,
                    R.color.notification_color
                )
            )
            .setStyle(style)
            .setPriority(1)
            .setContentText("${data.routeNo}-${data.message}")


        val name = getString(R.string.app_name)
        val att = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()


        // The channel is rebuilt for each message, but once a channel with this id exists, the
        // system keeps its first sound and importance.
        val channel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT).apply {
            this.setSound(notificationSound, att)
        }

        notificationManager.createNotificationChannel(channel)
        // This cancel only matters when the random id repeats an earlier one.
        notificationManager.cancel(notificationId)
        notificationManager.notify(notificationId, notification.build())
    }

    /**
     * Using notificationId as the request code gives each notification its own PendingIntent, and
     * FLAG_UPDATE_CURRENT refreshes the extras if a code repeats.
     */
    private fun buildPendingIntent(messageType: String, notificationId: Int): PendingIntent {
        val accountPage = TramTrackerMainActivity.createIntent(this, messageType)
        val pending =
            PendingIntent.getActivity(
                this,
                notificationId,
                accountPage,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        this.pendingIntent = pending
        return this.pendingIntent
    }

    /**
     * The token is stored through DeviceRegistrationStore and also forwarded to the SDK's handler.
     */
    override fun onNewToken(s: String) {
        super.onNewToken(s)
        DeviceRegistrationStore(this).setFcmToken(s)
        OLFirebaseMessagingService.handOnToken(s)
    }

    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    class PushData(data: Map<String, Any?>) {

        // Missing keys resolve to null instead of throwing
        private val data: Map<String, Any?> = data.withDefault { null }
        /**
         * Each property reads the key matching its name, so messageType reads "messageType"; a
         * non-String value fails the cast when the property is read.
         */
        val id: String? by this.data
        val routeNo: String? by this.data
        val message: String? by this.data
        val messageType: String? by this.data
    }
}
