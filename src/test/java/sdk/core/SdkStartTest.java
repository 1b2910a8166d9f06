/*
 * Checks what the SDK sends to the backend. setUp takes the shared backend server emptied of
 * earlier requests, and each test starts the SDK through SdkTestSupport.sdk and triggers one
 * action. SdkTestSupport.waitFor then runs the main looper until the matching request has arrived,
 * and the test reads that request's JSON body. tearDown releases the SDK and the singletons
 * holding the Application, so that the next test's Application gets a fresh SDK.
 */
package sdk.core;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.content.Intent;

import com.pribelix.android.sdk.ServiceReceiver;

import org.robolectric.RuntimeEnvironment;
import sdkserver.SdkBackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkStartTest {

    private SdkBackendServer server;

    @Before
    public void setUp() {
        // Emptied here, so received lists only this test's requests.
        server = SdkTestSupport.server();
    }

    @After
    public void tearDown() {
        SdkTestSupport.release();
    }

    @Test
    public void trackAndSessionReachTheServer() throws Exception {
        SdkTestSupport.sdk();

        // The arguments arrive as event_type, event_label and phash, as the assertions below show.
        SdkInstance.getInstance().track("Purchase", "Myki top-up", "meta-1");

        // The event is sent asynchronously; requests are filtered by event_type because other
        // events may also reach this path.
        SdkTestSupport.waitFor(() -> server.received("/events/0.8/register_app_event").stream()
                .anyMatch(r -> r.json().optString("event_type").equals("Purchase")));
        JSONObject event = server.received("/events/0.8/register_app_event").stream()
                .filter(r -> r.json().optString("event_type").equals("Purchase")).findFirst().get().json();
        assertEquals("Myki top-up", event.getString("event_label"));
        assertEquals("meta-1", event.getString("phash"));
        assertEquals("YOUR_APP_KEY", event.getString("app_key"));
        // the start loaded the SDK config from the server
        SdkTestSupport.waitFor(() -> !server.received("/config/YOUR_APP_KEY/config").isEmpty());
    }

    @Test
    public void sessionStartsAndEndsWithTheApp() throws Exception {
        SdkTestSupport.sdk();
        // the app comes to the foreground and leaves it, as ProcessLifecycleOwner reports it
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);

        // the session that started is the one that ended
        SdkTestSupport.waitFor(() -> server.received("/api/0.8/session/end").stream().anyMatch(end ->
                server.received("/api/0.8/session").stream().anyMatch(start -> start.path.equals("/api/0.8/session")
                        && start.json().optString("sid").equals(end.json().optString("sid")))));
        JSONObject session = server.received("/api/0.8/session").stream()
                .filter(r -> r.path.equals("/api/0.8/session")).findFirst().get().json();
        assertEquals("YOUR_APP_KEY", session.getString("app_key"));
        assertEquals("android", session.getString("platform"));
    }

    @Test
    public void sessionSentToServiceReceiverReachesTheServer() throws Exception {
        SdkTestSupport.sdk();
        // The session starts 95 s ago and ends 90 500 ms after its start; the server receives a
        // session_length of 90, with the half second dropped.
        long start = System.currentTimeMillis() - 95_000;
        Intent session = new Intent(RuntimeEnvironment.getApplication(), ServiceReceiver.class)
                .putExtra(ServiceReceiver.sessionStartDateExtra, start)
                .putExtra(ServiceReceiver.sessionEndDateExtra, start + 90_500)
                .putExtra(ServiceReceiver.phashExtra, "legacy-ph");

        // onReceive is called directly rather than through a broadcast.
        new ServiceReceiver().onReceive(RuntimeEnvironment.getApplication(), session);

        SdkTestSupport.waitFor(() -> server.received("/api/0.8/session/end").stream()
                .anyMatch(r -> r.json().optString("phash").equals("legacy-ph")));
        JSONObject sent = server.received("/api/0.8/session/end").stream()
                .filter(r -> r.json().optString("phash").equals("legacy-ph")).findFirst().get().json();
        assertEquals(90, sent.getInt("session_length"));
        assertEquals(1, sent.getInt("session_count"));
    }
}
