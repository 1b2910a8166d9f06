/*
 * Drives the SDK's notification paths end to end against the test backend. An FCM push and a
 * local-notification job each post a notification whose tap intent opens NotificationActivity, and
 * a new FCM token reaches both the app's registration store and the backend. A geofence refresh
 * followed by an enter transition posts the region's content. Jobs scheduled through android-job
 * run via runJob, while the geofence refresh, enqueued on JobScheduler, runs through JobHost with
 * the work items that the Recording shadow keeps. Each test reads its results from the shadowed
 * NotificationManager, the tap intent's saved extras and the requests the backend recorded.
 */
package app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.garlenix.tramtracker.FCMMessagingService;
import com.garlenix.tramtracker.JobHost;
import com.garlenix.tramtracker.ui.util.DeviceRegistrationStore;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.pribelix.android.sdk.internal.intentservice.GeofenceRefreshJobIntentService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import notifications.NotificationActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sdk.core.SdkTestSupport;
import sdkserver.SdkBackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = JobHost.Recording.class)
public class SdkNotificationsTest {

    private SdkBackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = SdkTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // The backend is taken before the SDK starts, so it is already there for any request the
        // SDK makes while starting.
        SdkTestSupport.sdk();
    }

    @After
    public void tearDown() {
        SdkTestSupport.release();
    }

    private List<Notification> notifications() {
        // Every notification posted so far in this test's application; the tests read index 0 as
        // the one just shown.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static Intent tapIntent(Notification notification) {
        // The intent held in the notification's content PendingIntent, which is what a tap would
        // launch.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * Runs a scheduled job as android-job's platform service does (with the transient extras
     * kept with its request), off the main thread.
     */
    private Job.Result runJob(int jobId) {
        // Carries the result from the worker thread; null means the job has not returned yet.
        AtomicReference<Job.Result> result = new AtomicReference<>();
        JobRequest request = JobManager.instance().getJobRequest(jobId);
        // The transient extras kept with the request are passed in as the platform's extras, the
        // way a platform-run job would receive them.
        android.os.Bundle platformExtras = request.getTransientExtras();
        new Thread(() -> result.set(new JobProxy.Common(app, new JobCat("test"), jobId).executeJobRequest(request, platformExtras))).start();
        // Polls until the worker thread has stored a result.
        SdkTestSupport.waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void sdkPushShowsANotificationThatOpensNotificationActivity() {
        FCMMessagingService service = Robolectric.buildService(FCMMessagingService.class).create().get();

        // The push carries the pHash under p and the text under payload; both must show up again
        // below, one as the tap extra and one as text in the opened activity.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("p", "phash-7").addData("payload", "Free tram rides this weekend").build());

        // Exactly one notification is expected, so a second post for the same push fails here.
        assertEquals(1, notifications().size());
        Intent tap = tapIntent(notifications().get(0));
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("phash-7", tap.getStringExtra("p"));
        Activity opened = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        assertTrue(texts(opened.findViewById(android.R.id.content)).contains("Free tram rides this weekend"));
    }

    @Test
    public void newTokenReachesBothTokenHandlers() throws Exception {
        FCMMessagingService service = Robolectric.buildService(FCMMessagingService.class).create().get();

        // The token must reach two places: the app's DeviceRegistrationStore, checked at once, and
        // the SDK's device registration, which reaches the backend later and is waited for.
        service.onNewToken("token-42");

        assertEquals("token-42", new DeviceRegistrationStore(app).getFcmToken());
        SdkTestSupport.waitFor(() -> !server.received("/ws/v1/device").isEmpty());
        JSONObject registration = server.received("/ws/v1/device").get(0).json();
        assertEquals("token-42", registration.getString("devicetoken"));
        assertEquals("YOUR_APP_KEY", registration.getString("appkey"));
    }

    @Test
    public void localNotificationJobRunsThroughAndroidJob() {
        PersistableBundleCompat metadata = new PersistableBundleCompat();
        metadata.putString("offer", "myki");
        PersistableBundleCompat extras = new PersistableBundleCompat();
        // The text is URL-encoded, and the notification must show it decoded, with each %20 as a
        // space.
        extras.putString("OL_TEXT", "Your%20myki%20pass%20ends%20tomorrow");
        extras.putString("CAMPAIGN", "renewal-1");
        // Each METADATA entry is expected as an extra of the tap intent (here offer), next to
        // CAMPAIGN, which comes back as p.
        extras.putPersistableBundleCompat("METADATA", metadata);
        // startNow lets the job run as soon as runJob executes it; schedule returns the id that
        // runJob looks up.
        int jobId = new JobRequest.Builder("com.pribelix.LOCAL_NOTIFICATION_JOB_TAG").setExtras(extras).startNow().build().schedule();

        assertEquals(Job.Result.SUCCESS, runJob(jobId));

        Notification shown = notifications().get(0);
        assertEquals("Your myki pass ends tomorrow", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("renewal-1", tapIntent(shown).getStringExtra("p"));
        assertEquals("myki", tapIntent(shown).getStringExtra("offer"));
    }

    @Test
    public void sdkStartRefreshesTheGeofencesAndATransitionShowsTheRegionsContent() throws Exception {
        server.putRegion("flinders-st", -37.8183, 144.9671, 150);
        server.putRegion("southern-cross", -37.8184, 144.9525, 150);
        // Only the first region has content; its JSON fields come back as tap extras, as stop does
        // below.
        server.putGeoContent("flinders-st", "Welcome to Flinders Street", "geo-ph", new JSONObject().put("stop", "1071"));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-37.8180);
        here.setLongitude(144.9660);
        // This point lies about 100 m from the first region's point (0.0003 degrees of latitude
        // and 0.0011 of longitude apart) and about 1.2 km from the second, so only the first is
        // expected in the transition below.
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // Starting the SDK enqueues the geofence refresh on JobScheduler under job id 31337; the
        // test waits for it, then runs it through JobHost with the work items that Recording kept.
        SdkTestSupport.waitFor(() -> scheduler.getPendingJob(31337) != null);
        JobHost.run(scheduler.getPendingJob(31337), GeofenceRefreshJobIntentService.class);

        assertEquals(List.of("flinders-st"),
                LocationServices.getGeofencingClient(app).sendTransition(Geofence.GEOFENCE_TRANSITION_ENTER, here));
        // The transition schedules an android-job request under this tag; the first request found
        // is the one that is run.
        SdkTestSupport.waitFor(() -> !JobManager.instance().getAllJobRequestsForTag("com.pribelix.GEOFENCE_TRANSITION_JOB_TAG").isEmpty());
        int jobId = JobManager.instance().getAllJobRequestsForTag("com.pribelix.GEOFENCE_TRANSITION_JOB_TAG").iterator().next().getJobId();

        assertEquals(Job.Result.SUCCESS, runJob(jobId));

        Notification shown = notifications().get(0);
        assertEquals("Welcome to Flinders Street", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("geo-ph", tapIntent(shown).getStringExtra("p"));
        assertEquals("1071", tapIntent(shown).getStringExtra("stop"));
        JSONObject asked = server.received("/geo-content/").get(0).json();
        // The geo-content request must report the transition as enter.
        assertEquals("enter", asked.getJSONObject("geoRegion").getString("status"));
    }

    /**
     * Collects the text of every TextView under view, depth-first; unlike StartApp.visibleTexts,
     * it also keeps hidden views and empty texts.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
