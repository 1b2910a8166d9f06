/*
 * Manages the app's on-device SQLite database of tram routes, stops, turns, points of interest,
 * ticket outlets and user favourites. On first construction it copies a prebuilt database out of
 * the app's assets into the databases folder, then moves favourite groups, favourites and their
 * route links over from every other .sqlite file there and deletes each of those files. Every
 * public method opens the shared read-write connection in the database field on demand, reopening
 * it when an earlier call closed it, so callers need no open step. Bulk methods write a whole
 * batch inside one transaction, and sync-style methods take parallel lists matched by index.
 */
package app.favourites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.garlenix.tramtracker.objects.Constants;
import com.garlenix.tramtracker.objects.Favourite;
import com.garlenix.tramtracker.objects.FavouritesGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TramTrackerDatabase2 extends SQLiteOpenHelper {
    private static final String TAG = "TramTrackerDatabase2";

    /**
     * Used to resolve the database file path, to open the bundled asset and to show error toasts
     * during the first-run copy.
     */
    private Context context;
    /**
     * The one connection every public method writes through. It starts null, is opened by
     * openDatabase on demand, and is closed by close() and by the three favourite-group methods,
     * after which the next call reopens it.
     */
    private SQLiteDatabase database;

    /**
     * The helper is registered under the same file name that every other method opens directly,
     * with version 1. Construction runs the install check and first-run copy at once, so the file
     * is in place before any public method is called on this object.
     */
    public TramTrackerDatabase2(Context context) {
        super(context, "tramtracker_nov_2025.sqlite", null, 1);
        this.context = context;
        try {
            this.initialiseDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * No tables are created here; the schema arrives with the asset copy, and the favourite tables
     * can be added through createFavouriteTables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Left empty, so the helper never changes the schema of an existing file for a version
     * difference.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Picks the files that copyFavouritesFromOldDatabases reads and then deletes: names ending in
     * .sqlite, minus any name that contains the current file name. Journal or sidecar files such
     * as one ending in -journal are not matched because the suffix test fails.
     */
    private static boolean isCopyableDatabase(File folder, String filename) {
        return filename.endsWith(".sqlite") && !filename.contains("tramtracker_nov_2025.sqlite");
    }

    /**
     * Opens the current file read-write into the shared field. It throws SQLiteException if the
     * file cannot be opened, which every public caller catches before touching the connection.
     */
    private void openDatabase() {
        database = SQLiteDatabase.openDatabase(context.getDatabasePath("tramtracker_nov_2025.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Reports whether the current file exists and opens as a database, by opening it read-only and
     * closing it straight away. An open failure is logged and counts as not installed, which is
     * what sends initialiseDatabase into the first-run copy.
     */
    private boolean isDatabaseInstalled() {
        SQLiteDatabase checkDB = null;

        try {
            checkDB = SQLiteDatabase.openDatabase(context.getDatabasePath("tramtracker_nov_2025.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            Log.d(TAG, e.getMessage());
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return (checkDB != null) ? true : false;
    }

    /**
     * Copies the database from the local assets-folder to the just create empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     */
    private void copyDatabaseFromAssets() {
        try {
            // Writing to this path overwrites the empty file that initialiseDatabase had the
            // helper create, so the copied asset becomes the database.
            FileOutputStream myOutput = new FileOutputStream(context.getDatabasePath("tramtracker_nov_2025.sqlite").getPath());
            InputStream myInput = context.getAssets().open("tramtracker_nov_2025.sqlite");

            // Transfer bytes from the inputfile to the outputfile
            int sizeOfBytesToRead;
            try {
                // available() gives the byte count the stream reports as readable without
                // blocking; a read failure here falls back to 0 and only affects the buffer size.
                sizeOfBytesToRead = myInput.available();
            } catch (IOException exception) {
                Toast.makeText(this.context, "Error Reading File", Toast.LENGTH_SHORT).show();
                sizeOfBytesToRead = 0;
            }
            // The buffer is at least 1024 bytes and grows to the reported size: a report of 0
            // gives 1024 bytes and many reads, a report of 3,000,000 gives one 3,000,000-byte
            // buffer that can take the asset in few reads.
            byte[] buffer = new byte[Math.max(sizeOfBytesToRead, 1024)];

            int length;
            // Copies until read returns -1 at end of stream; each pass writes only the bytes
            // actually read, so a short final chunk does not carry stale buffer bytes.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myInput.close();
            myOutput.close();
        } catch (IOException exception) {
            Toast.makeText(this.context, "IO Error Reading/writing File", Toast.LENGTH_SHORT).show();
            // Deleting the partly written file makes the later isDatabaseInstalled check return
            // false, which stops the favourite migration and lets the next construction try the
            // whole copy again.
            SQLiteDatabase.deleteDatabase(context.getDatabasePath("tramtracker_nov_2025.sqlite"));
        }
    }

    /**
     * Moves the three favourite tables from each older database file into the freshly copied one.
     * Each table is copied in its own transaction, so a failure in one table discards only that
     * table's rows while the others stay. The old file is deleted whether its tables copied or
     * not.
     */
    private void copyFavouritesFromOldDatabases() {
        Log.d(TAG, "-- I am called to copy fav");
        File folder = context.getDatabasePath("tramtracker_nov_2025.sqlite").getParentFile();
        // The folder is the parent of the current database path, the app's databases directory;
        // the filter keeps only older .sqlite files, never the one just copied.
        File[] listOfOldDatabases = folder.listFiles((dir, name) -> isCopyableDatabase(dir, name));

        for (File oldDB : listOfOldDatabases) {
            SQLiteDatabase oldDatabase = SQLiteDatabase.openDatabase(oldDB.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            SQLiteDatabase currentDatabase = SQLiteDatabase.openDatabase(context.getDatabasePath("tramtracker_nov_2025.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);

            try {
                // A null column list reads every column in table order, and the same column names
                // are used as keys for the insert, so the old and new tables must share column
                // names.
                Cursor c = oldDatabase.query("favouritegroup", null, null, null, null, null, null);
                currentDatabase.beginTransaction();
                try {
                    String columnNames[] = c.getColumnNames();
                    ContentValues values = new ContentValues();
                    while (c.moveToNext()) {
                        values.clear();
                        for (int i = 0; i < columnNames.length; i++) {
                            // Values are carried as strings; the receiving columns' affinity
                            // decides how SQLite stores them.
                            values.put(columnNames[i], c.getString(i));
                        }
                        // The platform insert returns -1 instead of throwing when a row fails, for
                        // example on a duplicate key, so a clashing row is skipped while the rest
                        // of the table still commits.
                        currentDatabase.insert("favouritegroup", null, values);
                    }
                    currentDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                } finally {
                    // endTransaction commits only when setTransactionSuccessful ran; after an
                    // exception it rolls back every row of this table.
                    currentDatabase.endTransaction();
                    c.close();
                }

                c = oldDatabase.query("favouritesandfavgroups", null, null, null, null, null, null);
                currentDatabase.beginTransaction();
                try {
                    String columnNames[] = c.getColumnNames();
                    ContentValues values = new ContentValues();
                    while (c.moveToNext()) {
                        values.clear();
                        for (int i = 0; i < columnNames.length; i++) {
                            // With the column layout createFavouriteTables declares (GroupName,
                            // FavouriteName, DisplayOrder, StopNo), index 3 is StopNo, which is
                            // copied as an integer while the other columns go over as text.
                            if (i == 3) {
                                values.put(columnNames[i], c.getInt(i));
                            } else {
                                values.put(columnNames[i], c.getString(i));
                            }
                        }
                        currentDatabase.insert("favouritesandfavgroups", null, values);
                    }
                    currentDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                } finally {
                    currentDatabase.endTransaction();
                    c.close();
                }

                c = oldDatabase.query("favouritestoproutes", null, null, null, null, null, null);
                currentDatabase.beginTransaction();
                try {
                    String columnNames[] = c.getColumnNames();
                    ContentValues values = new ContentValues();
                    while (c.moveToNext()) {
                        values.clear();
                        for (int i = 0; i < columnNames.length; i++) {
                            values.put(columnNames[i], c.getString(i));
                        }
                        currentDatabase.insert("favouritestoproutes", null, values);
                    }
                    currentDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                } finally {
                    currentDatabase.endTransaction();
                    c.close();
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
            // Runs after all three tables, also when the outer catch logged an error, so each old
            // file is migrated at most once.
            SQLiteDatabase.deleteDatabase(oldDB);
        }
    }

    /**
     * Runs only when no usable database file exists. The order matters: the helper first creates
     * an empty file and its directory, the copy then overwrites that file, and favourites are
     * migrated only into a file that now opens.
     */
    private void initialiseDatabase() throws IOException {
        boolean dbExist = isDatabaseInstalled();
        if (!dbExist) {
            // getReadableDatabase makes the helper create the databases directory and an empty
            // file at the target path, so the FileOutputStream in the copy has somewhere to write.
            this.getReadableDatabase();
            // Releases the helper's connection before the raw byte copy replaces the file under
            // it.
            this.close();

            copyDatabaseFromAssets();
            // Only when the copy left an openable database; a failed copy deleted the file.
            if (isDatabaseInstalled())
                copyFavouritesFromOldDatabases();
            this.close();
        }
    }

    /**
     * Replaces one route and its stop list from JSON in a single transaction. The old routes and
     * routesandstops rows for the route number are deleted, the route row is inserted, then each
     * stop adds a route-stop row, an optional turn row and a stop row if none exists. Each stop
     * number is also appended to the caller's routeStopNumbers list. Returns false after a
     * rollback on a JSON or SQLite error.
     */
    public boolean saveRoute(JSONObject route, JSONObject routeDestinations, JSONArray routeStops, ArrayList routeStopNumbers) {
        // Opens the shared connection on first use; the second check reopens it after close() or a
        // group method closed it. An open failure returns false before any write.
        if (database == null) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (!database.isOpen()) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        try {
            String routeNo = route.getString("ID");
            SQLiteStatement routeStatement = database.compileStatement("INSERT INTO routes (RouteNo, Description, UpDestination, DownDestination, HeadboardRouteNo, Colour, IsMainRoute) VALUES (?,?,?,?,?,?,?)");
            database.beginTransaction();
            // Deleting before inserting lets the plain INSERT into routes succeed for a route that
            // already exists, and removes stops that are no longer on the route.
            SQLiteStatement deleteRoutesStatement = database.compileStatement("DELETE FROM routes WHERE RouteNo = ?");
            SQLiteStatement deleteRoutesStopsStatement = database.compileStatement("DELETE FROM routesandstops WHERE RouteNo = ?");
            deleteRoutesStatement.bindString(1, routeNo);
            deleteRoutesStatement.execute();
            deleteRoutesStatement.clearBindings();
            deleteRoutesStopsStatement.bindString(1, routeNo);
            deleteRoutesStopsStatement.execute();
            deleteRoutesStopsStatement.clearBindings();

            routeStatement.bindString(1, routeNo);
            String upDestination = routeDestinations.getString("UpDestination");
            // org.json's getString turns a JSON null into the text null, so both spellings of that
            // word collapse to an empty destination here.
            if (upDestination.equalsIgnoreCase("null")) {
                upDestination = "";
            }
            String downDestination = routeDestinations.getString("DownDestination");
            if (downDestination.equalsIgnoreCase("null")) {
                downDestination = "";
            }
            // Description is the up destination alone, or both joined by a spaced dash: up
            // Melbourne Uni with down empty gives Melbourne Uni, up A with down B gives A - B. The
            // value executed for the Description column is this description string.
            String description = upDestination;
            if (!downDestination.equals("")) {
                description = upDestination + " - " + downDestination;
                routeStatement.bindString(2, upDestination + "-" + downDestination);
            }
            routeStatement.bindString(2, description);

            routeStatement.bindString(3, upDestination);
            routeStatement.bindString(4, downDestination);
            routeStatement.bindString(5, route.getString("HeadboardRouteNo"));
            routeStatement.bindString(6, route.getString("Colour"));
            routeStatement.bindLong(7, (route.getBoolean("IsMainRoute") == true) ? 1 : 0);
            routeStatement.execute();
            routeStatement.clearBindings();

            // OR IGNORE keeps an existing row when a stop would clash with a unique key, so a
            // repeated stop in the JSON does not abort the whole route.
            SQLiteStatement stopStatement = database.compileStatement("INSERT OR IGNORE INTO routesandstops (RouteNo, StopNo, StopSequence, IsUpDestination) VALUES (?,?,?,?)");
            SQLiteStatement turnStatement = database.compileStatement("INSERT OR IGNORE INTO turns (RouteNo, StopNo, StopSequence, TurnType, TurnMessage) VALUES (?,?,?,?,?)");
            SQLiteStatement stopSuburbStatement = database.compileStatement("INSERT OR IGNORE\tINTO stops (StopNo, StopSuburbName) VALUES (?,?)");

            for (int i = 0; i < routeStops.length(); i++) {
                JSONObject routeStop = routeStops.getJSONObject(i);

                int stopNumber = routeStop.getInt("StopNo");
                // Appended before the row is written; numbers added before a later error stay in
                // the caller's list even though their rows roll back.
                routeStopNumbers.add(stopNumber);


                stopStatement.bindString(1, routeNo);

                stopStatement.bindLong(2, stopNumber);
                stopStatement.bindLong(3, routeStop.getInt("StopSequence"));
                stopStatement.bindLong(4, routeStop.getBoolean("UpStop") ? 1 : 0);

                stopStatement.execute();
                stopStatement.clearBindings();

                // A turn row is written when either field is non-null; the other field then binds
                // as the text null through getString.
                if (routeStop.get("TurnType") != JSONObject.NULL || routeStop.get("TurnMessage") != JSONObject.NULL) {
                    turnStatement.bindString(1, routeNo);
                    turnStatement.bindLong(2, stopNumber);
                    turnStatement.bindLong(3, routeStop.getInt("StopSequence"));
                    turnStatement.bindString(4, routeStop.getString("TurnType"));
                    turnStatement.bindString(5, routeStop.getString("TurnMessage"));
                    turnStatement.execute();
                    turnStatement.clearBindings();
                }

                // OR IGNORE only adds a minimal stop row (number and suburb) for a stop not yet in
                // the stops table; an existing stop keeps all its columns, suburb included.
                stopSuburbStatement.bindLong(1, stopNumber);
                stopSuburbStatement.bindString(2, routeStop.getString("SuburbName"));
                stopSuburbStatement.execute();
                stopSuburbStatement.clearBindings();
            }

            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (JSONException e) {
            e.printStackTrace();
            database.endTransaction();
            return false;
        } catch (SQLiteException e) {
            e.printStackTrace();
            database.endTransaction();
            return false;
        }
        return true;
    }

    /**
     * Links each given ticket outlet to the nearest one or two stops within 500 metres. It loads
     * every stop once, then for each outlet id reads the outlet's coordinates, scans all stops and
     * keeps two candidate slots, and writes one stopsandnearbyoutlets row per filled slot.
     * Everything runs in one transaction that ends on any exception, closing both cursors.
     */
    public boolean updateStopOutletLinks(ArrayList outletIds) {
        if (database == null) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (!database.isOpen()) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        Cursor stops = null;
        Cursor outlet = null;
        try {
            database.beginTransaction();

            // OR REPLACE overwrites an existing link that clashes on a key, so rerunning for the
            // same outlet refreshes distances instead of failing.
            SQLiteStatement outletStopsStatement = database.compileStatement("INSERT OR REPLACE INTO stopsandnearbyoutlets (StopNo, TicketOutletId, Distance) VALUES (?,?,?)");
            // Two reusable Location objects only carry coordinates for distanceTo, which returns
            // metres along the earth's surface.
            Location stopLocation = new Location("");
            Location outletLocation = new Location("");

            // One cursor over every stop is reused for all outlets; moveToFirst rewinds it for
            // each outlet.
            stops = database.query("stops", new String[]{"StopNo", "StopLatitude", "StopLongitude"}, null, null, null, null, null, null);

            if (outletIds != null && outletIds.size() > 0) {
                for (int i = 0; i < outletIds.size(); i++) {
                    // The id is joined into the selection text, so list elements must print as
                    // plain numbers; the later (Integer) cast also needs them to be Integer, and a
                    // ClassCastException ends the run through the catch.
                    outlet = database.query("ticketoutlets", new String[]{"Latitude", "Longitude"}, "TicketOutletId = " + outletIds.get(i), null, null, null, null, null);

                    if (outlet.moveToFirst()) {

                        outletLocation.setLatitude(outlet.getDouble(0));
                        outletLocation.setLongitude(outlet.getDouble(1));

                        // Initialise variables for closest stops
                        int firstStop = 0;
                        int firstDist = 0;
                        int secondStop = 0;
                        int secondDist = 0;

                        if (stops.moveToFirst()) {

                            do {
                                int stopNo = stops.getInt(stops.getColumnIndex("StopNo"));
                                stopLocation.setLatitude(stops.getFloat(stops.getColumnIndex("StopLatitude")));
                                stopLocation.setLongitude(stops.getFloat(stops.getColumnIndex("StopLongitude")));

                                // Only stops closer than 500 metres compete for the two slots.
                                if (outletLocation.distanceTo(stopLocation) < 500) {

                                    // The first two stops in range fill the slots in scan order;
                                    // after that a stop at or below firstDist takes the first slot
                                    // outright, else one at or below secondDist takes the second.
                                    // Stops at 300, 200, 100 and 250 metres end as first 100,
                                    // second 200: 100 beats 300, and 250 beats neither.
                                    if (firstStop == 0) {
                                        firstStop = stopNo;
                                        firstDist = (int) outletLocation.distanceTo(stopLocation);

                                    } else if (secondStop == 0) {
                                        secondStop = stopNo;
                                        secondDist = (int) outletLocation.distanceTo(stopLocation);

                                    } else if (outletLocation.distanceTo(stopLocation) <= firstDist) {
                                        // New closest stop replaces the current closest one
                                        firstStop = stopNo;
                                        firstDist = (int) outletLocation.distanceTo(stopLocation);
                                    } else if (outletLocation.distanceTo(stopLocation) <= secondDist) {
                                        // New second closest stop
                                        secondStop = stopNo;
                                        secondDist = (int) outletLocation.distanceTo(stopLocation);
                                    }


                                }
                            } while (stops.moveToNext());
                        }

                        // Save the closest stops for the current outlet
                        if (firstStop > 0 || secondStop > 0) {
                            // One row per filled slot, each carrying its outlet id and truncated
                            // distance.
                            if (firstStop > 0 && firstDist < 500) {
                                outletStopsStatement.bindLong(1, firstStop);
                                outletStopsStatement.bindLong(2, (Integer) outletIds.get(i));
                                outletStopsStatement.bindLong(3, firstDist);
                                outletStopsStatement.execute();
                                outletStopsStatement.clearBindings();

                            }
                            // The second row is skipped when both slots hold the same stop number,
                            // so a stop is never linked twice for one outlet here.
                            if (secondStop > 0 && secondStop != firstStop && secondDist < 500) {
                                outletStopsStatement.bindLong(1, secondStop);
                                outletStopsStatement.bindLong(2, (Integer) outletIds.get(i));
                                outletStopsStatement.bindLong(3, secondDist);
                                outletStopsStatement.execute();
                                outletStopsStatement.clearBindings();
                            }

                        }

                    }
                    outlet.close();
                }
            }
            stops.close();

            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            if (outlet != null && !outlet.isClosed()) {
                outlet.close();
            }
            if (stops != null && !stops.isClosed()) {
                stops.close();
            }
            if (database.inTransaction()) {
                database.endTransaction();
            }
        }

        return false;
    }

    /**
     * Removes each listed point of interest by its id field from pois and poistops in one
     * transaction. An empty array commits nothing and returns true; any error rolls back the whole
     * batch and returns false.
     */
    public boolean deletePois(JSONArray deletedPOIs) {
        if (database == null) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (!database.isOpen()) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        // Started before the try so every catch can end it; a catch that ends it without
        // setTransactionSuccessful undoes deletions already made for earlier entries.
        database.beginTransaction();

        try {
            for (int i = 0; i < deletedPOIs.length(); i++) {
                JSONObject poi = deletedPOIs.getJSONObject(i);

                // Both statements are compiled for every element; each is bound, run, then
                // cleared.
                SQLiteStatement poisDeleteStatement = database.compileStatement("DELETE FROM pois WHERE POIId=?");
                SQLiteStatement poiStopsDeleteStatement = database.compileStatement("DELETE FROM poistops WHERE POIId=?");

                poisDeleteStatement.bindLong(1, poi.getInt("id"));
                poisDeleteStatement.execute();
                poisDeleteStatement.clearBindings();

                poiStopsDeleteStatement.bindLong(1, poi.getInt("id"));
                poiStopsDeleteStatement.execute();
                poiStopsDeleteStatement.clearBindings();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            database.endTransaction();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            database.endTransaction();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            database.endTransaction();
            return false;
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        return true;
    }

    /**
     * Deletes a single route, keyed by the ID field read as text, from routes and routesandstops
     * together in one transaction, returning true only after the commit.
     */
    public boolean deleteRoute(JSONObject routeToDelete) {
        if (database == null) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (!database.isOpen()) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        boolean success = false;
        try {
            SQLiteStatement deleteRouteStatement = database.compileStatement("DELETE FROM routes WHERE RouteNo = ?");
            SQLiteStatement deleteRouteStopsStatement = database.compileStatement("DELETE FROM routesandstops WHERE RouteNo = ?");
            // Statements are compiled before the transaction starts; a compile error is an
            // SQLException and reaches the catch, which then ends a transaction that was never
            // begun.
            database.beginTransaction();

            deleteRouteStatement.bindString(1, routeToDelete.getString("ID"));
            deleteRouteStatement.execute();
            deleteRouteStatement.clearBindings();

            deleteRouteStopsStatement.bindString(1, routeToDelete.getString("ID"));
            deleteRouteStopsStatement.execute();
            deleteRouteStopsStatement.clearBindings();


            database.setTransactionSuccessful();
            database.endTransaction();
            success = true;
        } catch (JSONException e) {
            e.printStackTrace();
            database.endTransaction();
            success = false;
        } catch (SQLException e) {
            e.printStackTrace();
            database.endTransaction();
            success = false;
        }
        return success;
    }

    /**
     * Batch form of deleteRoute for sync results: each element's routeNo is read as an int and
     * bound as a number, and the whole batch commits or rolls back together.
     */
    public boolean deleteRoutes(JSONArray deletedRoutes) {
        if (database == null) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (!database.isOpen()) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        database.beginTransaction();

        try {
            for (int i = 0; i < deletedRoutes.length(); i++) {
                JSONObject route = deletedRoutes.getJSONObject(i);

                SQLiteStatement routesDeleteStatement = database.compileStatement("DELETE FROM routes WHERE RouteNo = ?");
                SQLiteStatement routesAndStopsDeleteStatement = database.compileStatement("DELETE FROM routesandstops WHERE RouteNo = ?");

                routesDeleteStatement.bindLong(1, route.getInt("routeNo"));
                routesDeleteStatement.execute();
                routesDeleteStatement.clearBindings();

                routesAndStopsDeleteStatement.bindLong(1, route.getInt("routeNo"));
                routesAndStopsDeleteStatement.execute();
                routesAndStopsDeleteStatement.clearBindings();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            database.endTransaction();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            database.endTransaction();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            database.endTransaction();
            return false;
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        return true;
    }

    /**
     * Removes each stop by its trackerId from six tables in one transaction: the stop, its
     * connections, its route memberships, any favourite on it, that favourite's route links and
     * its outlet links. Favourites on a deleted stop disappear with it.
     */
    public boolean deleteStops(JSONArray deletedStops) {
        if (database == null) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (!database.isOpen()) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        database.beginTransaction();

        try {
            for (int i = 0; i < deletedStops.length(); i++) {
                JSONObject stop = deletedStops.getJSONObject(i);

                SQLiteStatement stopsDeleteStatement = database.compileStatement("DELETE FROM stops WHERE StopNo = ?");
                SQLiteStatement connectionsDeleteStatement = database.compileStatement("DELETE FROM connections WHERE StopNo = ?");
                SQLiteStatement routeAndStopDeleteStatement = database.compileStatement("DELETE FROM routesandstops WHERE StopNo = ?");
                SQLiteStatement favouritesDeleteStatement = database.compileStatement("DELETE FROM favouritesandfavgroups WHERE StopNo = ?");
                SQLiteStatement favouritesAndStopsDeleteStatement = database.compileStatement("DELETE FROM favouritestoproutes WHERE StopNo = ?");
                SQLiteStatement stopsAndOutletsDeleteStatement = database.compileStatement("DELETE FROM stopsandnearbyoutlets WHERE StopNo = ?");

                stopsDeleteStatement.bindLong(1, stop.getInt("trackerId"));
                stopsDeleteStatement.execute();
                stopsDeleteStatement.clearBindings();

                connectionsDeleteStatement.bindLong(1, stop.getInt("trackerId"));
                connectionsDeleteStatement.execute();
                connectionsDeleteStatement.clearBindings();

                routeAndStopDeleteStatement.bindLong(1, stop.getInt("trackerId"));
                routeAndStopDeleteStatement.execute();
                routeAndStopDeleteStatement.clearBindings();

                favouritesDeleteStatement.bindLong(1, stop.getInt("trackerId"));
                favouritesDeleteStatement.execute();
                favouritesDeleteStatement.clearBindings();

                favouritesAndStopsDeleteStatement.bindLong(1, stop.getInt("trackerId"));
                favouritesAndStopsDeleteStatement.execute();
                favouritesAndStopsDeleteStatement.clearBindings();

                stopsAndOutletsDeleteStatement.bindLong(1, stop.getInt("trackerId"));
                stopsAndOutletsDeleteStatement.execute();
                stopsAndOutletsDeleteStatement.clearBindings();
            }
        } catch (SQLiteException e) {
            database.endTransaction();
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            database.endTransaction();
            e.printStackTrace();
            return false;
        }

        database.setTransactionSuccessful();
        database.endTransaction();
        return true;
    }

    /**
     * Removes each outlet by its id field from ticketoutlets and from stopsandnearbyoutlets, so no
     * link row is left pointing at a deleted outlet. One transaction covers the whole array.
     */
    public boolean deleteTicketOutlets(JSONArray deletedOutlets) {
        if (database == null) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (!database.isOpen()) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        database.beginTransaction();
        try {
            for (int i = 0; i < deletedOutlets.length(); i++) {
                JSONObject outlet = deletedOutlets.getJSONObject(i);

                SQLiteStatement ticketOutletsDeleteStatement = database.compileStatement("DELETE FROM ticketoutlets WHERE TicketOutletId=?");
                SQLiteStatement stopsAndNearbyOutletsDeleteStatement = database.compileStatement("DELETE FROM stopsandnearbyoutlets WHERE TicketOutletId=?");

                ticketOutletsDeleteStatement.bindLong(1, outlet.getInt("id"));
                ticketOutletsDeleteStatement.execute();
                ticketOutletsDeleteStatement.clearBindings();

                stopsAndNearbyOutletsDeleteStatement.bindLong(1, outlet.getInt("id"));
                stopsAndNearbyOutletsDeleteStatement.execute();
                stopsAndNearbyOutletsDeleteStatement.clearBindings();
            }
        } catch (SQLException e) {
            database.endTransaction();
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            database.endTransaction();
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            database.endTransaction();
            e.printStackTrace();
            return false;
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        return true;
    }

    /**
     * Rewrites the favourite stored for the favourite's stop: group, name and display order are
     * updated in place, then its route links are deleted and reinserted from the favourite's route
     * list. No transaction wraps the steps, so each write commits as it runs.
     */
    public boolean updateFavourite(FavouritesGroup favouritesGroup, Favourite favourite) {
        if (database == null) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (!database.isOpen()) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        boolean success = false;
        if (database.isOpen() && favourite != null) {
            try {
                // A null group means the default group from Constants, the same fallback
                // insertFavourite and deleteFavourite use.
                if (favouritesGroup == null) {
                    favouritesGroup = new FavouritesGroup();
                    favouritesGroup.setName(Constants.kDefaultGroupName);
                }

                ContentValues values = new ContentValues();

                values.put("GroupName", favouritesGroup.getName());
                values.put("FavouriteName", favourite.getName());
                values.put("DisplayOrder", favourite.getOrder());

                // Favourites are keyed by stop number alone, so this condition selects at most one
                // favourite row under the createFavouriteTables schema.
                String wherePart = "StopNo" + "=" + favourite.getStop().getTrackerID();

                int result = database.update("favouritesandfavgroups", values, wherePart, null);

                // Clearing all links first means routes dropped from the list are removed, not
                // just new ones added.
                database.delete("favouritestoproutes", wherePart, null);

                if (favourite.getAlRoutes() != null) {
                    for (String routeNumber : favourite.getAlRoutes()) {
                        ContentValues insertRouteValues = new ContentValues();
                        insertRouteValues.put("StopNo", favourite.getStop().getTrackerID());
                        insertRouteValues.put("RouteNo", routeNumber);

                        result = (int) database.insert("favouritestoproutes", "StopNo", insertRouteValues);
                    }
                }

                // result holds the last operation's outcome: with routes 86 and 96 it is the rowid
                // from inserting 96, or -1 if that insert failed; with a null or empty route list
                // it is the number of favourite rows updated, so a stop with no saved favourite
                // gives 0 and false.
                if (result > 0) {
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return success;
    }

    /**
     * Renames a favourite group and sets its display order, then moves its favourites to the new
     * name when the name changed. A constraint error, such as renaming onto a name that already
     * exists under the createFavouriteTables schema, is rethrown to the caller; other SQLite
     * errors are swallowed.
     */
    public boolean renameFavouriteGroup(FavouritesGroup oldFavouritesGroup, FavouritesGroup favouritesGroup) {
        if (database == null) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (!database.isOpen()) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        boolean success = false;
        if (oldFavouritesGroup != null && favouritesGroup != null && oldFavouritesGroup.getName() != null && favouritesGroup.getName() != null) {
            try {
                ContentValues favouriteGroupValues = new ContentValues();
                int result = 0;

                favouriteGroupValues.put("Name", favouritesGroup.getName());
                favouriteGroupValues.put("DisplayOrder", favouritesGroup.getOrder());
                // Matches the group by its old name; with the same name this call only changes the
                // display order.
                result = database.update("favouritegroup", favouriteGroupValues, "Name=?", new String[]{oldFavouritesGroup.getName()});

                if (result != -1) {
                    // Once the group row is renamed, an SQLite error while moving its favourites still counts as success
                    success = true;

                    // Skipped when the name is unchanged, so result then stays the group update's
                    // row count.
                    if (oldFavouritesGroup.getName().equals(favouritesGroup.getName()) == false) {
                        ContentValues favouriteValues = new ContentValues();

                        favouriteValues.put("GroupName", favouritesGroup.getName());

                        result = database.update("favouritesandfavgroups", favouriteValues, "GroupName=?", new String[]{oldFavouritesGroup.getName()});
                    }

                    if (result == -1) {
                        success = false;
                    }
                }

            } catch (SQLiteException e) {
                if (e instanceof SQLiteConstraintException) {
                    throw (SQLiteConstraintException) e;
                }
            }
        }
        // Closes the shared connection on every path that returns normally; the next method call
        // reopens it through its open check.
        database.close();


        return success;
    }

    /**
     * Adds a favourite row for the favourite's stop plus one favouritestoproutes row per route.
     * The result reflects only the favourite row: a second favourite for the same stop clashes
     * with the StopNo key, insert returns -1 and the method returns false.
     */
    public boolean insertFavourite(FavouritesGroup favouritesGroup, Favourite favourite) {
        if (database == null) {
            try {

                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (!database.isOpen()) {
            try {

                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        boolean success = false;
        if (database.isOpen() && favourite != null) {

            try {
                if (favouritesGroup == null) {
                    favouritesGroup = new FavouritesGroup();
                    favouritesGroup.setName(Constants.kDefaultGroupName);
                }

                // An unnamed favourite takes its stop's name, and this changes the passed-in
                // object as well as the stored row.
                if (favourite.getName() == null) {
                    favourite.setName(favourite.getStop().getStopName());
                }

                ContentValues values = new ContentValues();

                values.put("GroupName", favouritesGroup.getName());
                values.put("FavouriteName", favourite.getName());
                values.put("DisplayOrder", favourite.getOrder());
                values.put("StopNo", favourite.getStop().getTrackerID());

                long result = database.insert("favouritesandfavgroups", "FavouriteName", values);

                if (result != -1) {
                    success = true;
                }

                // Route-link inserts do not affect the returned value; a duplicate stop and route
                // pair makes that insert return -1 and it is skipped.
                if (favourite.getAlRoutes() != null) {
                    for (String routeNumber : favourite.getAlRoutes()) {
                        ContentValues insertRouteValues = new ContentValues();
                        insertRouteValues.put("StopNo", favourite.getStop().getTrackerID());
                        insertRouteValues.put("RouteNo", routeNumber);

                        result = database.insert("favouritestoproutes", "StopNo", insertRouteValues);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return success;

    }

    /**
     * Deletes the favourite for the favourite's stop and then its route links. Success means a
     * favourite row was removed; any exception, such as a null favourite, is caught and gives
     * false.
     */
    public boolean deleteFavourite(FavouritesGroup favouritesGroup, Favourite favourite) {
        if (database == null) {
            try {

                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (!database.isOpen()) {
            try {

                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        boolean success = false;
        if (database.isOpen()) {

            try {
                if (favouritesGroup == null) {
                    favouritesGroup = new FavouritesGroup();
                    favouritesGroup.setName(Constants.kDefaultGroupName);
                }

                if (favourite.getName() == null) {
                    favourite.setName(favourite.getStop().getStopName());
                }

                String wherePart = "StopNo" + "=" + favourite.getStop().getTrackerID();

                // Selected by stop number only, so the group argument does not narrow which row is
                // deleted.
                int result = database.delete("favouritesandfavgroups", wherePart, null);

                if (result > 0) {
                    success = true;
                }

                // Runs whether or not a favourite row existed, so stale route links for the stop
                // are also cleared.
                database.delete("favouritestoproutes", wherePart, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Inserts a group row with its name and display order and closes the shared connection
     * afterwards. A group with a null name writes nothing and returns false.
     */
    public boolean insertFavouriteGroup(FavouritesGroup favouritesGroup) {
        if (database == null) {
            try {

                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (!database.isOpen()) {
            try {

                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        boolean success = false;
        if (database.isOpen() && favouritesGroup.getName() != null) {


            try {
                ContentValues values = new ContentValues();

                values.put("Name", favouritesGroup.getName());
                values.put("DisplayOrder", favouritesGroup.getOrder());

                // A failed insert, including a duplicate name, makes the platform insert return
                // -1, which the short cast keeps as -1 and reports as false.
                short result = (short) database.insert("favouritegroup", null, values);

                if (result != -1) {
                    success = true;
                }

            } catch (SQLiteException e) {
                if (e instanceof SQLiteConstraintException) {
                    throw (SQLiteConstraintException) e;
                }
            }
        }
        database.close();
        return success;

    }

    /**
     * Deletes the group row, then its favourites by group name. That delete runs once, when the
     * group's list holds a named favourite, and nothing is deleted from the favourites
     * table when that list is null.
     */
    public boolean deleteFavouriteGroup(FavouritesGroup favouritesGroup) {
        if (database == null) {
            try {

                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (!database.isOpen()) {
            try {

                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        boolean success = false;
        if (favouritesGroup.getName() != null) {


            try {
                // The group row is matched by name, so a group with no favourites is removed by
                // this statement alone.
                int result = database.delete("favouritegroup", "Name=?", new String[]{favouritesGroup.getName()});
                if (result != -1 && favouritesGroup.getFavourites() != null) {
                    for (int i = 0; i < favouritesGroup.getFavourites().size(); i++) {
                        Favourite favourite = favouritesGroup.getFavourites().get(i);
                        if (favourite.getName() != null) {
                            result = database.delete("favouritesandfavgroups", "GroupName=?", new String[]{favouritesGroup.getName()});
                            break;
                        }
                    }
                }
                // Success follows the last delete that ran: group Home with three favourite rows
                // and a named favourite in its list gives 3 and true; a group whose list is null
                // gives the group row count, 1 if it existed; a missing group with a null list
                // gives 0 and false.
                if (result > 0) {
                    success = true;
                }

            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
        // Closes the shared connection even after a caught error; later calls reopen it.
        database.close();
        return success;
    }

    /**
     * Closes both connections: the shared one the public methods open directly and the one the
     * helper itself holds.
     */
    @Override
    public synchronized void close() {

        if (database != null) {
            database.close();
        }

        super.close();
    }

    /**
     * Upserts points of interest and their stop links from a JSON array with lowerCamel field
     * names, all in one transaction. OR REPLACE means a POI already stored under the same key is
     * overwritten, and any error rolls back the whole batch.
     */
    public boolean savePois(JSONArray allPOIs) {
        if (database == null) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (!database.isOpen()) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        database.beginTransaction();

        try {
            for (int i = 0; i < allPOIs.length(); i++) {
                JSONObject poi = allPOIs.getJSONObject(i);

                SQLiteStatement poisInsertStatement = database.compileStatement("INSERT OR REPLACE INTO pois (POIId, CategoryName, EmailAddress, HasDisabledAccess, HasEntryFee, HasToilets, Latitude, Longitude, MoreInfo, Name, OpeningHours, POIDescription, PhoneNumber, PostCode, StreetAddress, Suburb, WebAddress) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                SQLiteStatement poiStopsInsertStatement = database.compileStatement("INSERT OR REPLACE INTO poistops (POIId, StopNo) VALUES (?,?)");

                // Booleans are stored as 1 or 0 for the three flags; PostCode is always written as
                // 0 here.
                poisInsertStatement.bindDouble(1, poi.getInt("poiId"));
                poisInsertStatement.bindString(2, poi.getString("categoryName"));
                poisInsertStatement.bindString(3, poi.getString("emailAddress"));
                poisInsertStatement.bindLong(4, (poi.getBoolean("disabledAccess") == true) ? 1 : 0);
                poisInsertStatement.bindLong(5, (poi.getBoolean("hasEntryFee") == true) ? 1 : 0);
                poisInsertStatement.bindLong(6, (poi.getBoolean("hasToilets") == true) ? 1 : 0);
                poisInsertStatement.bindDouble(7, poi.getDouble("latitude"));
                poisInsertStatement.bindDouble(8, poi.getDouble("longitude"));
                poisInsertStatement.bindString(9, poi.getString("moreInfo"));
                poisInsertStatement.bindString(10, poi.getString("name"));
                poisInsertStatement.bindString(11, poi.getString("openingHours"));
                poisInsertStatement.bindString(12, poi.getString("poiDescription"));
                poisInsertStatement.bindString(13, poi.getString("phoneNumber"));
                poisInsertStatement.bindLong(14, 0);
                poisInsertStatement.bindString(15, poi.getString("streetAddress"));
                poisInsertStatement.bindString(16, poi.getString("suburb"));
                poisInsertStatement.bindString(17, poi.getString("webAddress"));
                poisInsertStatement.execute();
                poisInsertStatement.clearBindings();

                JSONArray stops = poi.getJSONArray("stops");
                System.out.println("-- updating or inseting: "+poi.getInt("poiId")+" and len:"+stops.length());
                // A POI's stop links are written only when its stops array is non-empty and its
                // first entry is not JSON null; existing poistops rows are not cleared first, so
                // links are added or replaced, never removed.
                if (stops.length() > 0 && stops.isNull(0) == false) {
                    for (int j = 0; j < stops.length(); j++) {
                        poiStopsInsertStatement.bindLong(1, poi.getInt("poiId"));
                        poiStopsInsertStatement.bindLong(2, stops.getJSONObject(j).getInt("stopNo"));
                        poiStopsInsertStatement.execute();
                        poiStopsInsertStatement.clearBindings();
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            database.endTransaction();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            database.endTransaction();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            database.endTransaction();
            return false;
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        return true;
    }

    /**
     * Applies per-POI sync responses: allPOIIds, responseObjects and stopsResponseObjects must
     * line up by index, so element i of each describes the same POI. Successful responses upsert
     * the POI and its stops, then every id in deletedPOIIds is removed, and all of it commits in
     * one transaction.
     */
    public boolean savePoisWithStops(ArrayList allPOIIds, ArrayList deletedPOIIds, ArrayList responseObjects, ArrayList stopsResponseObjects) {
        // A null response list is treated as nothing to do: true is returned without opening the
        // database.
        if (responseObjects == null) {
            return true;
        }
        if (database == null) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (!database.isOpen()) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        database.beginTransaction();

        for (int i = 0; i < responseObjects.size(); i++) {
            JSONObject responseObject = (JSONObject) responseObjects.get(i);
            Integer poiId = (Integer) allPOIIds.get(i);
            JSONObject stopsResponseObject = (JSONObject) stopsResponseObjects.get(i);

            try {
                // Responses flagged with an error or without a response are skipped, so that POI
                // keeps whatever is stored.
                if (responseObject.getBoolean("hasError") == false && responseObject.getBoolean("hasResponse")) {

                    // A response body that is not a JSON array is also skipped, while an empty
                    // array ends the whole run with a rollback and false.
                    if (responseObject.get("responseObject") instanceof JSONArray) {
                        JSONArray response = responseObject.getJSONArray("responseObject");
                        if (response != null && response.length() > 0) {
                            JSONObject poi = response.getJSONObject(0);

                            SQLiteStatement poisInsertStatement = database.compileStatement("INSERT OR REPLACE INTO pois (POIId, CategoryName, EmailAddress, HasDisabledAccess, HasEntryFee, HasToilets, Latitude, Longitude, MoreInfo, Name, OpeningHours, POIDescription, PhoneNumber, PostCode, StreetAddress, Suburb, WebAddress) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                            SQLiteStatement poiStopsInsertStatement = database.compileStatement("INSERT OR REPLACE INTO poistops (POIId, StopNo) VALUES (?,?)");

                            if (poi != JSONObject.NULL) {

                                // The stored id comes from allPOIIds at the same index, not from
                                // the response body.
                                poisInsertStatement.bindDouble(1, poiId);
                                poisInsertStatement.bindString(2, poi.getString("CategoryName"));
                                poisInsertStatement.bindString(3, poi.getString("EmailAddress"));
                                poisInsertStatement.bindLong(4, (poi.getBoolean("DisabledAccess") == true) ? 1 : 0);
                                poisInsertStatement.bindLong(5, (poi.getBoolean("HasEntryFee") == true) ? 1 : 0);
                                poisInsertStatement.bindLong(6, (poi.getBoolean("HasToilets") == true) ? 1 : 0);
                                poisInsertStatement.bindDouble(7, poi.getDouble("Latitude"));
                                poisInsertStatement.bindDouble(8, poi.getDouble("Longitude"));
                                poisInsertStatement.bindString(9, poi.getString("MoreInfo"));
                                poisInsertStatement.bindString(10, poi.getString("Name"));
                                poisInsertStatement.bindString(11, poi.getString("OpeningHours"));
                                poisInsertStatement.bindString(12, poi.getString("POIDescription"));
                                poisInsertStatement.bindString(13, poi.getString("PhoneNumber"));
                                // This path stores the real postcode from the Postcode field,
                                // unlike savePois.
                                poisInsertStatement.bindLong(14, poi.getInt("Postcode"));
                                poisInsertStatement.bindString(15, poi.getString("StreetAddress"));
                                poisInsertStatement.bindString(16, poi.getString("Suburb"));
                                poisInsertStatement.bindString(17, poi.getString("WebAddress"));
                                poisInsertStatement.execute();
                                poisInsertStatement.clearBindings();


                                // Add Stops
                                JSONArray stops = stopsResponseObject.getJSONArray("responseObject");
                                // Stops come from the matching entry of stopsResponseObjects,
                                // whose responseObject must be an array of objects with a StopNo
                                // field.
                                if (stops.length() > 0) {
                                    for (int j = 0; j < stops.length(); j++) {
                                        JSONObject stop = stops.getJSONObject(j);
                                        poiStopsInsertStatement.bindLong(1, poiId);
                                        poiStopsInsertStatement.bindLong(2, stop.getInt("StopNo"));
                                        poiStopsInsertStatement.execute();
                                        poiStopsInsertStatement.clearBindings();
                                    }
                                }

                            } else {
                                database.endTransaction();
                                return false;
                            }


                        } else {
                            database.endTransaction();
                            return false;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                database.endTransaction();
                return false;
            } catch (SQLiteException e) {
                e.printStackTrace();
                database.endTransaction();
                return false;
            }
        }

        // Deletions run after all upserts inside the same transaction, so an id that is both
        // updated and deleted ends up deleted.
        SQLiteStatement poisDeleteStatement = database.compileStatement("DELETE FROM pois WHERE POIId=?");
        SQLiteStatement poiStopsDeleteStatement = database.compileStatement("DELETE FROM poistops WHERE POIId=?");

        for (int i = 0; i < deletedPOIIds.size(); i++) {
            Integer poiId = (Integer) deletedPOIIds.get(i);

            poisDeleteStatement.bindLong(1, poiId);
            poisDeleteStatement.execute();
            poisDeleteStatement.clearBindings();

            poiStopsDeleteStatement.bindLong(1, poiId);
            poiStopsDeleteStatement.execute();
            poiStopsDeleteStatement.clearBindings();
        }

        database.setTransactionSuccessful();
        database.endTransaction();
        return true;
    }

    /**
     * Replaces each route in the array with its up and down stop lists and turn messages, using
     * lowerCamel field names, in one transaction. Each route's old rows are deleted first so the
     * plain INSERT into routes cannot clash and dropped stops disappear. Any error rolls back
     * every route in the batch.
     */
    public boolean saveRoutes(JSONArray routes) {
        if (database == null) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (!database.isOpen()) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        database.beginTransaction();
        try {
            for (int i = 0; i < routes.length(); i++) {
                JSONObject route = routes.getJSONObject(i);

                SQLiteStatement routesInsertStatement = database.compileStatement("INSERT INTO routes (RouteNo, Description, UpDestination, DownDestination, HeadboardRouteNo, Colour, IsMainRoute) VALUES (?,?,?,?,?,?,?)");
                SQLiteStatement routesDeleteStatement = database.compileStatement("DELETE FROM routes WHERE RouteNo = ?");
                SQLiteStatement routesAndStopsDeleteStatement = database.compileStatement("DELETE FROM routesandstops WHERE RouteNo = ?");

                routesDeleteStatement.bindLong(1, route.getInt("routeNo"));
                routesDeleteStatement.execute();
                routesDeleteStatement.clearBindings();
                routesAndStopsDeleteStatement.bindLong(1, route.getInt("routeNo"));
                routesAndStopsDeleteStatement.execute();
                routesAndStopsDeleteStatement.clearBindings();

                // Add Route
                routesInsertStatement.bindLong(1, route.getInt("routeNo"));
                // A JSON null destination arrives as the text null and is stored as an empty
                // string, as in saveRoute.
                String upDestination = route.getString("upDestination");
                if (upDestination.equalsIgnoreCase("null")) {
                    upDestination = "";
                }
                String downDestination = route.getString("downDestination");
                if (downDestination.equalsIgnoreCase("null")) {
                    downDestination = "";
                }
                // Same derivation as saveRoute: up Docklands with down Box Hill gives Docklands -
                // Box Hill; an empty down gives the up destination alone.
                String description = upDestination;
                if (!downDestination.equals("")) {
                    description = upDestination + " - " + downDestination;
                    routesInsertStatement.bindString(2, upDestination + "-" + downDestination);
                }
                routesInsertStatement.bindString(2, description);

                routesInsertStatement.bindString(3, upDestination);
                routesInsertStatement.bindString(4, downDestination);
                routesInsertStatement.bindString(5, route.getString("headboardNo"));
                routesInsertStatement.bindString(6, route.getString("colour"));
                routesInsertStatement.bindLong(7, (route.getBoolean("isMainRoute") == true) ? 1 : 0);
                routesInsertStatement.execute();
                routesInsertStatement.clearBindings();

                // After adding route, add the stops (up and down)
                SQLiteStatement routesAndStopsInsertStatement = database.compileStatement("INSERT OR REPLACE INTO routesandstops (RouteNo, StopNo, StopSequence, IsUpDestination) VALUES (?,?,?,?)");
                SQLiteStatement turnsInsertStatement = database.compileStatement("INSERT OR REPLACE INTO turns (RouteNo, StopNo, StopSequence, TurnType, TurnMessage) VALUES (?,?,?,?,?)");

                // Both arrays are required; a route without either key throws JSONException and
                // rolls back the batch.
                JSONArray upstops = route.getJSONArray("upStops");
                JSONArray downstops = route.getJSONArray("downStops");

                for (int j = 0; j < upstops.length(); j++) {
                    JSONObject stop = upstops.getJSONObject(j);

                    routesAndStopsInsertStatement.bindLong(1, route.getInt("routeNo"));
                    routesAndStopsInsertStatement.bindLong(2, stop.getInt("trackerId"));
                    routesAndStopsInsertStatement.bindLong(3, stop.getInt("stopSequence"));
                    // IsUpDestination is 1 for every entry of upStops and 0 for every entry of
                    // downStops.
                    routesAndStopsInsertStatement.bindLong(4, 1);
                    routesAndStopsInsertStatement.execute();
                    routesAndStopsInsertStatement.clearBindings();

                    // Check for any turning message and update the database
                    if (stop.get("turnType") != JSONObject.NULL || stop.get("turnMessage") != JSONObject.NULL) {
                        turnsInsertStatement.bindLong(1, route.getInt("routeNo"));
                        turnsInsertStatement.bindLong(2, stop.getInt("trackerId"));
                        turnsInsertStatement.bindLong(3, stop.getInt("stopSequence"));
                        turnsInsertStatement.bindString(4, stop.getString("turnType"));
                        turnsInsertStatement.bindString(5, stop.getString("turnMessage"));
                        turnsInsertStatement.execute();
                        turnsInsertStatement.clearBindings();
                    }
                }

                // Add Down Stops
                for (int j = 0; j < downstops.length(); j++) {
                    JSONObject stop = downstops.getJSONObject(j);

                    routesAndStopsInsertStatement.bindLong(1, route.getInt("routeNo"));
                    routesAndStopsInsertStatement.bindLong(2, stop.getInt("trackerId"));
                    routesAndStopsInsertStatement.bindLong(3, stop.getInt("stopSequence"));
                    routesAndStopsInsertStatement.bindLong(4, 0);
                    routesAndStopsInsertStatement.execute();
                    routesAndStopsInsertStatement.clearBindings();

                    // Check for any turning message and update the database
                    if (stop.get("turnType") != JSONObject.NULL || stop.get("turnMessage") != JSONObject.NULL) {
                        turnsInsertStatement.bindLong(1, route.getInt("routeNo"));
                        turnsInsertStatement.bindLong(2, stop.getInt("trackerId"));
                        turnsInsertStatement.bindLong(3, stop.getInt("stopSequence"));
                        turnsInsertStatement.bindString(4, stop.getString("turnType"));
                        turnsInsertStatement.bindString(5, stop.getString("turnMessage"));
                        turnsInsertStatement.execute();
                        turnsInsertStatement.clearBindings();
                    }

                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
            database.endTransaction();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            database.endTransaction();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            database.endTransaction();
            return false;
        }

        database.setTransactionSuccessful();
        database.endTransaction();

        return true;
    }

    /**
     * Upserts full stop rows and their connection rows from a JSON array with lowerCamel field
     * names in one transaction. A failed stop row is only logged, while a failed connection row or
     * a JSON error rolls back the whole batch.
     */
    public boolean saveStops(JSONArray stops) {
        if (database == null) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (!database.isOpen()) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        // Walks through the JSON-Array and pushes each object into the database using transcations
        database.beginTransaction();
        try {
            for (int i = 0; i < stops.length(); i++) {
                JSONObject stop = stops.getJSONObject(i);

                // OR REPLACE overwrites a stop already stored under the same key, including the
                // minimal rows saveRoute adds.
                SQLiteStatement stopInsertStatement = database.compileStatement("INSERT OR REPLACE INTO stops (StopLatitude,StopLongitude,StopName,CityDirection,FlagStopNo,IsInFreeZone,IsCityStop,IsEasyAccess,IsPlatFormStop,IsShelter,IsYTShelter,StopLength,Zones,StopDescription,StopNo,StopSuburbName) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                SQLiteStatement connectionsInsertStatement = database.compileStatement("INSERT OR REPLACE INTO connections (StopNo, ConnectingBuses, ConnectingTrams, ConnectingTrains) VALUES (?,?,?,?)");

                if (stop != JSONObject.NULL) {
                    stopInsertStatement.bindDouble(1, stop.getDouble("latitude"));
                    stopInsertStatement.bindDouble(2, stop.getDouble("longitude"));
                    stopInsertStatement.bindString(3, stop.getString("stopName"));
                    stopInsertStatement.bindString(4, stop.getString("direction"));
                    stopInsertStatement.bindString(5, stop.getString("flagStopNo"));
                    stopInsertStatement.bindLong(6, (stop.getBoolean("isInFreeZone") == true) ? 1 : 0);
                    stopInsertStatement.bindLong(7, (stop.getBoolean("isCityStop") == true) ? 1 : 0);
                    stopInsertStatement.bindLong(8, (stop.getBoolean("isEasyAccess") == true) ? 1 : 0);
                    // IsPlatFormStop takes the isEasyAccess value and IsYTShelter takes the
                    // isShelter value; StopLength is always 0.
                    stopInsertStatement.bindLong(9, (stop.getBoolean("isEasyAccess") == true) ? 1 : 0);
                    stopInsertStatement.bindLong(10, (stop.getBoolean("isShelter") == true) ? 1 : 0);
                    stopInsertStatement.bindLong(11, (stop.getBoolean("isShelter") == true) ? 1 : 0);
                    stopInsertStatement.bindLong(12, 0);
                    stopInsertStatement.bindString(13, stop.getString("zones"));
                    // StopDescription joins a fixed word, the flag stop number and the name:
                    // flagStopNo 12 and stopName Swanston St give Stop 12 Swanston St.
                    stopInsertStatement.bindString(14, "Stop " + stop.getString("flagStopNo") + " " + stop.getString("stopName"));
                    stopInsertStatement.bindLong(15, stop.getInt("trackerId"));
                    stopInsertStatement.bindString(16, stop.getString("suburbName"));
                    // A failing stop insert is logged and the loop goes on, so that stop's
                    // connection row is still written.
                    try {
                        stopInsertStatement.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    stopInsertStatement.clearBindings();

                    connectionsInsertStatement.bindLong(1, stop.getInt("trackerId"));
                    // Missing connection lists are stored as a single space rather than NULL.
                    if (stop.get("connectingBuses") != JSONObject.NULL) {
                        connectionsInsertStatement.bindString(2, stop.getString("connectingBuses"));
                    } else {
                        connectionsInsertStatement.bindString(2, " ");
                    }

                    if (stop.get("connectingTrams") != JSONObject.NULL) {
                        connectionsInsertStatement.bindString(3, stop.getString("connectingTrams"));
                    } else {
                        connectionsInsertStatement.bindString(3, " ");
                    }

                    if (stop.get("connectingTrains") != JSONObject.NULL) {
                        connectionsInsertStatement.bindString(4, stop.getString("connectingTrains"));
                    } else {
                        connectionsInsertStatement.bindString(4, " ");
                    }
                    connectionsInsertStatement.execute();
                    connectionsInsertStatement.clearBindings();
                } else {
                    // A JSON null entry is skipped without writing anything.
                    continue;
                }
            }
        } catch (SQLiteException e) {
            database.endTransaction();
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            database.endTransaction();
            e.printStackTrace();
            return false;
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        return true;
    }

    /**
     * Updates existing stops from per-stop responses and deletes removed stops, in one
     * transaction. allStopIds and responseObjects line up by index, and each response is a JSON
     * array whose first object carries PascalCase fields. A JSON error on one stop sets the result
     * to false but the loop continues, so the other stops are still committed.
     */
    public boolean updateStops(ArrayList allStopIds, ArrayList deletedStopIds, ArrayList responseObjects) {
        if (responseObjects == null) {
            return true;
        }
        if (database == null) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (!database.isOpen()) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }

        boolean success = true;

        database.beginTransaction();

        for (int i = 0; i < responseObjects.size(); i++) {
            JSONArray response = (JSONArray) responseObjects.get(i);
            Integer stopId = (Integer) allStopIds.get(i);

            try {
                JSONObject stop = response.getJSONObject(0);

                // UPDATE only changes a stop already stored under the given number; a stop not in
                // the table is not added.
                SQLiteStatement stopsUpdateStatement = database.compileStatement("UPDATE stops SET StopLatitude = ?, StopLongitude = ?, StopName = ?, CityDirection = ?, FlagStopNo = ?,  IsInFreeZone = ? , IsCityStop = ?, IsEasyAccess = ?, IsPlatFormStop = ?, IsShelter = ?, IsYTShelter = ?, StopLength = ?, Zones = ?, StopDescription = ? WHERE StopNo = ?");
                SQLiteStatement connectionsInsertStatement = database.compileStatement("INSERT OR REPLACE INTO connections (StopNo, ConnectingBuses, ConnectingTrams, ConnectingTrains) VALUES (?,?,?,?)");

                if (stop != JSONObject.NULL) {
                    stopsUpdateStatement.bindDouble(1, stop.getDouble("Latitude"));
                    stopsUpdateStatement.bindDouble(2, stop.getDouble("Longitude"));
                    stopsUpdateStatement.bindString(3, stop.getString("StopName"));
                    stopsUpdateStatement.bindString(4, stop.getString("CityDirection"));
                    stopsUpdateStatement.bindString(5, stop.getString("FlagStopNo"));
                    stopsUpdateStatement.bindLong(6, (stop.getBoolean("IsInFreeZone") == true) ? 1 : 0);
                    stopsUpdateStatement.bindLong(7, (stop.getBoolean("IsCityStop") == true) ? 1 : 0);
                    stopsUpdateStatement.bindLong(8, (stop.getBoolean("IsEasyAccess") == true) ? 1 : 0);
                    stopsUpdateStatement.bindLong(9, (stop.getBoolean("IsPlatformStop") == true) ? 1 : 0);
                    stopsUpdateStatement.bindLong(10, (stop.getBoolean("IsShelter") == true) ? 1 : 0);
                    stopsUpdateStatement.bindLong(11, (stop.getBoolean("IsYTShelter") == true) ? 1 : 0);
                    stopsUpdateStatement.bindLong(12, stop.getLong("StopLength"));
                    stopsUpdateStatement.bindString(13, stop.getString("Zones"));
                    stopsUpdateStatement.bindString(14, "Stop " + stop.getString("FlagStopNo") + " " + stop.getString("StopName"));
                    stopsUpdateStatement.bindLong(15, stopId);

                    // A failing update is logged and the stop's connections are still processed.
                    try {
                        stopsUpdateStatement.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    stopsUpdateStatement.clearBindings();

                    // Connection rows are written only when at least one Has flag is true;
                    // otherwise an existing connection row is left unchanged.
                    if (stop.getBoolean("HasConnectingBuses") == true || stop.getBoolean("HasConnectingTrains") == true || stop.getBoolean("HasConnectingTrams") == true) {

                        connectionsInsertStatement.bindLong(1, stopId);
                        if (stop.getBoolean("HasConnectingBuses") == true) {
                            // Bus connections come from the ConnectingBus field, trams and trains
                            // from ConnectingTrams and ConnectingTrains.
                            connectionsInsertStatement.bindString(2, stop.getString("ConnectingBus"));
                        } else {
                            connectionsInsertStatement.bindString(2, " ");
                        }

                        if (stop.getBoolean("HasConnectingTrams") == true) {
                            connectionsInsertStatement.bindString(3, stop.getString("ConnectingTrams"));
                        } else {
                            connectionsInsertStatement.bindString(3, " ");
                        }

                        if (stop.getBoolean("HasConnectingTrains") == true) {
                            connectionsInsertStatement.bindString(4, stop.getString("ConnectingTrains"));
                        } else {
                            connectionsInsertStatement.bindString(4, " ");
                        }

                        connectionsInsertStatement.execute();
                        connectionsInsertStatement.clearBindings();

                    }
                } else {
                    success = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                success = false;
            } catch (SQLiteException e) {
                database.endTransaction();
                e.printStackTrace();
                return false;
            }
        }
        try {
            // Deleted stops are removed from the same six tables deleteStops clears, favourites
            // and their route links included.
            if (deletedStopIds.size() > 0) {
                SQLiteStatement stopsDeleteStatement = database.compileStatement("DELETE FROM stops WHERE StopNo = ?");
                SQLiteStatement connectionsDeleteStatement = database.compileStatement("DELETE FROM connections WHERE StopNo = ?");
                SQLiteStatement routesAndStopsDeleteStatement = database.compileStatement("DELETE FROM routesandstops WHERE StopNo = ?");
                SQLiteStatement favouritesDeleteStatement = database.compileStatement("DELETE FROM favouritesandfavgroups WHERE StopNo = ?");
                SQLiteStatement favouritesRouteDeleteStatement = database.compileStatement("DELETE FROM favouritestoproutes WHERE StopNo = ?");
                SQLiteStatement stopsAndOutletsDeleteStatement = database.compileStatement("DELETE FROM stopsandnearbyoutlets WHERE StopNo = ?");

                for (int i = 0; i < deletedStopIds.size(); i++) {

                    Integer stopId = (Integer) deletedStopIds.get(i);

                    stopsDeleteStatement.bindLong(1, stopId);
                    stopsDeleteStatement.execute();
                    stopsDeleteStatement.clearBindings();

                    connectionsDeleteStatement.bindLong(1, stopId);
                    connectionsDeleteStatement.execute();
                    connectionsDeleteStatement.clearBindings();

                    routesAndStopsDeleteStatement.bindLong(1, stopId);
                    routesAndStopsDeleteStatement.execute();
                    routesAndStopsDeleteStatement.clearBindings();

                    favouritesDeleteStatement.bindLong(1, stopId);
                    favouritesDeleteStatement.execute();
                    favouritesDeleteStatement.clearBindings();

                    favouritesRouteDeleteStatement.bindLong(1, stopId);
                    favouritesRouteDeleteStatement.execute();
                    favouritesRouteDeleteStatement.clearBindings();

                    stopsAndOutletsDeleteStatement.bindLong(1, stopId);
                    stopsAndOutletsDeleteStatement.execute();
                    stopsAndOutletsDeleteStatement.clearBindings();
                }
            }
        } catch (SQLiteException e) {
            database.endTransaction();
            e.printStackTrace();
            return false;
        }

        database.setTransactionSuccessful();
        database.endTransaction();

        return success;
    }

    /**
     * Upserts ticket outlets from a JSON array with lowerCamel field names in one transaction; an
     * SQL or JSON error rolls back the batch and returns false.
     */
    public boolean saveTicketOutlets(JSONArray outlets) {
        if (database == null) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (!database.isOpen()) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        database.beginTransaction();
        try {
            // Now walk through the array dealing with each item one by one
            for (int i = 0; i < outlets.length(); i++) {
                // Get the JSONObject
                JSONObject outlet = outlets.getJSONObject(i);

                SQLiteStatement outletInsertStatement = database.compileStatement("INSERT OR REPLACE INTO ticketoutlets (TicketOutletId, Name, Address, Suburb, HasMetcard, HasMyki, HasMykiTopUp, Is24Hour, Latitude, Longitude) VALUES (?,?,?,?,?,?,?,?,?,?)");

                // Now we add the object to the database using the object fields
                if (outlet != JSONObject.NULL) {
                    outletInsertStatement.bindLong(1, outlet.getInt("id"));
                    outletInsertStatement.bindString(2, outlet.getString("name"));
                    outletInsertStatement.bindString(3, outlet.getString("address"));
                    outletInsertStatement.bindString(4, outlet.getString("suburb"));
                    // HasMetcard is always stored as 0 here; the other flags are stored as 1 or 0.
                    outletInsertStatement.bindLong(5, 0);
                    outletInsertStatement.bindLong(6, (outlet.getBoolean("hasMyki") == true) ? 1 : 0);
                    outletInsertStatement.bindLong(7, (outlet.getBoolean("hasMykiTopUp") == true) ? 1 : 0);
                    outletInsertStatement.bindLong(8, (outlet.getBoolean("is24Hour") == true) ? 1 : 0);
                    outletInsertStatement.bindDouble(9, outlet.getDouble("latitude"));
                    outletInsertStatement.bindDouble(10, outlet.getDouble("longitude"));
                    outletInsertStatement.execute();
                    outletInsertStatement.clearBindings();
                } else {
                    // JSON null entries are skipped without writing.
                    continue;
                }
            }
        } catch (SQLException e) {
            database.endTransaction();
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            database.endTransaction();
            e.printStackTrace();
            return false;
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        return true;
    }

    /**
     * Applies per-outlet sync responses lined up by index with allTicketOutletIds, then deletes
     * the outlets in deletedTicketOutletIds, all in one transaction. A null response list returns
     * true without opening the database.
     */
    public boolean updateTicketOutlets(ArrayList allTicketOutletIds, ArrayList deletedTicketOutletIds, ArrayList responseObjects) {

        if (responseObjects == null) {
            return true;
        }

        if (database == null) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (!database.isOpen()) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
        }
        database.beginTransaction();

        for (int i = 0; i < responseObjects.size(); i++) {
            JSONObject responseObject = (JSONObject) responseObjects.get(i);
            Integer ticketOutletId = (Integer) allTicketOutletIds.get(i);

            try {
                // Only the error flag is checked here; there is no hasResponse test as in
                // savePoisWithStops.
                if (responseObject.getBoolean("hasError") == false) {
                    if (responseObject.get("responseObject") instanceof JSONArray) {
                        JSONArray ticketOutlets = responseObject.getJSONArray("responseObject");
                        // An empty response array is skipped silently, unlike the POI sync, which
                        // aborts on one.
                        if (ticketOutlets != null && ticketOutlets.length() > 0) {
                            JSONObject outlet = ticketOutlets.getJSONObject(0);

                            SQLiteStatement outletInsertStatement = database.compileStatement("INSERT OR REPLACE INTO ticketoutlets (TicketOutletId, Name, Address, Suburb, HasMetcard, HasMyki, HasMykiTopUp, Is24Hour, Latitude, Longitude) VALUES (?,?,?,?,?,?,?,?,?,?)");

                            if (outlet != JSONObject.NULL) {

                                // The stored id is taken from allTicketOutletIds at the same
                                // index, not from the response body.
                                outletInsertStatement.bindDouble(1, ticketOutletId);
                                outletInsertStatement.bindString(2, outlet.getString("Name"));
                                outletInsertStatement.bindString(3, outlet.getString("Address"));
                                outletInsertStatement.bindString(4, outlet.getString("Suburb"));
                                outletInsertStatement.bindLong(5, (outlet.getBoolean("HasMetcard") == true) ? 1 : 0);
                                outletInsertStatement.bindLong(6, (outlet.getBoolean("HasMyki") == true) ? 1 : 0);
                                outletInsertStatement.bindLong(7, (outlet.getBoolean("HasMykiTopUp") == true) ? 1 : 0);
                                outletInsertStatement.bindLong(8, (outlet.getBoolean("Is24Hour") == true) ? 1 : 0);
                                outletInsertStatement.bindDouble(9, outlet.getDouble("Latitude"));
                                outletInsertStatement.bindDouble(10, outlet.getDouble("Longitude"));
                                outletInsertStatement.execute();
                                outletInsertStatement.clearBindings();

                            } else {
                                database.endTransaction();
                                return false;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                database.endTransaction();
                return false;
            }
        }
        // Each deleted outlet also loses its links in stopsandnearbyoutlets, matching
        // deleteTicketOutlets.
        try {
            SQLiteStatement outletDeleteStatement = database.compileStatement("DELETE FROM ticketoutlets WHERE TicketOutletId=?");
            SQLiteStatement stopsAndOutletsDeleteStatement = database.compileStatement("DELETE FROM stopsandnearbyoutlets WHERE TicketOutletId=?");

            for (int i = 0; i < deletedTicketOutletIds.size(); i++) {
                Integer ticketOutletId = (Integer) deletedTicketOutletIds.get(i);

                outletDeleteStatement.bindLong(1, ticketOutletId);
                outletDeleteStatement.execute();
                outletDeleteStatement.clearBindings();

                stopsAndOutletsDeleteStatement.bindLong(1, ticketOutletId);
                stopsAndOutletsDeleteStatement.execute();
                stopsAndOutletsDeleteStatement.clearBindings();

            }
        } catch (SQLiteException e) {
            database.endTransaction();

            return false;
        }
        database.setTransactionSuccessful();
        database.endTransaction();

        return true;
    }

    /**
     * Creates the three favourite tables when the database lacks them; IF NOT EXISTS makes repeat
     * calls harmless. The favourite and migration methods write into these tables, so this must
     * have run on any database that did not ship with them.
     */
    public void createFavouriteTables() {
        if (database == null) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return;
            }
        }
        if (!database.isOpen()) {
            try {
                openDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return;
            }
        }

        // StopNo is the primary key, so a stop can hold at most one favourite and favourites are
        // looked up by stop number alone.
        database.execSQL("CREATE TABLE IF NOT EXISTS favouritesandfavgroups (GroupName TEXT  NOT NULL , FavouriteName TEXT NOT NULL , DisplayOrder NOT NULL , StopNo PRIMARY KEY NOT NULL UNIQUE)");
        // Group names are the primary key, which is why inserting or renaming onto an existing
        // name fails.
        database.execSQL("CREATE TABLE IF NOT EXISTS favouritegroup (Name TEXT PRIMARY KEY NOT NULL UNIQUE , DisplayOrder)");
        // The composite key lets a stop link to many routes while each stop and route pair is
        // stored once.
        database.execSQL("CREATE TABLE IF NOT EXISTS favouritestoproutes (StopNo TEXT NOT NULL, RouteNo, PRIMARY KEY(StopNo, RouteNo)) ");

    }

}
