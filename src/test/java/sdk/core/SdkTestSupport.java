/*
 * Gives each SDK test a backend server and an SDK bound to its own Application. server() empties
 * the process-wide server, and sdk() reuses SdkInstance only when that SDK's component holds this
 * test's Application; otherwise it releases the SDK and starts a new one. release() nulls, through
 * reflection, the statics that keep an earlier Application alive. waitFor polls a condition while
 * running the main looper, because the SDK's main-thread work only advances when the looper is
 * idled.
 */
package sdk.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.evernote.android.job.JobManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import notifications.NotificationActivity;
import org.robolectric.RuntimeEnvironment;
import sdkserver.SdkBackendServer;

/**
 * Runs the SDK as MainApplication.startSdk starts it, on each test's Application, against the
 * SDK backend stand-in; process-wide singletons of an earlier test's Application are let go.
 * The SDK tests run on a plain Application (@Config) so that the stand-in is up before the SDK
 * starts, which MainApplication.onCreate would otherwise do first.
 */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** The stand-in server, emptied. */
    public static SdkBackendServer server() {
        // One server is shared by all tests; reset clears the requests it has recorded.
        SdkBackendServer server = SdkBackendServer.startShared();
        server.reset();
        return server;
    }

    /**
     * The SDK of this test's Application: the one MainApplication started, or one started here
     * with MainApplication's options.
     */
    public static SdkImpl sdk() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a new Application, so an SDK left over from an earlier test
        // would point at a stale one and is released.
        if (SdkInstance.instance != null && !belongsTo((SdkImpl) SdkInstance.instance, app)) {
            release();
        }
        if (SdkInstance.instance == null) {
            SdkOptions options = new SdkOptions();
            options.appKey = "YOUR_APP_KEY";
            options.notificationActivity = NotificationActivity.class;
            options.notificationIntent = new Intent(app, NotificationActivity.class);
            SdkInstance.init(app, options);
        }
        // Assumes the instance is an SdkImpl; anything else throws ClassCastException.
        return (SdkImpl) SdkInstance.instance;
    }

    /** Lets go of the SDK and the singletons that hold an Application. */
    public static void release() {
        SdkInstance.instance = null;
        // Nulled so that their next use builds new instances around the current Application.
        setStatic(app.inbox2.InboxManager.class, "instance", null);
        setStatic(JobManager.class, "instance", null);
        try {
            // JobIntentService keeps a static map of enqueuers per service class; clearing it
            // drops the ones built for an earlier Application. A missing field throws, so the test
            // fails loudly instead of running with stale state.
            Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and waits for the server) until the condition holds, at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The condition is checked before each round, so no idling happens if it already holds.
        // Each round idles the main looper and sleeps 20 ms, which gives at most about 500 rounds
        // within 10 000 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * getDeclaredField looks only at the component's own class; any reflection failure counts as
     * "not this Application", which leads to a release and a fresh SDK.
     */
    private static boolean belongsTo(SdkImpl sdk, Application app) {
        try {
            Object component = sdk.getComponent();
            Field context = component.getClass().getDeclaredField("context");
            context.setAccessible(true);
            return context.get(component) == app;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
