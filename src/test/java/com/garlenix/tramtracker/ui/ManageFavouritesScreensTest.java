/*
 * Reaches the manage screens from the favourites drawer's first menu item, after seeding one
 * favourite in group "Home". It checks each step through the FavouriteStore and the list adapters.
 * The group test fills in the add-group form twice: first empty, which is refused, and then named
 * "Work". It then deletes that group from the groups list after confirming. The edit test opens
 * the favourite's form from its row, renames the favourite and returns to the manage screen.
 */
package com.garlenix.tramtracker.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import app.favourites.FavouriteStore;

import com.garlenix.tramtracker.objects.Favourite;
import com.garlenix.tramtracker.ui.util.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.garlenix.tramtracker.ui.ScreenSteps.*;
import static org.junit.Assert.*;

/** Manage favourites and groups, with the add-group form, from the favourites drawer. */
@RunWith(RobolectricTestRunner.class)
public class ManageFavouritesScreensTest {

    @Test
    public void aGroupIsAddedThroughTheManageScreensAndDeletedAfterConfirmation() {
        // The seeded favourite brings group "Home", so the counts below start at 1.
        saveFavourite("Home", "Corner stop");
        startMain();
        tapTab(1);
        tapMenu(shown(1, FavouritesActivity.class), res.ViewIds.menuGrid, 0);
        click(shown(1, ManageFavouritesActivity.class), AppResources.ViewIds.btnAddGroup);
        click(shown(1, ManageFavouriteGroupsActivity.class), res.ViewIds.addGroupButton);

        AddFavouriteGroupActivity form = shown(1, AddFavouriteGroupActivity.class);
        // Saving with an empty name is refused with a toast, and the count stays at 1.
        click(form, res.ViewIds.saveButton);
        assertEquals(form.getString(res.StringIds.groupNameRequired), lastToast());
        assertEquals(1, store().getGroups().size());

        ((EditText) form.findViewById(res.ViewIds.groupNameInput)).setText("Work");
        click(form, res.ViewIds.saveButton);
        assertEquals(form.getString(res.StringIds.groupSaved), lastToast());

        ManageFavouriteGroupsActivity groups = shown(1, ManageFavouriteGroupsActivity.class);
        ListView list = groups.findViewById(res.ViewIds.groupList);
        // The two groups are "Home" and the new "Work".
        assertEquals(2, list.getAdapter().getCount());

        // Row 1 is "Work", which was added after "Home". getView builds that row so that its
        // delete button can be clicked.
        View workRow = list.getAdapter().getView(1, null, list);
        workRow.findViewById(ResourceIds.ViewIds.DELETE_BUTTON).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is the confirmation that actually deletes the group.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion and the list refresh finish.
        idle();
        assertEquals(1, store().getGroups().size());
        // The store and the list both drop back to 1, so the screen's adapter was refreshed as
        // well as the data.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aFavouritesEditButtonOpensTheFormAndSaveUpdatesIt() {
        Favourite saved = saveFavourite("Home", "Corner stop");
        startMain();
        tapTab(1);
        tapMenu(shown(1, FavouritesActivity.class), res.ViewIds.menuGrid, 0);
        ExpandableListView list = shown(1, ManageFavouritesActivity.class).findViewById(AppResources.ViewIds.exp_favourite_list);
        // Child 0 of group 0 is the only favourite, "Corner stop".
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        // This row's ADD_BUTTON opens the form for editing that favourite, not a blank form.
        row.findViewById(ResourceIds.ViewIds.ADD_BUTTON).performClick();
        idle();

        AddFavouriteActivity form = shown(1, AddFavouriteActivity.class);
        EditText name = form.findViewById(res.ViewIds.favouriteNameInput);
        // The form opens already holding the saved name.
        assertEquals("Corner stop", name.getText().toString());
        name.setText("Office");
        click(form, res.ViewIds.saveButton);

        assertEquals("Office", store().getFavourite(saved.getStop().getTrackerID()).getName());
        // After the save, the manage screen is shown in tab 1 again.
        shown(1, ManageFavouritesActivity.class);
    }

    /**
     * Each call makes a new store, so it reads the latest saved state.
     */
    private static FavouriteStore store() {
        return new FavouriteStore(RuntimeEnvironment.getApplication());
    }
}
