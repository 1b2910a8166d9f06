/*
 * Runs the add-favourite flow through the real screens, using the static ScreenSteps helpers and
 * the res ids. Each test begins from the main screen and opens a stop. It taps the star to reach
 * the form, fills in the name and saves. It then checks the result by reading a new FavouriteStore
 * on the application, or by reading the toast. The tests differ in whether a group exists before
 * the form opens, which decides whether the save works, is refused, or goes through the new-group
 * form first.
 */
package com.garlenix.tramtracker.ui;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.favourites.FavouriteStore;

import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.StandInServers;
import com.garlenix.tramtracker.objects.DestinationGroup;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.util.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.garlenix.tramtracker.ui.ScreenSteps.*;
import static org.junit.Assert.*;

/** Add favourite (AddFavouriteActivity), opened from a stop's star. */
@RunWith(RobolectricTestRunner.class)
public class AddFavouriteScreensTest {

    @Test
    public void aStopsStarOpensTheFormAndSaveAddsTheFavourite() {
        // A group is saved before anything else, because a form with no group refuses to save (see
        // withNoGroupSaveIsRefused).
        saveGroup("Home");
        startMain();
        // The stop is taken from the stop screen's "stop_info" extra so that its tracker ID can
        // key the store lookup afterwards.
        Stop stop = (Stop) openFirstStop().getIntent().getParcelableExtra("stop_info");
        click(shown(2, StopActivity.class), res.ViewIds.favourite_icon);

        AddFavouriteActivity form = shown(1, AddFavouriteActivity.class);
        ((EditText) form.findViewById(res.ViewIds.favouriteNameInput)).setText("Near work");
        click(form, res.ViewIds.saveButton);

        // A new store on the application reads whatever the form wrote, with no state held over
        // from the screens.
        FavouriteStore store = new FavouriteStore(RuntimeEnvironment.getApplication());
        assertEquals("Near work", store.getFavourite(stop.getTrackerID()).getName());
        assertEquals(form.getString(res.StringIds.favouriteSaved), lastToast());
    }

    @Test
    public void aNewUsersFirstFavouriteGoesIntoANewGroup() {
        startMain();
        tapTab(1);
        click(shown(1, FavouritesActivity.class), res.ViewIds.cornerButtonMap);
        Stop stop = (Stop) openFirstStop().getIntent().getParcelableExtra("stop_info");
        // The star's picture is recorded before the favourite exists, so the final assertNotSame
        // shows that saving changed it.
        Object notYet = starShown();
        click(shown(2, StopActivity.class), res.ViewIds.favourite_icon);
        // With no group saved yet, the form's new-group button is the only way to get a group to
        // save into.
        click(shown(1, AddFavouriteActivity.class), res.ViewIds.newGroupButton);

        AddFavouriteGroupActivity group = shown(1, AddFavouriteGroupActivity.class);
        ((EditText) group.findViewById(res.ViewIds.groupNameInput)).setText("Home");
        click(group, res.ViewIds.saveButton);
        // After the group is saved, the add-favourite form is in tab 1 again, ready for the name.
        AddFavouriteActivity form = shown(1, AddFavouriteActivity.class);
        ((EditText) form.findViewById(res.ViewIds.favouriteNameInput)).setText("Near work");
        click(form, res.ViewIds.saveButton);

        assertEquals("Near work", new FavouriteStore(RuntimeEnvironment.getApplication()).getFavourite(stop.getTrackerID()).getName());
        assertNotSame(notYet, starShown());
    }

    /** The picture the stop screen's star shows now. */
    private static Object starShown() {
        // The constant state is returned rather than the Drawable itself, because two loads of the
        // same picture share it. getCurrent picks the frame a state or level drawable shows now.
        return ((ImageView) shown(2, StopActivity.class).findViewById(res.ViewIds.favourite_icon)).getDrawable().getCurrent().getConstantState();
    }

    @Test
    public void withNoGroupSaveIsRefused() {
        startMain();
        Stop stop = (Stop) openFirstStop().getIntent().getParcelableExtra("stop_info");
        click(shown(2, StopActivity.class), res.ViewIds.favourite_icon);

        AddFavouriteActivity form = shown(1, AddFavouriteActivity.class);
        ((EditText) form.findViewById(res.ViewIds.favouriteNameInput)).setText("Near work");
        click(form, res.ViewIds.saveButton);

        assertEquals(form.getString(res.StringIds.noGroupsError), lastToast());
        // The store has no favourite for the stop, which shows the refusal wrote nothing.
        assertFalse(new FavouriteStore(RuntimeEnvironment.getApplication()).isFavourite(stop.getTrackerID()));
    }

    @Test
    public void aFavouriteSavedWithTheLowFloorRowShowsOnlyLowFloorTrams() {
        // Try-with-resources closes the servers even when an assertion fails.
        try (StandInServers servers = StandInServers.start()) {
            saveGroup("Home");
            startMain();
            openFirstStop();
            click(shown(2, StopActivity.class), res.ViewIds.favourite_icon);
            AddFavouriteActivity form = shown(1, AddFavouriteActivity.class);
            ((EditText) form.findViewById(res.ViewIds.favouriteNameInput)).setText("Near work");
            // The first row of the route filter, the one with the icon.
            ((ViewGroup) form.findViewById(res.ViewIds.routeFilterContainer)).getChildAt(0)
                    .findViewById(ResourceIds.ViewIds.filterRowToggle).performClick();
            // The save records the filter row toggled above along with the favourite.
            click(form, res.ViewIds.saveButton);

            tapTab(1);
            // Child 0 of group 0 is the only favourite saved, and tapping it opens its PID in tab
            // 1.
            tapChild(shown(1, FavouritesActivity.class).findViewById(res.ViewIds.favouritesList), 0, 0);
            ListView list = shown(1, PIDActivity.class).findViewById(R.id.routes_list);
            // The arrivals list wraps its adapter in a HeaderViewListAdapter, so it is unwrapped
            // to reach the DestinationGroup items.
            ListAdapter board = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // Arrivals load asynchronously, so the test idles until the board has at least one
            // group.
            idleUntil(() -> board.getCount() > 0);
            DestinationGroup group = (DestinationGroup) board.getItem(0);
            // Every next-service tram in the first group is checked, so a single high-floor tram
            // would fail the test.
            for (int i = 0; i < group.size(); i++) {
                assertTrue(group.getNextServiceTram(i).isLowFloor());
            }
        }
    }
}
