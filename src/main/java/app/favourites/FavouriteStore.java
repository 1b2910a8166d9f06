/*
 * Reads go to the database from RouteLookup, so every store shares one reader, while each store
 * opens its own writer on the application context. save chooses between insert and update by
 * asking the reader whether the stop is already a favourite. When it updates with no group, it
 * first looks the stop up among all groups. The add and update methods turn a false result into
 * SQLiteConstraintException, while save and the delete methods return the boolean as it is.
 */
package app.favourites;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.garlenix.tramtracker.objects.Favourite;
import com.garlenix.tramtracker.objects.FavouritesGroup;
import com.garlenix.tramtracker.objects.Stop;

import java.util.ArrayList;

/**
 * The user's favourite stops and their groups: read through the shared read-only database,
 * written through a read-write one. A write that fails reaches the caller as an
 * SQLiteConstraintException, as the screens expect (a group name or a stop that is already saved).
 */
public class FavouriteStore {
    private final TramTrackerDatabase reader;
    private final TramTrackerDatabase2 writer;

    public FavouriteStore(Context context) {
        reader = RouteLookup.getDatabase(context);
        writer = new TramTrackerDatabase2(context.getApplicationContext());
    }

    /**
     * The groups in display order, each with its favourites; an empty list when there is no group.
     */
    public ArrayList getGroups() {
        // The reader may return null; otherwise each group is filled in place with its favourites
        // before the list is handed back.
        ArrayList groups = reader.getFavouritesGroups();
        if (groups != null) {
            for (Object group : groups) {
                reader.loadFavouritesForGroup((FavouritesGroup) group);
            }
        }
        return groups != null ? groups : new ArrayList();
    }

    public boolean isFavourite(int trackerId) {
        return reader.isStopFavourite(trackerId);
    }

    /**
     * The favourite saved for the stop, or null.
     */
    public Favourite getFavourite(int trackerId) {
        return reader.getFavourite(trackerId);
    }

    /**
     * The main routes that stop at the stop.
     */
    public ArrayList getStopRoutes(Stop stop) {
        return reader.getRoutesForStop(stop);
    }

    /**
     * Saves a new favourite, or the changes to a saved one, in the group given. With no group a
     * saved favourite stays in its own group and a new one goes into the default group.
     */
    public boolean save(FavouritesGroup group, Favourite favourite) {
        // For example, a stop not yet saved is inserted with the group as given, even null; a
        // saved stop with a null group is updated in the group that already holds it.
        if (!isFavourite(favourite.getStop().getTrackerID())) {
            return writer.insertFavourite(group, favourite);
        }
        if (group == null) {
            // findGroup returns null when no group lists the stop, and the update then gets a null
            // group.
            group = findGroup(favourite.getStop().getTrackerID());
        }
        return writer.updateFavourite(group, favourite);
    }

    public void addFavourite(FavouritesGroup group, Favourite favourite) {
        if (!writer.insertFavourite(group, favourite)) {
            throw new SQLiteConstraintException("Favourite not added: " + favourite.getName());
        }
    }

    public void updateFavourite(FavouritesGroup group, Favourite favourite) {
        if (!writer.updateFavourite(group, favourite)) {
            throw new SQLiteConstraintException("Favourite not updated: " + favourite.getName());
        }
    }

    public boolean deleteFavourite(FavouritesGroup group, Favourite favourite) {
        return writer.deleteFavourite(group, favourite);
    }

    public void addGroup(FavouritesGroup group) {
        if (!writer.insertFavouriteGroup(group)) {
            throw new SQLiteConstraintException("Group not added: " + group.getName());
        }
    }

    /**
     * Renames the group or changes its order; its favourites follow a new name.
     */
    public void updateGroup(FavouritesGroup oldGroup, FavouritesGroup group) {
        // oldGroup identifies the stored group and group carries the new values; a false from the
        // writer becomes an exception.
        if (!writer.renameFavouriteGroup(oldGroup, group)) {
            throw new SQLiteConstraintException("Group not updated: " + group.getName());
        }
    }

    public boolean deleteGroup(FavouritesGroup group) {
        return writer.deleteFavouriteGroup(group);
    }

    private FavouritesGroup findGroup(int trackerId) {
        // Loads every group with its favourites just to find one stop; the first group that lists
        // the tracker id wins.
        ArrayList groups = getGroups();
        if (groups != null) {
            for (Object item : groups) {
                FavouritesGroup group = (FavouritesGroup) item;
                for (Favourite favourite : group.getFavourites()) {
                    if (favourite.getStop().getTrackerID() == trackerId) {
                        return group;
                    }
                }
            }
        }
        return null;
    }
}
