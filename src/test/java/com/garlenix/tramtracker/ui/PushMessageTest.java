/*
 * Drives FCMMessagingService directly. onNewToken receives a token; then turning on disruptions in
 * Settings makes a registration reach the tram web service, and the test checks that registration
 * carries that token. A data message with a route, a message and a type then posts one
 * notification on the default channel. Its content intent, fed to a newly built main activity,
 * must land on the service feed in tab 4. All of it runs inside the try block, so the servers are
 * closed at the end.
 */
package com.garlenix.tramtracker.ui;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.garlenix.tramtracker.FCMMessagingService;
import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.StandInServers;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: push messages. A new push token is kept and sent by the push registration (Settings);
 * a data message becomes a notification whose tap opens the service feed.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void newTokenIsRegisteredAndAServiceMessageNotifiesAndOpensTheFeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandInServers servers = StandInServers.start()) {
            FCMMessagingService service = Robolectric.buildService(FCMMessagingService.class).create().get();
            // The token is delivered before Settings is opened, and the later assertion expects
            // this token inside the registration.
            service.onNewToken("push-token-1");

            TramTrackerMainActivity main = ScreenSteps.startMainPastWelcomePages();
            main.setCurrentTab(4);
            // playStoreLayout on More opens Settings, and clicking disruptionsBox is what sends
            // the registration.
            ScreenSteps.shown(4, MoreActivity.class).findViewById(R.id.playStoreLayout).performClick();
            ScreenSteps.shown(4, SettingsActivity.class).disruptionsBox.performClick();
            // The registration does not complete within the click, so the test waits until the
            // server holds one and reads the first value.
            ScreenSteps.idleUntil(() -> !servers.tramWebService().registrations().isEmpty());
            assertEquals("push-token-1", servers.tramWebService().registrations().values().iterator().next()
                    .getString("notificationToken"));

            // The content text joins route and message with "-", so "86" and "Trams are delayed"
            // give "86-Trams are delayed".
            service.onMessageReceived(new RemoteMessage.Builder("tramtracker@fcm.googleapis.com")
                    .addData("routeNo", "86").addData("message", "Trams are delayed").addData("messageType", "2")
                    .build());
            List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
            assertEquals(1, posted.size());
            Notification shown = posted.get(0);
            assertEquals("86-Trams are delayed", shadowOf(shown).getContentText().toString());
            assertEquals(app.getString(R.string.default_notification_channel_id), shown.getChannelId());

            // Sending the PendingIntent starts an activity. That intent is handed to a new main
            // activity to see which tab and screen it opens.
            shown.contentIntent.send();
            Intent tap = shadowOf(app).getNextStartedActivity();
            Robolectric.buildActivity(TramTrackerMainActivity.class, tap).setup();
            ScreenSteps.shown(4, ServiceFeedActivity.class);
        }
    }
}
