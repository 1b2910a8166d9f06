/*
 * Seeds one favourite in group "Home" and then works the favourites tab through the ScreenSteps
 * helpers. The first test goes from the list to a PID, comes back, opens the drawer's first item
 * and then the routes button, and checks that each screen opens in tab 1. The second test goes
 * through the map instead: a marker opens a dialog, and the dialog's action removes the favourite.
 */
package com.garlenix.tramtracker.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;

import app.favourites.FavouriteStore;

import com.garlenix.tramtracker.objects.Favourite;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.util.ResourceIds;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.garlenix.tramtracker.ui.ScreenSteps.*;
import static org.junit.Assert.*;

/** Favourites (tab 1): the groups as a list and a map; a stop opens the PID; the drawer and the routes button. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesScreensTest {

    @Test
    public void favouritesTabListsTheGroupsAndAStopOpensItsPid() {
        // The returned Favourite gives the tracker ID that the later assertions compare against.
        Favourite saved = saveFavourite("Home", "Corner stop");
        startMain();
        tapTab(1);
        FavouritesActivity favourites = shown(1, FavouritesActivity.class);
        ExpandableListView list = favourites.findViewById(res.ViewIds.favouritesList);
        // One saved favourite in one group gives exactly one group with one child.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));

        tapChild(list, 0, 0);
        PIDActivity pid = shown(1, PIDActivity.class);
        assertEquals(saved.getStop().getTrackerID(), ((Stop) pid.getIntent().getParcelableExtra("stop_info")).getTrackerID());

        // Going back returns to the favourites screen, so the drawer and the routes button are
        // reached from the same screen.
        back();
        tapMenu(shown(1, FavouritesActivity.class), res.ViewIds.menuGrid, 0);
        shown(1, ManageFavouritesActivity.class);

        back();
        click(shown(1, FavouritesActivity.class), res.ViewIds.routesButton);
        RoutesEntryActivity routes = shown(1, RoutesEntryActivity.class);
        // The routes screen is told by the "from_fav" extra that it was opened from favourites.
        // The default of false makes a missing extra fail the test.
        assertTrue(routes.getIntent().getBooleanExtra("from_fav", false));
    }

    @Test
    public void aMarkersDialogRemovesTheFavourite() {
        Favourite saved = saveFavourite("Home", "Corner stop");
        startMain();
        tapTab(1);
        FavouritesActivity favourites = shown(1, FavouritesActivity.class);
        GoogleMap map = mapOf(favourites.findViewById(res.ViewIds.mapView));
        // The only marker belongs to the one saved favourite.
        map.performMarkerClick(map.getMarkers().get(0));
        // Idling lets the marker's dialog appear before it is looked up.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceIds.ViewIds.actionIcon).performClick();
        // Idling lets the removal and the screen's refresh finish before the checks.
        idle();

        assertFalse(new FavouriteStore(RuntimeEnvironment.getApplication()).isFavourite(saved.getStop().getTrackerID()));
        // With no favourites left, the screen shows its empty-state layout.
        assertEquals(View.VISIBLE, favourites.findViewById(res.ViewIds.emptyStateLayout).getVisibility());
    }
}
