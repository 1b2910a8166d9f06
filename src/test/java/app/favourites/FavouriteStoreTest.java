/*
 * Exercises FavouriteStore on the bundled database under Robolectric, with a new store for each
 * test. Groups and favourites are passed as fresh objects holding only a name, an order and, for
 * favourites, a tracker ID and route list. The tests therefore rely on the store finding stored
 * rows by group name and tracker ID, and on getGroups() returning groups and favourites sorted by
 * order.
 */
package app.favourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteConstraintException;

import com.garlenix.tramtracker.objects.Favourite;
import com.garlenix.tramtracker.objects.FavouritesGroup;
import com.garlenix.tramtracker.objects.Stop;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Favourites and their groups kept through FavouriteStore on the bundled database.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouriteStoreTest {
    private FavouriteStore store;

    @Before
    public void setUp() {
        store = new FavouriteStore(RuntimeEnvironment.getApplication());
    }

    @Test
    public void favouritesAndGroupsAreAddedRenamedReorderedAndDeleted() {
        store.addGroup(group("Work", 0));
        store.addGroup(group("Home", 1));
        // Only the tracker ID is set on the stop, so the store must fill in the stop name asserted
        // below from the database.
        store.addFavourite(group("Work", 0), favourite(1005, "Station", 0, "1"));
        store.addFavourite(group("Work", 0), favourite(1008, "Library", 1));

        ArrayList groups = store.getGroups();
        assertEquals(names("Work", "Home"), groupNames(groups));
        FavouritesGroup work = (FavouritesGroup) groups.get(0);
        assertEquals("Station", work.getFavourites().get(0).getName());
        assertEquals("Flinders Street Station", work.getFavourites().get(0).getStop().getStopName());
        assertTrue(store.isFavourite(1005));
        assertEquals(names("1"), store.getFavourite(1005).getAlRoutes());

        // rename: the group's favourites follow it
        store.updateGroup(group("Work", 0), group("Office", 0));
        // reorder groups, then the favourites within one
        store.updateGroup(group("Office", 0), group("Office", 1));
        // After these swaps Home has order 0 and Office has order 1, so getGroups() lists Home
        // first; within Office, Library (order 0) comes before Station (order 1).
        store.updateGroup(group("Home", 1), group("Home", 0));
        store.updateFavourite(group("Office", 1), favourite(1008, "Library", 0));
        store.updateFavourite(group("Office", 1), favourite(1005, "Station", 1, "1"));

        groups = store.getGroups();
        assertEquals(names("Home", "Office"), groupNames(groups));
        FavouritesGroup office = (FavouritesGroup) groups.get(1);
        assertEquals("Library", office.getFavourites().get(0).getName());
        assertEquals("Station", office.getFavourites().get(1).getName());

        // Deleting Library (tracker 1008) clears its favourite flag, and deleting the Office group
        // also removes Station (1005), since isFavourite(1005) turns false although that favourite
        // is never deleted directly.
        assertTrue(store.deleteFavourite(office, office.getFavourites().get(0)));
        assertFalse(store.isFavourite(1008));
        assertTrue(store.deleteGroup((FavouritesGroup) store.getGroups().get(1)));
        assertEquals(names("Home"), groupNames(store.getGroups()));
        assertFalse(store.isFavourite(1005));
    }

    @Test
    public void aGroupNameOrAStopSavedTwiceIsRefused() {
        store.addGroup(group("Work", 0));
        store.addGroup(group("Home", 1));
        store.addFavourite(group("Work", 0), favourite(1005, "Station", 0));
        // Each refusal surfaces as SQLiteConstraintException: a duplicate group name, a tracker ID
        // saved in a second group, and a rename onto a name in use; the final check shows that no
        // refused write changed the groups.
        try {
            store.addGroup(group("Work", 2));
            fail("a second group of the same name was added");
        } catch (SQLiteConstraintException expected) {
        }
        try {
            store.addFavourite(group("Home", 1), favourite(1005, "Again", 0));
            fail("a stop was saved as a favourite twice");
        } catch (SQLiteConstraintException expected) {
        }
        try {
            store.updateGroup(group("Home", 1), group("Work", 1));
            fail("a group was renamed to a name in use");
        } catch (SQLiteConstraintException expected) {
        }
        assertEquals(names("Work", "Home"), groupNames(store.getGroups()));
    }

    @Test
    public void savingAFavouriteWithoutAGroupKeepsItsGroup() {
        store.addGroup(group("Home", 0));
        store.addFavourite(group("Home", 0), favourite(2017, "Town Hall", 0, "11"));
        Favourite saved = store.getFavourite(2017);
        saved.getAlRoutes().clear();

        // A null group keeps the favourite in Home, and its emptied route list is stored as empty
        // rather than left as "11".
        assertTrue(store.save(null, saved));
        FavouritesGroup home = (FavouritesGroup) store.getGroups().get(0);
        assertEquals("Town Hall", home.getFavourites().get(0).getName());
        assertTrue(store.getFavourite(2017).getAlRoutes().isEmpty());
        // A tracker ID that was never saved gives null, not an empty favourite.
        assertNull(store.getFavourite(1017));
    }

    private static FavouritesGroup group(String name, int order) {
        FavouritesGroup group = new FavouritesGroup();
        group.setName(name);
        group.setOrder(order);
        return group;
    }

    private static Favourite favourite(int trackerId, String name, int order, String... routes) {
        Favourite favourite = new Favourite();
        Stop stop = new Stop();
        stop.setTrackerID(trackerId);
        favourite.setStop(stop);
        favourite.setName(name);
        favourite.setOrder(order);
        // With no routes given, names() returns an empty list, so such a favourite carries no
        // routes.
        favourite.setAlRoutes(names(routes));
        return favourite;
    }

    private static ArrayList<String> names(String... names) {
        ArrayList<String> list = new ArrayList<String>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }

    /**
     * getGroups() returns a raw ArrayList, so each element is cast to FavouritesGroup here; an
     * element of any other type would throw ClassCastException.
     */
    private static ArrayList<String> groupNames(ArrayList groups) {
        ArrayList<String> list = new ArrayList<String>();
        for (Object group : groups) {
            list.add(((FavouritesGroup) group).getName());
        }
        return list;
    }
}
