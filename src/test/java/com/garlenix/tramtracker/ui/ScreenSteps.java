/*
 * Gathers the steps the screen tests share, so each test reads as a user's path: start the main
 * tab screen, switch tabs, tap rows, menus and buttons, and wait for the screen a tab should show.
 * Every step reaches the tabs through TramTrackerMainActivity.getInstance(), so a start method
 * must run before any other step. idleUntil does the waiting: it alternates a run of the main
 * looper with short sleeps so background tasks can deliver, and fails the test after 20 seconds.
 * The data helpers read and write the app's own database and favourites store in the Robolectric
 * application, the same data the screens load.
 */
package com.garlenix.tramtracker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import app.favourites.RouteLookup;
import app.favourites.TramTrackerDatabase;

import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.util.MultiPageDialog;
import com.garlenix.tramtracker.ui.util.ResourceIds;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the screen tests share: the main tab screen as the launcher's hand-over starts it, the screen a
 * tab shows, rows of the screens' lists, and the app's own database.
 */
final class ScreenSteps {
    /**
     * No instances; every step is static.
     */
    private ScreenSteps() {
    }

    static TramTrackerMainActivity startMain() {
        // setup() takes the activity through create, start and resume; the one idle pass then runs
        // what those posted.
        TramTrackerMainActivity main = Robolectric.buildActivity(TramTrackerMainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The main tab screen, once the user has closed the welcome pages it opens with. */
    static TramTrackerMainActivity startMainPastWelcomePages() {
        TramTrackerMainActivity main = Robolectric.buildActivity(TramTrackerMainActivity.class).setup().get();
        // The welcome pages may open after start-up work, so the wait is on the dialog itself; its
        // NEXT button closes it, and no further idle runs before the main screen is returned.
        idleUntil(MultiPageDialog::isCurrentShowing);
        MultiPageDialog.currentInstance.findViewById(ResourceIds.ViewIds.NEXT_BUTTON).performClick();
        return main;
    }

    /** Opens the arrivals board of a stop as the tracker-ID search (More tab) does. */
    static PIDActivity openPid(TramTrackerMainActivity main, String trackerId) {
        // The tracker ID search is put in tab 4, so the board opens there too and later waits must
        // name tab 4.
        main.showInTab(4, "tracker id", new Intent(main, SearchTrackerIDActivity.class));
        SearchTrackerIDActivity search = shown(4, SearchTrackerIDActivity.class);
        ((EditText) search.findViewById(R.id.trackerIdInput)).setText(trackerId);
        search.findViewById(R.id.searchButton).performClick();
        return shown(4, PIDActivity.class);
    }

    static void idle() {
        // Runs the main looper's tasks that are due now; a task posted with a delay needs the
        // clock moved, as ShellStartTest does with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's tap on a tab. */
    static void tapTab(int tab) {
        // Goes through the tab host as a tap would, so the tab's change listeners run.
        TramTrackerMainActivity.getInstance().getTabHost().setCurrentTab(tab);
        idle();
    }

    /** The Back key, which walks the app's own screen stack. */
    static void back() {
        // Sends only a key-up event to the main activity, where the app walks its own screen
        // stack; no key-down comes before it.
        TramTrackerMainActivity.getInstance().onKeyUp(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The screen that tab shows, once it is of the type given (the app's background work may bring it). */
    static <T extends Activity> T shown(int tab, Class<T> type) {
        // Waits instead of reading at once, because a tap often swaps the tab's screen after
        // background work; on timeout idleUntil fails the test instead of returning a screen of
        // the wrong type.
        idleUntil(() -> type.isInstance(current(tab)));
        return type.cast(current(tab));
    }

    static Activity current(int tab) {
        // Each tab has its own group, and that group's current activity is the screen on top of
        // the tab.
        return TramTrackerMainActivity.getInstance().getTabGroup(tab).getCurrentActivity();
    }

    static void click(Activity screen, int viewId) {
        // Only one idle pass follows the click, so anything the click starts in the background
        // still needs a later wait.
        screen.findViewById(viewId).performClick();
        idle();
    }

    /** Lets the main looper and the app's background tasks run until the condition holds (at most 20 s). */
    static void idleUntil(java.util.function.BooleanSupplier condition) {
        // The deadline is 20,000 ms from the call, counted on the wall clock, not on Robolectric's
        // scheduler clock.
        long deadline = System.currentTimeMillis() + 20_000;
        // An idle pass comes before the first check, so a condition met by work already queued
        // passes without any sleep.
        idle();
        while (!condition.getAsBoolean()) {
            // The condition is checked before the deadline, so a timeout fails with the message
            // "timed out" instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                // The sleep gives background threads time to post their results; for example a
                // condition first true at the third check costs two sleeps, about 40 ms plus idle
                // time.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is rethrown as an AssertionError, so it fails the test instead of
                // being swallowed.
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Binds a child row of an expandable list the way the list does, and taps it. */
    static void tapChild(ExpandableListView list, int group, int child) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // A new FrameLayout in the list's context is the parent the adapter inflates against, and
        // no view is given to reuse.
        View row = adapter.getChildView(group, child, false, null, new FrameLayout(list.getContext()));
        row.performClick();
        idle();
    }

    /** Taps an option of a screen's drawer menu (a grid of the menu adapter's rows). */
    static void tapMenu(Activity screen, int gridId, int position) {
        android.widget.GridView grid = screen.findViewById(gridId);
        // With no view to reuse, the adapter builds a fresh row with its own click listeners.
        grid.getAdapter().getView(position, null, grid).performClick();
        idle();
    }

    /** The map a screen's map view holds. */
    static com.google.android.gms.maps.GoogleMap mapOf(View mapView) {
        // A one-slot array lets the callback write the map; the map is read after one idle pass,
        // without a wait for the callback.
        com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.MapView) mapView).getMapAsync(googleMap -> map[0] = googleMap);
        idle();
        return map[0];
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static TramTrackerDatabase database() {
        // Opened on the Robolectric application, the same one whose database the screens use.
        return RouteLookup.getDatabase(RuntimeEnvironment.getApplication());
    }

    /** The first route of the data set, going up. */
    static Route firstRoute() {
        Route route = (Route) database().getRoutes().get(0);
        // The direction flag is set on the Route object the database returned; stopsOf reads that
        // same flag.
        route.setIsUpDestination(true);
        return route;
    }

    /** The first stop of the first route, reached as a user reaches it: Routes tab, the route, the stop. */
    static StopActivity openFirstStop() {
        tapTab(2);
        // Child 0 of group 0 in the routes list opens the first route's stops in the same tab 2.
        tapChild((ExpandableListView) shown(2, RoutesEntryActivity.class).findViewById(resources.ViewIds.routesList), 0, 0);
        // Child 0 of group 0 in the stop list is the route's first stop.
        tapChild((ExpandableListView) shown(2, RoutesActivity.class).findViewById(res.ViewIds.stop_list), 0, 0);
        return shown(2, StopActivity.class);
    }

    static void saveGroup(String name) {
        com.garlenix.tramtracker.objects.FavouritesGroup group = new com.garlenix.tramtracker.objects.FavouritesGroup();
        group.setName(name);
        group.setOrder(0);
        // Order 0 with only a name set; the store adds the group as given.
        new app.favourites.FavouriteStore(RuntimeEnvironment.getApplication()).addGroup(group);
    }

    /** A group holding one favourite, the first stop of the first route, as the favourites screens save them. */
    static com.garlenix.tramtracker.objects.Favourite saveFavourite(String groupName, String name) {
        // The group is stored first; a second FavouritesGroup carrying only the same name goes
        // with the favourite to addFavourite.
        saveGroup(groupName);
        app.favourites.FavouriteStore store = new app.favourites.FavouriteStore(RuntimeEnvironment.getApplication());
        com.garlenix.tramtracker.objects.FavouritesGroup group = new com.garlenix.tramtracker.objects.FavouritesGroup();
        group.setName(groupName);
        com.garlenix.tramtracker.objects.Favourite favourite = new com.garlenix.tramtracker.objects.Favourite();
        favourite.setName(name);
        // firstRoute() sets the up direction, so this is the first stop in the up direction.
        favourite.setStop(stopsOf(firstRoute()).get(0));
        favourite.setOrder(0);
        ArrayList<String> allRoutes = new ArrayList<>();
        // The filter holds the app's own all-routes string, read from resources, so it matches
        // whatever text the screens compare with.
        allRoutes.add(RuntimeEnvironment.getApplication().getString(com.garlenix.tramtracker.ui.util.ResourceIds.StringIds.filterAllRoutes));
        favourite.setAlRoutes(allRoutes);
        store.addFavourite(group, favourite);
        return favourite;
    }

    static ArrayList<Stop> stopsOf(Route route) {
        // The direction comes from the route's own flag, so a route from firstRoute gives the up
        // stops.
        return database().getStopsOnRoute(route.getRouteNumber(), route.isUpDestination());
    }
}
