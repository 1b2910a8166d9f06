/*
 * Starts the program as the system would: the launch intent from the manifest, the splash screen,
 * its hand-over to TramTrackerMainActivity, and the data the splash or the Update screen fetches
 * from the servers. Each test opens its servers in try-with-resources and waits in loops with a
 * 20-second deadline, running the main looper or, for the Koin-built route colours, only sleeping
 * while another thread fills the map. Static state carries over between starts, so
 * MultiPageDialog.currentInstance is reset where a test must observe a start.
 */
package com.garlenix.tramtracker.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import app.favourites.TramTrackerDatabase;

import com.garlenix.tramtracker.StandInServers;
import com.garlenix.tramtracker.StartApp;
import com.garlenix.tramtracker.di.KoinObjectHolder;
import com.garlenix.tramtracker.objects.NetworkMap;
import com.garlenix.tramtracker.webserviceinteraction.RouteColorManager;
import com.garlenix.tramtracker.ui.util.MultiPageDialog;
import com.garlenix.tramtracker.ui.util.NetworkMapStore;
import com.garlenix.tramtracker.ui.util.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: the manifest's Application, the launcher splash with the data update it
 * applies and its hand-over to the main tab screen, the daily info pages; and the Update screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellStartTest {
    /**
     * The Robolectric application, the one the manifest names; the tests open the database and
     * stores through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main thread's queue until the activity has started another one. */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            // idleFor moves the scheduler clock 100 ms each pass, so tasks posted with a delay
            // come due, which a plain idle would not run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Returns null until the activity has started another one.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // The sleep gives background threads time to finish the work the hand-over waits for.
            Thread.sleep(20);
        }
        // On timeout null is returned, and the caller's assertNotNull fails.
        return null;
    }

    @Test
    public void launcherSplashHandsOverToTheMainTabs() throws Exception {
        try (StandInServers servers = StandInServers.start()) {
            assertTrue(app instanceof MainApplication);
            // The launch intent is resolved from the manifest's launcher entry, so this checks
            // that the manifest names the splash screen.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

            // Built with the launch intent, as the system would start it.
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
            Intent next = nextStarted(splash);

            assertNotNull(next);
            assertEquals(TramTrackerMainActivity.class.getName(), next.getComponent().getClassName());
            // The splash finishes itself as it hands over, so Back does not return to it.
            assertTrue(splash.isFinishing());
            // The main screen is built with the hand-over intent and must open on tab 0 showing
            // NearbyActivity.
            TramTrackerMainActivity main = Robolectric.buildActivity(TramTrackerMainActivity.class, next).setup().get();
            assertEquals(0, main.getCurrentTab());
            assertTrue(main.getTabGroup(0).getLocalActivityManager().getCurrentActivity() instanceof NearbyActivity);
        }
    }

    @Test
    public void splashAppliesTheServersUpdateBeforeHandingOver() throws Exception {
        try (StandInServers servers = StandInServers.start()) {
            // The changes are made on the servers before the splash starts, so the update it
            // fetches carries the rename of stop 1002 and a new 6 by 4 pixel PNG map.
            servers.tramWebService().renameStop(1002, "Arts Centre");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            servers.tramWebService().addNetworkMap("network_map_202512010000.png", "2025-12-01", png.toByteArray());

            // followed as the start command follows it, the device's clock moving on
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // followHandOvers returns the activity the chain ends at, which must be the main tab
            // screen.
            assertTrue(StartApp.followHandOvers(app, splash) instanceof TramTrackerMainActivity);

            // A new database object reads the stored rename, so the update was written, not only
            // held in memory.
            assertEquals("Arts Centre", new TramTrackerDatabase(app).getStop(1002).getStopName());
            NetworkMap saved = new NetworkMapStore(splash).getNetworkMaps().get(0);
            assertEquals("network_map_202512010000.png", saved.getFileName());
            // The saved entry reports 1 for getIsMapAvailable.
            assertEquals(1, saved.getIsMapAvailable());

            // The network map screen, opened from the Routes tab, shows the saved map.
            ScreenSteps.tapTab(2);
            ScreenSteps.click(ScreenSteps.shown(2, RoutesEntryActivity.class), resources.ViewIds.networkMapButton);
            WebView webView = ScreenSteps.shown(2, NetworkMapActivity.class).findViewById(com.garlenix.tramtracker.R.id.webview);
            // The map page comes through loadDataWithBaseURL after background work, so the test
            // waits for that call.
            ScreenSteps.idleUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
            String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
            // The image sits in the page as base64 between "base64," and "' />"; adding 7 skips
            // the seven characters of "base64," so only the encoded bytes are decoded.
            byte[] shown = Base64.decode(page.substring(page.indexOf("base64,") + 7, page.indexOf("' />")), Base64.DEFAULT);
            // A width of 6 shows the page holds the same bitmap the servers were given.
            assertEquals(6, BitmapFactory.decodeByteArray(shown, 0, shown.length).getWidth());
        }
    }

    @Test
    public void updateScreenFetchesAndAppliesAnUpdate() throws Exception {
        try (StandInServers servers = StandInServers.start()) {
            servers.tramWebService().renameStop(1002, "Arts Centre");
            TramTrackerMainActivity main = Robolectric.buildActivity(TramTrackerMainActivity.class).setup().get();
            main.showInTab(4, "Update", new Intent(main, UpdateActivity.class));
            // Read straight from the tab's activity manager, since showInTab has just put it
            // there.
            UpdateActivity update = (UpdateActivity) main.getTabGroup(4).getLocalActivityManager().getCurrentActivity();

            update.findViewById(res.ViewIds.update_button).performClick();
            // The progress dialog shows straight after the click, before any idle pass.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            long deadline = System.currentTimeMillis() + 20_000;
            // Loops until the update is no longer required or the deadline passes; the assertions
            // after it report a timeout.
            while (main.isUpdateRequired() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }

            assertFalse(main.isUpdateRequired());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The info panel is shown once the update has been applied.
            assertEquals(View.VISIBLE, update.findViewById(res.ViewIds.update_info_panel).getVisibility());
            assertEquals("Arts Centre", new TramTrackerDatabase(app).getStop(1002).getStopName());
        }
    }

    @Test
    public void infoPagesShowOnAPlainStartAtMostOnceADay() throws Exception {
        try (StandInServers servers = StandInServers.start()) {
            // Reset, so an instance left from an earlier start is not taken for this start's
            // pages.
            MultiPageDialog.currentInstance = null;
            Robolectric.buildActivity(TramTrackerMainActivity.class).setup();
            long deadline = System.currentTimeMillis() + 20_000;
            // The pages open after background work, so the loop waits for a new instance.
            while (MultiPageDialog.currentInstance == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            MultiPageDialog pages = MultiPageDialog.currentInstance;
            assertNotNull(pages);
            assertTrue(pages.isShowing());
            // The pages for Android (device types 1 and 3) of the three the server lists.
            assertEquals(2, ((androidx.viewpager.widget.ViewPager) pages.findViewById(ResourceIds.ViewIds.PAGER))
                    .getAdapter().getCount());
            // One click on NEXT must close the pages.
            pages.findViewById(ResourceIds.ViewIds.NEXT_BUTTON).performClick();
            assertFalse(pages.isShowing());

            // A second start in the same day: after half a second and an idle pass, no new pages
            // must have opened.
            MultiPageDialog.currentInstance = null;
            Robolectric.buildActivity(TramTrackerMainActivity.class).setup();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(null, MultiPageDialog.currentInstance);
        }
    }

    @Test
    public void routeColoursComeFromTheServerThroughTheAppsKoinModules() throws Exception {
        try (StandInServers servers = StandInServers.start()) {
            RouteColorManager colours = new KoinObjectHolder().getRouteColorManager();
            // initialize starts the fetch; the loop below only sleeps, so the colours arrive from
            // work off the main looper.
            colours.initialize();
            long deadline = System.currentTimeMillis() + 20_000;
            while (colours.getRouteColors().isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }

            // Route 1 is a yellow route: PID colour and text colour, as TramArrivalAdapter reads them.
            assertEquals("F7C200", colours.getRouteColors().get("1").first);
            // The pair holds the route's colour first and its text colour second, both as hex
            // strings without a leading sign.
            assertEquals("000000", colours.getRouteColors().get("1").second);
            // A new holder hands back the same manager, so the Koin modules keep one shared
            // instance.
            assertTrue(colours == new KoinObjectHolder().getRouteColorManager());
        }
    }
}
