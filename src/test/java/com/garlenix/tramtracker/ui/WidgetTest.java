/*
 * Drives the home-screen widget through Robolectric's ShadowAppWidgetManager. Each test creates
 * one widget instance, lets its update run with ScreenSteps.idle, then reads the inflated view by
 * id through the text helper. Clicks on the widget only record the intents they start, so the
 * first test builds TramTrackerMainActivity from each recorded intent by hand and then checks
 * which screen came up. The favourite must be saved and the location permissions granted before
 * the widget is created, because its first update already decides what it shows.
 */
package com.garlenix.tramtracker.ui;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.StandInServers;
import com.garlenix.tramtracker.WidgetHost;
import com.garlenix.tramtracker.objects.Favourite;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.widget.TramTrackerWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: the home-screen widget. Placed far from the saved favourite it says so and opens Nearby;
 * Refresh locates the device again, and at the favourite's stop it shows the stop's next trams
 * from the stand-in service; a row opens that stop's arrivals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class WidgetTest {

    @Test
    public void nearestFavouriteShowsItsTramsAndRowsAndOpenLeadIntoTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before anything runs, so the widget's and Nearby's location lookups are not
        // refused for lack of permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The try-with-resources closes the servers even when an assertion fails partway.
        try (StandInServers servers = StandInServers.start()) {
            // Saved before createWidget so that the first update finds a favourite; with no
            // location known yet, that favourite does not count as nearby.
            Favourite favourite = ScreenSteps.saveFavourite("Home", "Work");
            Stop stop = favourite.getStop();
            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
            int id = widgets.createWidget(TramTrackerWidget.class, R.layout.widget_layout);
            // Lets the widget's first update finish before its view is read.
            ScreenSteps.idle();
            View widget = widgets.getViewFor(id);
            assertEquals("No favourite stops nearby", text(widget, R.id.stopNameText));

            // Open (the message) leads to Nearby.
            widget.findViewById(R.id.messageLayout).performClick();
            ScreenSteps.idle();
            // Robolectric only records activity starts, so the intent fired by the click is
            // fetched here and replayed into the main activity.
            Intent open = shadowOf(app).getNextStartedActivity();
            Robolectric.buildActivity(TramTrackerMainActivity.class, open).setup();
            ScreenSteps.shown(0, NearbyActivity.class);

            // The device is at the favourite's stop; Refresh locates it, and the next update shows its trams.
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // E6 values are micro-degrees, so dividing by 1E6 gives degrees: -37817800 becomes
            // -37.8178.
            fix.setLatitude(stop.getLatitudeE6() / 1E6);
            fix.setLongitude(stop.getLongitudeE6() / 1E6);
            // Without this the fix's time would stay 0.
            fix.setTime(System.currentTimeMillis());
            // Hands the fix to the shadow LocationManager, which reports it as the GPS provider's
            // location from then on.
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
            widgets.getViewFor(id).findViewById(R.id.refreshButton).performClick();
            // The refresh fetches predictions in the background, so a single idle can return too
            // early; this waits until the first row's route text is filled in.
            ScreenSteps.idleUntil(() -> !text(widgets.getViewFor(id), R.id.rowOneRouteText).isEmpty());
            // Fetched again because the update may have replaced the view that was read earlier.
            widget = widgets.getViewFor(id);
            assertEquals(stop.getStopName(), text(widget, R.id.stopNameText));
            assertEquals(View.VISIBLE, widget.findViewById(R.id.predictionRowsLayout).getVisibility());
            // Only the prefix is checked, since the rest depends on the clock.
            assertTrue(text(widget, R.id.widgetLastUpdate).startsWith("Last Update: "));

            widget.findViewById(R.id.rowOneLayout).performClick();
            ScreenSteps.idle();
            Intent row = shadowOf(app).getNextStartedActivity();
            Robolectric.buildActivity(TramTrackerMainActivity.class, row).setup();
            PIDActivity pid = ScreenSteps.shown(0, PIDActivity.class);
            // The Stop arrives through a parcel as a different instance, so the tracker IDs are
            // compared rather than the objects.
            assertEquals(stop.getTrackerID(), ((Stop) pid.getIntent().getParcelableExtra("stop_info")).getTrackerID());
        }
    }

    @Test
    public void withoutFavouritesTheWidgetAsksForThem() {
        // Runs with no favourite saved and without starting the servers; the widget must show this
        // state without either.
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(TramTrackerWidget.class, R.layout.widget_layout);
        ScreenSteps.idle();
        View widget = widgets.getViewFor(id);
        assertEquals("No favourite stops", text(widget, R.id.stopNameText));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.messageLayout).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.predictionRowsLayout).getVisibility());
    }

    /**
     * Throws ClassCastException if the id is not a TextView; empty text gives "", which the wait
     * in the first test relies on.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
