/*
 * Stores the latest set of circular regions in one SQLite table, with no history. replaceRegions
 * swaps the whole set inside a transaction, and getRegions reads it back as Region values. Both
 * methods are synchronized on the instance, so a read through the same object never sees a
 * half-written set.
 */
package app.geofence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The geo regions the server last sent: id, centre and radius.
 */
public class GeofenceDatabase extends SQLiteOpenHelper {

    public static class Region {
        public final String id;
        public final double latitude;
        public final double longitude;
        public final float radius;

        public Region(String id, double latitude, double longitude, float radius) {
            this.id = id;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
        }
    }

    public GeofenceDatabase(Context context) {
        super(context, "pribelix_geofences.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE regions (id TEXT PRIMARY KEY, latitude REAL, longitude REAL, radius REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void replaceRegions(List<Region> regions) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Delete and inserts share one transaction, so an exception partway through keeps the
            // old set; an empty list clears all regions.
            db.delete("regions", null, null);
            for (Region region : regions) {
                ContentValues values = new ContentValues();
                values.put("id", region.id);
                values.put("latitude", region.latitude);
                values.put("longitude", region.longitude);
                values.put("radius", region.radius);
                // id is the primary key, and insert reports a duplicate by returning -1 rather
                // than throwing, so the later of two regions with one id is dropped.
                db.insert("regions", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized List<Region> getRegions() {
        List<Region> regions = new ArrayList<>();
        // No order is requested, so rows come back in whatever order SQLite yields.
        Cursor c = getReadableDatabase().query("regions", new String[]{"id", "latitude", "longitude", "radius"},
                null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                regions.add(new Region(c.getString(0), c.getDouble(1), c.getDouble(2), c.getFloat(3)));
            }
        } finally {
            c.close();
        }
        return regions;
    }
}
