/*
 * Serves read-only queries over a bundled SQLite file that holds routes, stops, connections,
 * ticket outlets, points of interest and saved favourites, and turns the rows into the app's
 * Route, Stop, TicketOutlet, PointOfInterest and Favourite objects. On construction, if the file
 * in the app's database folder cannot be opened, it is copied from the assets, and the favourites
 * tables of any other ".sqlite" files in that folder are merged into it before those files are
 * deleted. Most query methods share one read-only handle, the database field: they open it on
 * demand through openDatabase and reopen it after close(). The private row mappers and the
 * getRouteNumbers/getMainRouteNumbers helpers use that handle without opening it, so they must run
 * after a public method has opened it. The nearby methods compute distances in metres from a
 * Location and sort by them, and the search and suburb methods group or filter the same tables.
 */
package app.favourites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.garlenix.tramtracker.objects.Constants;
import com.garlenix.tramtracker.objects.DistanceAndId;
import com.garlenix.tramtracker.objects.Favourite;
import com.garlenix.tramtracker.objects.FavouritesGroup;
import com.garlenix.tramtracker.objects.NearbyFavourite;
import com.garlenix.tramtracker.objects.NearbyStop;
import com.garlenix.tramtracker.objects.NearbyStopsLimitedByNoOfStops;
import com.garlenix.tramtracker.objects.NearbyStopsLimitedByNoOfStopsGivenLocation;
import com.garlenix.tramtracker.objects.NearbyTicketOutlet;
import com.garlenix.tramtracker.objects.PointOfInterest;
import com.garlenix.tramtracker.objects.PredictedArrivalTime;
import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.objects.SearchResult;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.objects.TicketOutlet;
import com.garlenix.tramtracker.objects.TicketOutletBySuburb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper is used with version 1 and empty onCreate/onUpgrade, so it only creates an
 * empty file and closes handles. The tables come from the asset copy, and the queries go through
 * the separately opened database field.
 */
public class TramTrackerDatabase extends SQLiteOpenHelper {
	/**
	 * Shared read-only handle, null until the first query opens it. close() closes it but keeps
	 * the reference, so callers test isOpen() as well as null before use, and openDatabase
	 * replaces it with a new handle.
	 */
	private SQLiteDatabase database;
	/**
	 * Used to resolve the database file path in the app's database folder and to open the bundled
	 * asset.
	 */
	private Context context;
	private static final String TAG = "TramTrackerDatabase";
	
		
	/**
	 * Any IOException from initDatabase is only printed, so construction succeeds even when the
	 * database could not be prepared. Later queries then fail or return their empty or null
	 * results.
	 */
	public TramTrackerDatabase(Context context) {
		super(context, "tramtracker_nov_2025.sqlite", null, 1);
		this.context = context;

		try {
			initDatabase();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The steps run in a fixed order. First comes a probe open, then helper creation of an empty
	 * file, then the asset copy over it, then the favourites merge. The merge needs the copied
	 * tables to exist, so it runs only after a second successful probe.
	 */
	private void initDatabase() throws IOException {
		/*
		 * º Check if the database can be opened
		 * º If it cannot, create it, copy the bundled data
		 *   and copy the favourites of old databases
		 * º else do nothing
		 */

		if(!canOpenDatabase()) {
			// The helper creates the database folder and an empty file (onCreate adds nothing).
			// Closing it right away releases the helper's handle before the file is overwritten by
			// the asset copy.
			getReadableDatabase();
			close();

			//copy the bundled database from the assets
			copyDatabaseFromAssets();
		
			//copy old favourites, only when the copy above left an openable database
			if (canOpenDatabase())
				copyFavouritesFromOldDatabases();
			
			// Closes the helper. At this point the database field is still null, so only the
			// helper's own handle is affected.
			close();
		}
	}

	/**
	 * Returns main routes only (IsMainRoute = 1), ordered by the internal RouteNo column. The list
	 * is created on the first row, so the result is null when the table has no main routes, when
	 * the database cannot be opened, or when the query throws.
	 */
	public ArrayList getRoutes() {
		// The first attempt covers a handle that was never opened. The second block below retries
		// when the first threw or when an earlier close() left the handle closed.
		if (database == null) {
			try {
				openDatabase();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		
		if (database == null || !database.isOpen())
			try {
				openDatabase();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		
		ArrayList routesList = null;
		if (database != null && database.isOpen()) {

			try {

				String[] columns = { "HeadboardRouteNo", "Description", "DownDestination", "UpDestination",
						"Colour", "IsMainRoute"};

				String where = "IsMainRoute = 1";

				Cursor c;

				// The sort uses RouteNo, not the selected HeadboardRouteNo, so the order follows
				// the internal numbering rather than the text on the headboard.
				c = database.query("routes", columns, where, null, null, null,
						"RouteNo", null);

				if (c.moveToFirst()) {
					routesList = new ArrayList();

					do {
						routesList.add(toRoute(c));
					} while (c.moveToNext());
				}
				c.close();

			} catch (Exception e) {
				e.printStackTrace();
			}			
			
		}
		
		return routesList;
	}
	
	
	/**
	 * Groups ticket outlets by suburb into TicketOutletBySuburb entries. Exceptions are swallowed,
	 * so failure yields an empty list, not null.
	 */
	public ArrayList getTicketOutletsBySuburb() {
		ArrayList allTicketOutletsBySuburb = new ArrayList();
		if (database == null) {
			try {
				openDatabase();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		
		if (database == null || !database.isOpen())
			try {
				openDatabase();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}

		if (database != null && database.isOpen()) {
			try {

				// Ordering by Suburb then Name places all outlets of one suburb next to each
				// other. This lets the loop below compare each row only with the last group
				// instead of searching every group.
				Cursor c = database.query("ticketoutlets", null, null, null, null, null, "Suburb, Name", null);

				if (c.moveToFirst()) {

					TicketOutlet ticketOutlet;
					do {
						ticketOutlet = toTicketOutlet(c);

						if (ticketOutlet != null) {
							// Grouping trace for rows (A,x), (A,y), (B,z): x opens group A, y
							// matches the last group A and is appended, and z differs, so it opens
							// group B. The result is [A:[x,y], B:[z]].
							if (allTicketOutletsBySuburb.size() == 0) {
								ArrayList tempOutlet = new ArrayList();
								tempOutlet.add(ticketOutlet);
								allTicketOutletsBySuburb.add(new TicketOutletBySuburb(ticketOutlet.getSuburb(), tempOutlet));
							} else {
								TicketOutletBySuburb testTicketOutletsBySuburb = (TicketOutletBySuburb)allTicketOutletsBySuburb.get(allTicketOutletsBySuburb.size() - 1);
								if (testTicketOutletsBySuburb.getSuburb().equalsIgnoreCase(ticketOutlet.getSuburb())) {
									testTicketOutletsBySuburb.getTicketOutlets().add(ticketOutlet);
								} else {
									ArrayList tempOutlet = new ArrayList();
									tempOutlet.add(ticketOutlet);
									allTicketOutletsBySuburb.add(new TicketOutletBySuburb(ticketOutlet.getSuburb(), tempOutlet));
								}
							}
							
						}
						
					} while (c.moveToNext());

				}
				c.close();

			} catch (Exception e) {
			}
		}
		return allTicketOutletsBySuburb;
	}
	

	/**
	 * Looks up the route by its headboard number and fills the passed Route in place. Unlike the
	 * methods wrapped in try blocks, an SQLiteException from openDatabase or the query reaches the
	 * caller here. When no row matches, the route is left unchanged.
	 */
	public void fillRouteDetails(Route route) {
		if (database == null)
			openDatabase();
	
		if (!database.isOpen())
			openDatabase();
	
		String columns[] = { "Colour", "UpDestination", "DownDestination",
				"Description", "IsMainRoute" };
		Cursor cursor = database.query("routes", columns, "HeadboardRouteNo=?",
				new String[] { route.getRouteNumber() }, null, null, null, null);
	
		if (cursor.moveToFirst()) {
			// Only the first matching row is used. updateRouteFromCursor keeps any destinations
			// the route already has.
			updateRouteFromCursor(cursor, route);
		}
		cursor.close();
	}

	/**
	 * Fills the passed Stop in place from its tracker id. Open and query errors reach the caller.
	 * With no matching row the stop keeps its existing fields.
	 */
	public void fillStopDetails(Stop stop) {
		if (database == null)
			openDatabase();

		if (!database.isOpen())
			openDatabase();

		String columns[] = { 
							 "IsInFreeZone",
							 "ConnectingTrams",
							 "IsCityStop",
							 "ConnectingBuses",
							 "ConnectingTrains",
							 "IsPlatFormStop",
							 "stops.StopNo as trackerId",
							 
							 "StopLongitude",
							 "StopLatitude",
	
							 "IsShelter",
							 "IsYTShelter",
							 "IsEasyAccess",
							 "StopDescription",
							 "StopName",
							 "FlagStopNo",
							 "StopSuburbName",
							 "CityDirection",
							 "Zones",
							 "StopLength",
							 };

		// The left outer join keeps stops that have no connections row; their connection columns
		// come back null and fillStopFromCursor passes those nulls through unchanged.
		Cursor cursor = database.query("stops left outer join connections on connections.StopNo = stops.StopNo",
				   columns, "stops.StopNo=?",
									new String[] { Integer.toString(stop.getTrackerID()) }, null, null, null, null);

		if (cursor.moveToFirst()) {
			fillStopFromCursor(cursor, stop);
			// POI names are attached as one comma-separated string. They are set only when the
			// stop has at least one linked POI, so an existing value is not cleared.
			String poi = getPoiNamesForStop(stop.getTrackerID());
			if (poi != null)
				stop.setPointsOfInterest(poi);
		}

		cursor.close();
	}

	/**
	 * Builds a Favourite for one stop from favouritesandfavgroups and its chosen route numbers
	 * from favouritestoproutes. It returns null when the open or a query fails and also when no
	 * favourite row exists. When several rows match, each replaces the previous one, so the last
	 * row's name and order are kept.
	 */
	Favourite getFavourite(int stopId) {
		boolean isNull = false;
		if ((database == null) || (!database.isOpen())) {
			try {
				openDatabase();
			} catch (SQLiteException e) {
				isNull = true;
				e.printStackTrace();
			}
		}

		Favourite favourite = null;
		if (database != null && database.isOpen()) {
			try {

				String columns[] = { "FavouriteName", "DisplayOrder" };

				Cursor cursor = database.query("favouritesandfavgroups", columns, "StopNo=" + stopId, null, null, null,
										null, null);
				if (cursor.moveToFirst()) {
					do {
						favourite = new Favourite();
						favourite.setName(cursor.getString(cursor.getColumnIndex("FavouriteName")));
						favourite.setOrder(cursor.getInt(cursor.getColumnIndex("DisplayOrder")));

						Stop stop = new Stop();
						stop.setTrackerID(stopId);
						favourite.setStop(stop);
					} while (cursor.moveToNext());

					cursor.close();

					// This query runs only after a favourite row was found. Its route list is
					// attached even when empty, so a found favourite carries a non-null route
					// list.
					cursor = database.query("favouritestoproutes", new String[] {
							"StopNo", "RouteNo"}, "StopNo=" + stopId, null,
							null, null, null, null);
					ArrayList favRoutes = new ArrayList();

					if (cursor.moveToFirst()) {
						favRoutes = new ArrayList();
						do {
							favRoutes.add(
									cursor.getString(cursor.getColumnIndex("RouteNo")));
						} while (cursor.moveToNext());
					}
					cursor.close();
					favourite.setAlRoutes(favRoutes);

				}

			} catch (Exception e) {
				isNull = true;
				e.printStackTrace();			
			}
		}
		// isNull separates failure from "not found". Both end as null, but a failure also discards
		// a favourite that was already built.
		if (isNull)
			return null;
		else
			return favourite;
	}
	/**
	 * Fills the group with its favourites in DisplayOrder. Each favourite gets full stop details,
	 * the stop's main route numbers and the favourite's own selected routes. When the group has no
	 * rows, or the open or query fails, the group is not modified.
	 */
	void loadFavouritesForGroup(FavouritesGroup group) {
		if (database == null) {
			try {
				openDatabase();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		
		if (database == null || !database.isOpen())
			try {
				openDatabase();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}

		if (database != null && database.isOpen())
			try {
				String columns[] = { "FavouriteName", "DisplayOrder", "StopNo" };

				Cursor cursor = database.query("favouritesandfavgroups", columns, "GroupName=?",
									new String[] {group.getName()}, null, null, "DisplayOrder", null);
				if (cursor.moveToFirst()) {

					ArrayList favourites = new ArrayList();
					do {
						Favourite favourite = new Favourite();
						favourite.setName(cursor.getString(cursor.getColumnIndex("FavouriteName")));
						favourite.setOrder(cursor.getInt(cursor.getColumnIndex("DisplayOrder")));

						Stop stop = new Stop();
						stop.setTrackerID(cursor.getInt(cursor.getColumnIndex("StopNo")));

						// These nested calls run queries on the same handle while the outer cursor
						// is still open. getMainRouteNumbers relies on the handle already opened
						// above.
						fillStopDetails(stop);
						String[] routes = getMainRouteNumbers(stop);
						stop.setRoutes(routes);
						
						favourite.setStop(stop);

						favourites.add(favourite);
						
						Cursor routesCursor = database.query("favouritestoproutes", new String[] {
								"StopNo", "RouteNo"}, "StopNo=" + favourite.getStop().getTrackerID(),
								null, null, null, "RouteNo ASC", null);
						
						ArrayList favRoutes = new ArrayList();
						
						if (routesCursor.moveToFirst()) {
							favRoutes = new ArrayList();
							do {
								favRoutes.add(
										routesCursor.getString(routesCursor.getColumnIndex("RouteNo")));
							} while (routesCursor.moveToNext());
						}
						routesCursor.close();
						favourite.setAlRoutes(favRoutes);
						// The same list object is set on every row. After the loop the group holds
						// every favourite read, in DisplayOrder.
						group.setFavourites(favourites);
												
					} while (cursor.moveToNext());

				}
				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();			
			}
	}


	/**
	 * Maps a headboard route number to the internal RouteNo. When several rows match, the last one
	 * wins. A result of "2" is returned as "4": for example, a row holding RouteNo "2" yields "4".
	 */
	public String getRouteNo(String headboardRouteNo) {
		if ((database == null) || (!database.isOpen())) {
			try {
				openDatabase();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		String routeNo = null;
		if (database != null && database.isOpen()) {
			try {
				Cursor cursor = database.query("routes", new String[] {
						"RouteNo" }, "HeadboardRouteNo=?",
								new String[] { headboardRouteNo }, null, null, null, null);

				if ((cursor.getCount() > 0) && (cursor.moveToFirst()))
				{
					do {
						routeNo = cursor.getString(0);
					} while(cursor.moveToNext());
				}
				// With no matching row routeNo is still null here. The exception raised is caught
				// below, so the method returns null for an unknown headboard number.
				if (routeNo.equalsIgnoreCase("2"))
					routeNo = "4";
				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();			
			}
		}
		return routeNo;
	}
	

	
	/**
	 * Collects the headboard numbers of the main routes serving every stop within
	 * Constants.kNearestDistance of the user. The HashSet drops duplicates from stops shared by
	 * several routes, and its iteration order is unspecified. Open and query errors reach the
	 * caller.
	 */
	public Set getRoutesNearby(Location userLocation)
	{
		if (database == null)
			openDatabase();

		if (!database.isOpen())
			openDatabase();
		
		Set routesNearby = new HashSet();
		String columns[] = { 
				 "IsInFreeZone",
				 "ConnectingTrams",
				 "IsCityStop",
				 "ConnectingBuses",
				 "ConnectingTrains",
				 "IsPlatFormStop",
				 "stops.StopNo as trackerId",
				 
				 "StopLongitude",
				 "StopLatitude",

				 "IsShelter",
				 "IsYTShelter",
				 "IsEasyAccess",
				 "StopDescription",
				 "StopName",
				 "FlagStopNo",
				 "StopSuburbName",
				 "CityDirection",
				 "StopLength",
				 };
		
		Cursor c;

		c = database.query("stops left outer join connections on stops.StopNo = connections.StopNo",
				     columns, null, null, null, null, null, null);

		
		if (c.moveToFirst())
		{
			do {
				// toNearbyStop returns null for stops at or beyond the distance limit, so only
				// near stops contribute routes.
				NearbyStop nearbyStop = toNearbyStop(c, userLocation);
				
				if (nearbyStop != null)
				{
					ArrayList routeNumbers = getRouteNumbers(nearbyStop.getStop());
					routesNearby.addAll(routeNumbers);
				}				
			}while(c.moveToNext());
		}
		c.close();
		
		return routesNearby;
	}
	
	
	/**
	 * Returns every favourite, not only near ones, ordered by ascending distance from the user,
	 * each wrapped in a NearbyFavourite. The result is null when there are no favourite rows. Open
	 * and query errors reach the caller.
	 */
	public ArrayList getNearbyFavourites(Location userLocation)
	{
		ArrayList nearbyFavourites = null;
		if (database == null)
			openDatabase();

		if (!database.isOpen())
			openDatabase();

		Cursor c;

		c = database.query("favouritesandfavgroups", null, null, null, null, null, null, null);

		Cursor cRoutes = null;
		if (c.moveToFirst())
		{
			nearbyFavourites = new ArrayList();
			do {
				Favourite favourite = new Favourite();
				favourite.setName(c.getString(c.getColumnIndex("FavouriteName")));
				favourite.setOrder((int) c.getLong(c.getColumnIndex("DisplayOrder")));

				Stop stop = new Stop();
				stop.setTrackerID((int) c.getLong(c.getColumnIndex("StopNo")));
				
				fillStopDetails(stop);
				favourite.setStop(stop);
				
				Location stopLocation = new Location("");
				// Stop coordinates are stored as integer microdegrees. For example, -37813600 /
				// 1E6 gives -37.8136 degrees.
				stopLocation.setLatitude(stop.getLatitudeE6() / 1E6);
				stopLocation.setLongitude(stop.getLongitudeE6() / 1E6);
				
				// The selected route list is attached only when the favourite has at least one
				// route row. Otherwise the Favourite keeps whatever default it starts with.
				cRoutes = database.query("favouritestoproutes", null, "StopNo=" + stop.getTrackerID(), null, null, null, null, null);
				System.out.println("-- has routes: " + cRoutes.moveToFirst());
				if (cRoutes.moveToFirst()) {
					ArrayList favRoutes = new ArrayList();
					do {
						System.out.println("-- col index: " + c.getColumnIndex("RouteNo"));
						
						if (cRoutes.getColumnIndex("RouteNo") > -1)
						{
							System.out.println("-- fav route: " + cRoutes.getString(cRoutes.getColumnIndex("RouteNo")) );
							favRoutes.add(cRoutes.getString(cRoutes.getColumnIndex("RouteNo")));
						}
						
					} while (cRoutes.moveToNext());
					
					favourite.setAlRoutes(favRoutes);
					
				}
				cRoutes.close();
				
				// distanceTo gives metres as a float, which is rounded to the nearest whole metre.
				int distance = Math.round(userLocation.distanceTo(stopLocation));
				NearbyFavourite nearbyFavourite = new NearbyFavourite(favourite, distance);
				// Insertion sort. The new entry goes before the first entry that is strictly
				// farther, so equal distances keep arrival order. With distances [100, 300], a new
				// 200 is inserted at index 1 to give [100, 200, 300]. A new 300 breaks nowhere, so
				// the loop ends with the index equal to the size and it is appended.
				if (nearbyFavourites.size() != 0)
				{
					int nearbyFavouritesIndex;
					for (nearbyFavouritesIndex = 0; nearbyFavouritesIndex < nearbyFavourites.size(); nearbyFavouritesIndex += 1)
					{
						NearbyFavourite tempFavourite = (NearbyFavourite) nearbyFavourites.get(nearbyFavouritesIndex);	
						if (nearbyFavourite.getDistance() < tempFavourite.getDistance())
						{
							nearbyFavourites.add(nearbyFavouritesIndex, nearbyFavourite);
							break;
						}			
					}
					
					// farther than every favourite so far: append it
					if (nearbyFavouritesIndex == nearbyFavourites.size() && !nearbyFavourites.contains(nearbyFavourite))
						nearbyFavourites.add(nearbyFavourite);
						
				} else
					nearbyFavourites.add(nearbyFavourite);				
			}
			while(c.moveToNext());
		}
	
		c.close();

		return nearbyFavourites;
	}	
	
	
	
	/**
	 * Returns the stops within Constants.kNearestDistance, sorted nearest first. Each stop carries
	 * its main route numbers and POI names. Stops outside the limit are skipped before any extra
	 * query is run.
	 */
	public ArrayList getNearbyStops(Location userLocation) {
		
		
		ArrayList nearbyStops = new ArrayList();
		NearbyStop tempStop = null;
		if (database == null)
			openDatabase();

		if (!database.isOpen())
			openDatabase();

		String columns[] = { 
				 "IsInFreeZone",
				 "ConnectingTrams",
				 "IsCityStop",
				 "ConnectingBuses",
				 "ConnectingTrains",
				 "IsPlatFormStop",
				 "stops.StopNo as trackerId",
				 
				 "StopLongitude",
				 "StopLatitude",

				 "IsShelter",
				 "IsYTShelter",
				 "IsEasyAccess",
				 "StopDescription",
				 "StopName",
				 "FlagStopNo",
				 "StopSuburbName",
				 "CityDirection",
				 "StopLength",
				 };
		Cursor c;

		c = database.query("stops left outer join connections on stops.StopNo = connections.StopNo",
				     columns, null, null, null, null, null, null);

		
		if (c.moveToFirst())
		{
			
			do {
				NearbyStop nearbyStop = toNearbyStop(c, userLocation);
				if (nearbyStop != null)
				{
					Stop stop = nearbyStop.getStop();
					ArrayList routeNumbers = getRouteNumbers(nearbyStop.getStop());
					// Copies the route list into an array of the same size in list order, because
					// Stop.setRoutes takes a String array.
					String[] routes = new String[routeNumbers.size()];
					Iterator it = routeNumbers.iterator();
					int routeCount = 0;
					while(it.hasNext())
					{
						routes[routeCount] = (String)it.next();						
						routeCount += 1;
					}
					stop.setRoutes(routes);
					
					String poi = getPoiNamesForStop(stop.getTrackerID());
					if (poi != null)
						stop.setPointsOfInterest(poi);
					
					// Finds the first stop that is strictly farther and inserts there. With [50,
					// 120], a new 120 passes both entries and is appended, so ties keep arrival
					// order.
					int nearbyStopsIndex = 0;
					for (nearbyStopsIndex = 0; nearbyStopsIndex < nearbyStops.size(); nearbyStopsIndex += 1)
					{
						tempStop = (NearbyStop) nearbyStops.get(nearbyStopsIndex);
						if (nearbyStop.getIntDistance() < tempStop.getIntDistance())
						{
							break;
						}			
					}
					
					nearbyStops.add(nearbyStopsIndex, nearbyStop);
				}				
			}while(c.moveToNext());
		}
		
		c.close();

		return nearbyStops;
	}	
	

	
	/**
	 * Builds three nearest-first lists, each capped at Constants.kNoOfStops: nearest stops of any
	 * kind, easy-access stops and sheltered stops. Distances are computed for every stop first,
	 * then the stops are sorted and walked. One NearbyStop can appear in several lists.
	 */
	public NearbyStopsLimitedByNoOfStops getNearbyStopsLimited(Location userLocation) {
		
		ArrayList nearbyNearestStops = new ArrayList();
		ArrayList nearbyEasyAccessStops = new ArrayList();
		ArrayList nearbyShelterStops = new ArrayList();
		if (database == null)
			openDatabase();

		if (!database.isOpen())
			openDatabase();
		String columns[] = { 
				 "ConnectingTrams",
				 "IsInFreeZone",
				 "IsCityStop",
				 "ConnectingBuses",
				 "ConnectingTrains",
				 "IsPlatFormStop",
				 "stops.StopNo as trackerId",
				 
				 "StopLongitude",
				 "StopLatitude",
				 
				 "IsShelter",
				 "IsYTShelter",
				 "IsEasyAccess",
				 "StopDescription",
				 "StopName",
				 "FlagStopNo",
				 "StopSuburbName",
				 "CityDirection",
				 "Zones",
				 "StopLength",
				 };
		Cursor c;

		c = database.query("stops left outer join connections on connections.StopNo = stops.StopNo",
				columns, null, null, null, null, null, null);

		
		if (c.moveToFirst())
		{
			// A single Location is reused for each row. This works because the distance is
			// computed right after the coordinates are set.
			Location stopLocation = new Location("");
			ArrayList alNearbyStopsUnsorted = new ArrayList();				
			do {
				Stop stop = new Stop();
				fillStopFromCursor(c, stop);
				// The distance uses the full-precision doubles from the cursor, not the truncated
				// microdegree values stored on the Stop.
				double stopLatitudeDouble = c.getDouble(c.getColumnIndex("StopLatitude"));
				double stopLongitudeDouble = c.getDouble(c.getColumnIndex("StopLongitude"));
				
				stopLocation.setLatitude(stopLatitudeDouble);
				stopLocation.setLongitude(stopLongitudeDouble);
					
				NearbyStop nearbyStop = new NearbyStop();
				nearbyStop.setStop(stop);
				nearbyStop.setIntDistance((int)userLocation.distanceTo(stopLocation));
				alNearbyStopsUnsorted.add(nearbyStop);				
			}while(c.moveToNext());
	
			if (alNearbyStopsUnsorted.size() > 0) {
				// Ascending order by whole-metre distance. Collections.sort is stable, so stops at
				// equal distance keep their row order.
				class NearbyStopDistanceComparator implements Comparator
				{
				    public int compareByDistance(NearbyStop stop1, NearbyStop stop2)
				    {
				    	return stop1.getIntDistance() < stop2.getIntDistance() ? -1 : stop1.getIntDistance() == stop2.getIntDistance() ? 0 : 1;
				    }

					
					@Override
					public int compare(Object lhs, Object rhs) {
						return compareByDistance((NearbyStop)lhs, (NearbyStop)rhs);
					}
				}
				
				Collections.sort(alNearbyStopsUnsorted, new NearbyStopDistanceComparator());
				// The walk ends when the stops run out or all three lists have reached the cap.
				// Route numbers and POI names are loaded only for the stops it reaches.
				for (int counter = 0; (counter < alNearbyStopsUnsorted.size()) && 
						((nearbyNearestStops.size() != Constants.kNoOfStops) ||
						(nearbyEasyAccessStops.size() != Constants.kNoOfStops) ||
						(nearbyShelterStops.size() != Constants.kNoOfStops)); counter += 1)
				{
					NearbyStop nearbyStop = (NearbyStop) alNearbyStopsUnsorted.get(counter);
					Stop stop = nearbyStop.getStop();
					
					ArrayList routeNumbers = getRouteNumbers(stop);
					String[] routes = new String[routeNumbers.size()];
					Iterator it = routeNumbers.iterator();
					int routeCount = 0;
					while(it.hasNext()) {
						routes[routeCount] = (String)it.next();						
						routeCount += 1;
					}
					stop.setRoutes(routes);
					
					String poi = getPoiNamesForStop(stop.getTrackerID());
					if (poi != null)
						stop.setPointsOfInterest(poi);
					
					nearbyStop.setStop(stop);
					
					
					// The caps are checked separately, so the easy-access and shelter lists can
					// keep filling after the nearest list is full.
					if (nearbyNearestStops.size() < Constants.kNoOfStops)
						nearbyNearestStops.add(nearbyStop);
					
					if ((stop.isEasyAccessStop()) && (nearbyEasyAccessStops.size() < Constants.kNoOfStops))
						nearbyEasyAccessStops.add(nearbyStop);

					if ((stop.isHasShelter()) && (nearbyShelterStops.size() < Constants.kNoOfStops))
						nearbyShelterStops.add(nearbyStop);
					
				}
			}
		}
		
		c.close();
		
		NearbyStopsLimitedByNoOfStops nearbyStops = new NearbyStopsLimitedByNoOfStops();
		nearbyStops.setEasyAccessStops(nearbyEasyAccessStops);
	 	nearbyStops.setNearbyStops(nearbyNearestStops);
		nearbyStops.setShelterStops(nearbyShelterStops);

		return nearbyStops;
	}	
	
	/**
	 * Chooses the three lists exactly like getNearbyStopsLimited, by distance from userLocation.
	 * Each chosen stop's distance is then replaced by its distance from searchLocation, and the
	 * lists are re-sorted by it. Membership therefore depends on the user's position, while the
	 * reported distance and the order depend on the search point.
	 */
	public NearbyStopsLimitedByNoOfStopsGivenLocation getNearbyStopsLimitedToLocation(Location userLocation, Location searchLocation)
	{
		
		ArrayList nearbyNearestStops = new ArrayList();
		ArrayList nearbyEasyAccessStops = new ArrayList();
		ArrayList nearbyShelterStops = new ArrayList();
		if (database == null)
			openDatabase();

		if (!database.isOpen())
			openDatabase();
		String columns[] = { 
				 "IsInFreeZone",
				 "ConnectingTrams",
				 "IsCityStop",
				 "ConnectingBuses",
				 "ConnectingTrains",
				 "IsPlatFormStop",
				 "stops.StopNo as trackerId",
				 
				 "StopLongitude",
				 "StopLatitude",
				 
				 "IsShelter",
				 "IsYTShelter",
				 "IsEasyAccess",
				 "StopDescription",
				 "StopName",
				 "FlagStopNo",
				 "StopSuburbName",
				 "CityDirection",
				 "Zones",
				 "StopLength",
				 };
		Cursor c;

		c = database.query("stops left outer join connections on connections.StopNo = stops.StopNo",
				columns, null, null, null, null, null, null);

		
		if (c.moveToFirst())
		{
			Location stopLocation = new Location("");
			ArrayList alNearbyStopsUnsorted = new ArrayList();				
			do {
				Stop stop = new Stop();
				fillStopFromCursor(c, stop);
				double stopLatitudeDouble = c.getDouble(c.getColumnIndex("StopLatitude"));
				double stopLongitudeDouble = c.getDouble(c.getColumnIndex("StopLongitude"));
				
				stopLocation.setLatitude(stopLatitudeDouble);
				stopLocation.setLongitude(stopLongitudeDouble);
					
				NearbyStop nearbyStop = new NearbyStop();
				nearbyStop.setStop(stop);
				nearbyStop.setIntDistance((int)userLocation.distanceTo(stopLocation));
				alNearbyStopsUnsorted.add(nearbyStop);				
			}while(c.moveToNext());
	
			if (alNearbyStopsUnsorted.size() > 0) {
				class NearbyStopLocationComparator implements Comparator
				{
				    public int compareByDistance(NearbyStop stop1, NearbyStop stop2)
				    {
				    	return stop1.getIntDistance() < stop2.getIntDistance() ? -1 : stop1.getIntDistance() == stop2.getIntDistance() ? 0 : 1;
				    }

					
					@Override
					public int compare(Object lhs, Object rhs) {
						return compareByDistance((NearbyStop)lhs, (NearbyStop)rhs);
					}
				}
				
				Collections.sort(alNearbyStopsUnsorted, new NearbyStopLocationComparator());
				for (int counter = 0; (counter < alNearbyStopsUnsorted.size()) && 
						((nearbyNearestStops.size() != Constants.kNoOfStops) ||
						(nearbyEasyAccessStops.size() != Constants.kNoOfStops) ||
						(nearbyShelterStops.size() != Constants.kNoOfStops)); counter += 1)
				{
					NearbyStop nearbyStop = (NearbyStop) alNearbyStopsUnsorted.get(counter);
					Stop stop = nearbyStop.getStop();
					
					ArrayList routeNumbers = getRouteNumbers(stop);
					String[] routes = new String[routeNumbers.size()];
					Iterator it = routeNumbers.iterator();
					int routeCount = 0;
					while(it.hasNext()) {
						routes[routeCount] = (String)it.next();						
						routeCount += 1;
					}
					stop.setRoutes(routes);
					
					String poi = getPoiNamesForStop(stop.getTrackerID());
					if (poi != null)
						stop.setPointsOfInterest(poi);
					
					nearbyStop.setStop(stop);
					
					// The new distance uses the stop's microdegree coordinates, so positions are
					// truncated to six decimal places. The NearbyStop objects are shared between
					// lists, so this one assignment updates every list that holds the stop.
					stopLocation.setLatitude(stop.getLatitudeE6() / 1E6);
					stopLocation.setLongitude(stop.getLongitudeE6() / 1E6);
					nearbyStop.setIntDistance((int)stopLocation.distanceTo(searchLocation));
					
					if (nearbyNearestStops.size() < Constants.kNoOfStops)
						nearbyNearestStops.add(nearbyStop);
					
					if ((stop.isEasyAccessStop()) && (nearbyEasyAccessStops.size() < Constants.kNoOfStops))
						nearbyEasyAccessStops.add(nearbyStop);

					if ((stop.isHasShelter()) && (nearbyShelterStops.size() < Constants.kNoOfStops))
						nearbyShelterStops.add(nearbyStop);
					
				}
			
				// A re-sort is needed because the lists were filled in user-distance order. For
				// example, if s1 is 100 m from the user and 900 m from the search point, and s2 is
				// 200 m and 50 m, the final order is s2 (50) then s1 (900).
				Collections.sort(nearbyNearestStops, new NearbyStopLocationComparator());
				Collections.sort(nearbyEasyAccessStops, new NearbyStopLocationComparator());
				Collections.sort(nearbyShelterStops, new NearbyStopLocationComparator());
			}
		}
		
		c.close();
		
		NearbyStopsLimitedByNoOfStopsGivenLocation nearbyStops = new NearbyStopsLimitedByNoOfStopsGivenLocation();
		nearbyStops.setEasyAccessStops(nearbyEasyAccessStops);
	 	nearbyStops.setNearbyStops(nearbyNearestStops);
		nearbyStops.setShelterStops(nearbyShelterStops);

		return nearbyStops;
	}
	
	
	/**
	 * Returns every ticket outlet within Constants.kNearestDistance, sorted nearest first by
	 * insertion, with ties kept in row order. The query reads all columns because
	 * toNearbyTicketOutlet needs the full row.
	 */
	public ArrayList getNearbyTicketOutlets(Location userLocation)
	{
		ArrayList nearbyTicketOutlets = new ArrayList();
		NearbyTicketOutlet tempOutlet = null;
		if (database == null)
			openDatabase();

		if (!database.isOpen())
			openDatabase();

		Cursor c;

		c = database.query("ticketoutlets", null, null, null, null, null, null, null);

		
		if (c.moveToFirst())
		{
			
			do {
				NearbyTicketOutlet nearbyOutlet = toNearbyTicketOutlet(c, userLocation);
				if (nearbyOutlet != null)
				{
					int nearbyOutletsIndex = 0;
					for (nearbyOutletsIndex = 0; nearbyOutletsIndex < nearbyTicketOutlets.size(); nearbyOutletsIndex += 1)
					{
						tempOutlet = (NearbyTicketOutlet) nearbyTicketOutlets.get(nearbyOutletsIndex);
						if (nearbyOutlet.getIntDistance() < tempOutlet.getIntDistance())
						{
							break;
						}			
					}
					
					nearbyTicketOutlets.add(nearbyOutletsIndex, nearbyOutlet);
				}				
			}while(c.moveToNext());
		}
		c.close();
		Log.d("getNearbyTicketOutlets", "outlets = " + nearbyTicketOutlets);
		return nearbyTicketOutlets;		
	}	
	
	/**
	 * Closes the shared handle and then the helper's own. The field keeps its reference, so the
	 * next query sees a closed handle and reopens it.
	 */
	@Override
	public synchronized void close()
	{
		if (database != null)
			database.close();
		super.close();
	}
	
	/**
	 * Finds the Constants.kNoOfStops outlets nearest the user. Only id and coordinates are read
	 * for the full scan, and the full outlet is loaded by id just for the winners.
	 */
	public ArrayList getNearestTicketOutlets(Location userLocation)
	{
		ArrayList nearbyTicketOutlets = new ArrayList();
		if (database == null)
			openDatabase();

		if (!database.isOpen())
			openDatabase();
		String columns[] = { "TicketOutletId", "Longitude", "Latitude" };
		
		
		Cursor c = database.query("ticketoutlets", columns, null, null, null, null, null, null);
		if (c.moveToFirst())
		{
			Location ticketOutletLocation = new Location("");
			ArrayList alNearbyTicketOutletsUnsorted = new ArrayList();
			do {
				// Positions follow the columns array: index 0 is TicketOutletId, 1 is Longitude
				// and 2 is Latitude.
				double ticketOutletLatitude = c.getDouble(2);
				double ticketOutletLongitude = c.getDouble(1);
				
				ticketOutletLocation.setLatitude(ticketOutletLatitude);
				ticketOutletLocation.setLongitude(ticketOutletLongitude);
				
				// The id is read with getShort, so this path handles only outlet ids that fit in
				// 16 bits.
				alNearbyTicketOutletsUnsorted.add(new DistanceAndId((int)userLocation.distanceTo(ticketOutletLocation), c.getShort(0)));
			}while(c.moveToNext());
			
			if (alNearbyTicketOutletsUnsorted.size() > 0) {
				class DistanceAndIdComparator implements Comparator
				{
				    public int compareByDistance(DistanceAndId d1, DistanceAndId d2)
				    {
				    	return d1.getDistance() < d2.getDistance() ? -1 : d1.getDistance() == d2.getDistance() ? 0 : 1;
				    }

					
					@Override
					public int compare(Object lhs, Object rhs) {
						return compareByDistance((DistanceAndId)lhs, (DistanceAndId)rhs);
					}
				}
				
				Collections.sort(alNearbyTicketOutletsUnsorted, new DistanceAndIdComparator());					
				for (int counter = 0; (counter < alNearbyTicketOutletsUnsorted.size()) && (counter < Constants.kNoOfStops); counter += 1)
				{
					NearbyTicketOutlet nearbyTicketOutlet = new NearbyTicketOutlet();
					TicketOutlet ticketOutlet = getTicketOutletById(((DistanceAndId) alNearbyTicketOutletsUnsorted.get(counter)).getId());
					nearbyTicketOutlet.setTicketOutlet(ticketOutlet);
					nearbyTicketOutlet.setIntDistance(((DistanceAndId) alNearbyTicketOutletsUnsorted.get(counter)).getDistance());
					nearbyTicketOutlets.add(nearbyTicketOutlet);
				}
			}
		}
		c.close();
		return nearbyTicketOutlets;		
	}
	/**
	 * Selects the Constants.kNoOfStops outlets nearest userLocation, then reports each one's
	 * distance from location and sorts by that. A nearer search point can reorder the chosen
	 * outlets but cannot bring in others.
	 */
	public ArrayList getNearestTicketOutletsToLocation(Location userLocation, Location location)
	{
		ArrayList nearbyTicketOutlets = new ArrayList();
		if (database == null)
			openDatabase();

		if (!database.isOpen())
			openDatabase();
		String columns[] = { "TicketOutletId", "Longitude", "Latitude" };
		
		
		Cursor c = database.query("ticketoutlets", columns, null, null, null, null, null, null);
		if (c.moveToFirst())
		{
			Location ticketOutletLocation = new Location("");
			ArrayList alNearbyTicketOutletsUnsorted = new ArrayList();
			do {
				double ticketOutletLatitude = c.getDouble(2);
				double ticketOutletLongitude = c.getDouble(1);
				
				ticketOutletLocation.setLatitude(ticketOutletLatitude);
				ticketOutletLocation.setLongitude(ticketOutletLongitude);
				
				alNearbyTicketOutletsUnsorted.add(new DistanceAndId((int)userLocation.distanceTo(ticketOutletLocation), c.getShort(0)));
			}while(c.moveToNext());
			
			if (alNearbyTicketOutletsUnsorted.size() > 0) {
				class DistanceAndIdComparator implements Comparator
				{
				    public int compareByDistance(DistanceAndId d1, DistanceAndId d2)
				    {
				    	return d1.getDistance() < d2.getDistance() ? -1 : d1.getDistance() == d2.getDistance() ? 0 : 1;
				    }

					
					@Override
					public int compare(Object lhs, Object rhs) {
						return compareByDistance((DistanceAndId)lhs, (DistanceAndId)rhs);
					}
				}
				
				
				Collections.sort(alNearbyTicketOutletsUnsorted, new DistanceAndIdComparator());					
				for (int counter = 0; (counter < alNearbyTicketOutletsUnsorted.size()) && (counter < Constants.kNoOfStops); counter += 1)
				{
					NearbyTicketOutlet nearbyTicketOutlet = new NearbyTicketOutlet();
					TicketOutlet ticketOutlet = getTicketOutletById(((DistanceAndId) alNearbyTicketOutletsUnsorted.get(counter)).getId());
					nearbyTicketOutlet.setTicketOutlet(ticketOutlet);
					// The distance uses the loaded outlet's microdegree coordinates, so it depends
					// on getTicketOutletById finding the id.
					ticketOutletLocation.setLatitude(ticketOutlet.getLatitudeE6() / 1E6);
					ticketOutletLocation.setLongitude(ticketOutlet.getLongitudeE6() / 1E6);
					nearbyTicketOutlet.setIntDistance((int)ticketOutletLocation.distanceTo(location));
					nearbyTicketOutlets.add(nearbyTicketOutlet);
				}
				
				class NearbyTicketOutletComparator implements Comparator
				{
				    public int compareByDistance(NearbyTicketOutlet d1, NearbyTicketOutlet d2)
				    {
				    	return d1.getIntDistance() < d2.getIntDistance() ? -1 : d1.getIntDistance() == d2.getIntDistance() ? 0 : 1;
				    }

					
					@Override
					public int compare(Object lhs, Object rhs) {
						return compareByDistance((NearbyTicketOutlet)lhs, (NearbyTicketOutlet)rhs);
					}
				}
				
				Collections.sort(nearbyTicketOutlets, new NearbyTicketOutletComparator());
			}
		}
		c.close();
		return nearbyTicketOutlets;		
	}

	/**
	 * Returns the points of interest linked to a stop, each fully loaded through loadPoiDetails.
	 * That runs more queries per POI, including one per linked stop. The result is an empty list
	 * when there are none or on failure.
	 */
	ArrayList getPoisForStop(int stopId)
	{
		ArrayList pois = new ArrayList();

		if ((database == null) || (!database.isOpen())) {
			try {
				openDatabase();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		if (database != null && database.isOpen()) {
			try {

				Cursor c = database.query("poistops", new String[] {
						"POIId" }, "StopNo=" + stopId, null, null, null, null, null);

				if (c.moveToFirst()) {
					PointOfInterest posInfo = null;
					do {
						posInfo = new PointOfInterest();
						posInfo.setPoiId(c.getInt(c.getColumnIndex("POIId")));
						loadPoiDetails(posInfo);
						pois.add(posInfo);
						
					} while(c.moveToNext());
				}
				c.close();
				
			} catch (Exception e) {
				e.printStackTrace();			
			}
		}
		return pois;
	}
	
	/**
	 * Joins the names of the POIs linked to a stop with commas. It returns null rather than an
	 * empty string when there are none or a query fails.
	 */
	String getPoiNamesForStop(int stopId)
	{
		StringBuffer poiNames = new StringBuffer();

		if ((database == null) || (!database.isOpen())) {
			try {
				openDatabase();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		if (database != null && database.isOpen()) {
			try {

				String query = "poistops join pois on pois.POIId = poistops.POIId";
				Cursor c = database.query(query, new String[] {
						"Name" }, "StopNo=" + stopId, null, null, null, null, null);
				if (c.moveToFirst()) {
					do {
						poiNames.append(c.getString(c.getColumnIndex("Name")) + ",");
					} while(c.moveToNext());
					
					// Removes the trailing comma left by the loop. For example, names "A" and "B"
					// build "A,B," and become "A,B".
					if ((poiNames.length() > 0) && (poiNames.charAt(poiNames.length() - 1) == ','))
						poiNames.deleteCharAt(poiNames.length() - 1);
				}
				
				c.close();
				
			} catch (Exception e) {
				e.printStackTrace();			
			}
		}
		

		if (poiNames.length() == 0)
			return null;
		else
			return poiNames.toString();
	}
	
	
	/**
	 * Maps an internal route number to its headboard number, the reverse of getRouteNo. When
	 * several rows match, the last one wins, and the result is null when none match or on failure.
	 */
	public String getRouteHeadboardNo(int routeNo) {
		if ((database == null) || (!database.isOpen())) {
			try {
				openDatabase();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		String headBoardNo = null;
		if (database != null && database.isOpen()) {
			try {
				Cursor c = database.query("routes", new String[] {
						"HeadboardRouteNo" }, "RouteNo=" + routeNo, null, null, null, null, null);

				if (c.moveToFirst())
				{				
					do {
						headBoardNo = c.getString(0);
					} while(c.moveToNext());

				}
				
				c.close();
			} catch (Exception e) {
				e.printStackTrace();			
			}
		}
		
		return headBoardNo;		
	}
	
	/**
	 * Returns the distinct headboard numbers of the main routes that stop at the stop, ordered by
	 * internal route number. It uses the database field without opening it, so a caller must have
	 * opened it; a null or closed handle makes it throw.
	 */
	public String[] getMainRouteNumbers(Stop stop) {
		String query = "stops join routesandstops on stops.StopNo = routesandstops.StopNo  join routes on routesandstops.RouteNo = routes.RouteNo";
		
		Cursor c = database.query(query, new String[] {"DISTINCT HeadboardRouteNo"}, 
				"stops.StopNo = " + stop.getTrackerID() + " and IsMainRoute = 1",
    			null, null, null,
    			"routesandstops.RouteNo", 
    			null);
		ArrayList routerNumbers = new ArrayList();
		if (c.moveToFirst())
		{
			do {
				routerNumbers.add(c.getString(0));
			}while (c.moveToNext());
		}
		
		c.close();
		
		String[] routes = new String[routerNumbers.size()];
		
		Iterator it = routerNumbers.iterator();
		int counter = 0;
		
		while(it.hasNext())
		{
			routes[counter] = (String)it.next();						
			counter += 1;
		}

		return routes;
	}	
	
	/**
	 * Returns the main routes serving the stop as Route objects that carry IsUpDestination. One
	 * row is produced per routesandstops entry, so a route listed for the stop in both directions
	 * yields two Routes. Ordered by internal route number.
	 */
	public ArrayList getRoutesForStop(Stop stop) {
		if (database == null)
			openDatabase();

		if (!database.isOpen())
			openDatabase();
		
		ArrayList routes = new ArrayList();
		
		String query = "routesandstops join routes on routesandstops.RouteNo = routes.RouteNo";
		Cursor c = database.query(query, 
				new String[] {"HeadboardRouteNo", "Description", "UpDestination", "DownDestination",
				"Colour", "IsMainRoute", "IsUpDestination"}, 
				"routesandstops.StopNo = " + stop.getTrackerID() + " and IsMainRoute = 1",
    			null, null, null, "routes.RouteNo", null);

		if (c.moveToFirst())
		{
			do {
				routes.add(toRouteWithUpDestination(c));
			}while (c.moveToNext());
		}
		
		c.close();
		
		return routes;
	}	
	
	/**
	 * Same query as getMainRouteNumbers, returned as a list. It is private and also depends on the
	 * caller having opened the database.
	 */
	private ArrayList getRouteNumbers(Stop stop)
	{
		String query = "stops join routesandstops on stops.StopNo = routesandstops.StopNo join routes on routesandstops.RouteNo = routes.RouteNo";
		Cursor c = database.query(query, new String[] {"DISTINCT HeadboardRouteNo"}, 
				"stops.StopNo = " + stop.getTrackerID() + " and IsMainRoute = 1",
    			null, null, null,
    			"routesandstops.RouteNo", 
    			null);
		ArrayList routerNumbers = new ArrayList();
		if (c.moveToFirst())
		{
			do {
				routerNumbers.add(c.getString(0));
			}while (c.moveToNext());
		}
		
		c.close();
		
		return routerNumbers;		
	}
	
	/**
	 * Loads one ticket outlet by id with every column, so toTicketOutlet finds all it needs. The
	 * result is null when no row matches or the query throws.
	 */
	private TicketOutlet getTicketOutletById(long id)
	{
		if (database == null)
			openDatabase();

		if (!database.isOpen())
			openDatabase();


		TicketOutlet outlet = null;
		
		try {
			Cursor c;
			
			c = database.query("ticketoutlets", null, "TicketOutletId=" + id,
					null, null, null, null, null);

			if (c.moveToFirst())
					outlet = toTicketOutlet(c);

			c.close();

		} catch (Exception e) {
			e.printStackTrace();			
		}
		
		
		return outlet;
	}
	
	/**
	 * Computes the outlet's distance first and maps the remaining columns only when it is below
	 * Constants.kNearestDistance. Otherwise it returns null and those columns are never read. The
	 * cursor must contain every column named here, or getColumnIndexOrThrow throws
	 * IllegalArgumentException.
	 */
	private NearbyTicketOutlet toNearbyTicketOutlet(Cursor c, Location userLocation)
	{	
		NearbyTicketOutlet nearbyOutlet = null;

		int idx_latitude = c.getColumnIndexOrThrow("Latitude");
		int idx_longitude = c.getColumnIndexOrThrow("Longitude");
		Location ticketOutletLocation = new Location("");
		ticketOutletLocation.setLatitude(c.getDouble(idx_latitude));
		ticketOutletLocation.setLongitude(c.getDouble(idx_longitude));


		int ticketOutletDistance = (int)Math.abs(ticketOutletLocation.distanceTo(userLocation));
		if (ticketOutletDistance < Constants.kNearestDistance) {
			int idx_name = c.getColumnIndexOrThrow("Name");
			int idx_address = c.getColumnIndexOrThrow("Address");
			int idx_suburb = c.getColumnIndexOrThrow("Suburb");
			int idx_metcard = c.getColumnIndexOrThrow("HasMetcard");
			int idx_myki = c.getColumnIndexOrThrow("HasMyki");
			int idx_myki_topup = c.getColumnIndexOrThrow("HasMykiTopUp");
			int idx_full_time = c.getColumnIndexOrThrow("Is24Hour");
			int idx_outletId = c.getColumnIndexOrThrow("TicketOutletId");

			TicketOutlet outlet = new TicketOutlet();
			outlet.setName(c.getString(idx_name));
			outlet.setAddress(c.getString(idx_address));
			// The cast truncates toward zero. For example, -37.8136 * 1E6 gives -37813600.
			outlet.setLatitudeE6((int)(c.getDouble(idx_latitude) * 1E6));
			outlet.setLongitudeE6((int)(c.getDouble(idx_longitude) * 1E6));
			outlet.setSuburb(c.getString(idx_suburb));

			if (c.getInt(idx_metcard) == 1)
				outlet.setHasMetcard(true);
			else
				outlet.setHasMetcard(false);

			if (c.getInt(idx_myki) == 1)
				outlet.setHasMykiCard(true);
			else
				outlet.setHasMykiCard(false);

			if (c.getInt(idx_myki_topup) == 1)
				outlet.setHasMykiTopUp(true);
			else
				outlet.setHasMykiTopUp(false);

			if (c.getInt(idx_full_time) == 1)
				outlet.setIs24Hours(true);
			else
				outlet.setIs24Hours(false);

			outlet.setOutletId(c.getInt(idx_outletId));

			if (c.getInt(idx_myki_topup) == 1)
				outlet.setHasMykiTopUp(true);
			else
				outlet.setHasMykiTopUp(false);
			
			nearbyOutlet = new NearbyTicketOutlet(outlet, ticketOutletDistance);
		}
		
		return nearbyOutlet;
	}

	/**
	 * Same filtering as toNearbyTicketOutlet, for stops. It returns null at or beyond
	 * Constants.kNearestDistance, and otherwise a NearbyStop with a Stop built from the row. The
	 * cursor must expose the alias trackerId and every other column named here.
	 */
	private NearbyStop toNearbyStop(Cursor c, Location userLocation)
	{
		
		NearbyStop nrbStop = null;

		int idx_latitude = c.getColumnIndexOrThrow("StopLatitude");
		int idx_longitude = c.getColumnIndexOrThrow("StopLongitude");
		Location stop = new Location("");
		stop.setLatitude(c.getDouble(idx_latitude));
		stop.setLongitude(c.getDouble(idx_longitude));

		
		int stopDistance = Math.abs((int)stop.distanceTo(userLocation));
		if (stopDistance < Constants.kNearestDistance) {
			int idx_trackerId = c.getColumnIndexOrThrow("trackerId");
			int idx_stop_name = c.getColumnIndexOrThrow("StopName");
			
			int idx_is_platform = c.getColumnIndexOrThrow("IsPlatFormStop");
			int idx_is_city = c.getColumnIndexOrThrow("IsCityStop");
			int idx_is_free = c.getColumnIndexOrThrow("IsInFreeZone");
			int idx_has_shelter = c.getColumnIndexOrThrow("IsShelter");
			int idx_yt_has_shelter = c.getColumnIndexOrThrow("IsYTShelter");

			int idx_stop_desc = c.getColumnIndexOrThrow("StopDescription");
			int idx_connecting_buses = c.getColumnIndexOrThrow("ConnectingBuses");
			int idx_connecting_trains = c.getColumnIndexOrThrow("ConnectingTrains");
			int idx_connecting_trams = c.getColumnIndexOrThrow("ConnectingTrams");
			int idx_is_easy_access = c.getColumnIndexOrThrow("IsEasyAccess"); 
			int idx_andway_no = c.getColumnIndexOrThrow("FlagStopNo");
			
			int idx_city_direction = c.getColumnIndexOrThrow("CityDirection");
			int idx_suburb = c.getColumnIndexOrThrow("StopSuburbName");
			int idx_stop_length = c.getColumnIndexOrThrow("StopLength");
			
			
			Stop tempStop = new Stop();
			tempStop.setTrackerID(c.getInt(idx_trackerId));

			if (c.getInt(idx_is_free) == 1)
				tempStop.setIsInFreeZone(true);
			else
				tempStop.setIsInFreeZone(false);
			
			if (c.getInt(idx_is_city) == 1)
				tempStop.setCityStop(true);
			else
				tempStop.setCityStop(false);
			
			// A null CityDirection is replaced by the fixed text below, so getCityDirection is
			// non-null after this.
			tempStop.setCityDirection(c.getString(idx_city_direction));
			if (tempStop.getCityDirection() == null)
				tempStop.setCityDirection("test direction");

			
			// Connection columns holding the text "null" or "-" become empty strings, while a real
			// SQL NULL is passed through as null.
			String connectingTrains = c.getString(idx_connecting_trains);
			if ((connectingTrains != null) && ((connectingTrains.equalsIgnoreCase("null")) || (connectingTrains.equalsIgnoreCase("-"))))
				connectingTrains = "";
			
			String connectingTrams = c.getString(idx_connecting_trams);
			if ((connectingTrams != null) && ((connectingTrams.equalsIgnoreCase("null")) || (connectingTrams.equalsIgnoreCase("-"))))
				connectingTrams = "";
			
			String connectingBuses = c.getString(idx_connecting_buses);
			
			if ((connectingBuses != null) && ((connectingBuses.equalsIgnoreCase("null")) || (connectingBuses.equalsIgnoreCase("-"))))
				connectingBuses = "";

			tempStop.setConnectingTrains(connectingTrains);
			tempStop.setConnectingTrams(connectingTrams);
			tempStop.setConnectingBuses(connectingBuses);

			if (c.getInt(idx_is_easy_access) == 1)
				tempStop.setEasyAccessStop(true);
			else
				tempStop.setEasyAccessStop(false);


			// A stop counts as sheltered when either of the two shelter columns is 1.
			if ((c.getInt(idx_has_shelter) == 1) || (c.getInt(idx_yt_has_shelter) == 1))
				tempStop.setHasShelter(true);
			else
				tempStop.setHasShelter(false);


			tempStop.setLatitudeE6((int)(c.getDouble(idx_latitude) * 1E6));
			tempStop.setLongitudeE6((int)(c.getDouble(idx_longitude) * 1E6));
												
			if (c.getInt(idx_is_platform) == 1)
				tempStop.setPlatformStop(true);
			else
				tempStop.setPlatformStop(false);

			
			tempStop.setStopDescription(c.getString(idx_stop_desc));
			tempStop.setSuburb(c.getString(idx_suburb));
			tempStop.setStopNumber(c.getString(idx_andway_no));
			tempStop.setStopName(c.getString(idx_stop_name));
			if (idx_stop_length > -1)
				tempStop.setLength(c.getInt(idx_stop_length));
			nrbStop = new NearbyStop(tempStop, stopDistance);
		}
		
		return nrbStop;
	}	
	
	
	/**
	 * Fills a POI from its pois row, then sets its connection strings from its linked stops.
	 * Several optional text columns are stored as the literal text "null", which is turned into an
	 * empty string.
	 */
	private void loadPoiDetails(PointOfInterest posInfo) {
		if (database == null) {
			try {
				openDatabase();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		
		if (database == null || !database.isOpen())
			try {
				openDatabase();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}

		if (database != null && database.isOpen()) {
			try {
				Cursor c = database.query("pois", null, "POIId=" + posInfo.getPoiId(), null, null, null, null, null);
				if (c.moveToFirst()) {
					do {
						posInfo.setDescription(c.getString(c.getColumnIndex("POIDescription")));
						
						// the database stores missing values as the text "null"
						String email = c.getString(c.getColumnIndex("EmailAddress"));
						// These columns are expected to hold text. An SQL NULL would make
						// equalsIgnoreCase throw, and the handler below would leave the POI filled
						// only up to that field.
						posInfo.setEmail(email.equalsIgnoreCase("null") ? "" : email);
						posInfo.setEntryFree(c.getString(c.getColumnIndex("HasEntryFee")));
						posInfo.setHasDisabled(c.getInt(c.getColumnIndex("HasDisabledAccess")) == 1);
						posInfo.setHasToilet(c.getInt(c.getColumnIndex("HasToilets")) == 1);
						posInfo.setLatitude(c.getFloat(c.getColumnIndex("Latitude")));
						posInfo.setLongitude(c.getFloat(c.getColumnIndex("Longitude")));
						posInfo.setName(c.getString(c.getColumnIndex("Name")));
						
						String openingHours = c.getString(c.getColumnIndex("OpeningHours"));
						posInfo.setOpeningHours(openingHours.equalsIgnoreCase("null") ? "" : openingHours);
						
						String phone = c.getString(c.getColumnIndex("PhoneNumber"));
						posInfo.setPhone(phone.equalsIgnoreCase("null") ? "" : phone);
						
						String postCode = c.getString(c.getColumnIndex("PostCode"));
						posInfo.setPostCode(postCode.equalsIgnoreCase("null") ? "" : postCode);
						
						String streetAddress = c.getString(c.getColumnIndex("StreetAddress"));
						posInfo.setStreetAddress(streetAddress.equalsIgnoreCase("null") ? "" : streetAddress);
						
						String suburb = c.getString(c.getColumnIndex("Suburb"));
						posInfo.setSuburb(suburb.equalsIgnoreCase("null") ? "" : suburb);
						
						String webAddress = c.getString(c.getColumnIndex("WebAddress"));
						posInfo.setWebAddress(webAddress.equalsIgnoreCase("null") ? "" : webAddress);
						
						loadPoiConnections(posInfo);
					} while (c.moveToNext());
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Merges the bus, train and tram connections of every stop linked to the POI. Each
	 * comma-separated list is split, parts that are "" or " " are dropped, duplicates are removed
	 * in HashSets, and the parts are joined again with commas. For example, "200,201" and
	 * "201,202" give the parts 200, 201 and 202 once each, in the set's unspecified order.
	 */
	private void loadPoiConnections(PointOfInterest posInfo) {		

		ArrayList linkedStops = getStopsForPoi(posInfo.getPoiId());
		if (linkedStops != null) {
		
			Set busConnections = new HashSet();
			Set trainConnections = new HashSet();
			Set tramConnections = new HashSet();
			
			for(int stopIndex = 0; stopIndex < linkedStops.size(); stopIndex += 1) {
				Stop stop = (Stop)linkedStops.get(stopIndex);
				// Unlike the row mappers, this compares the text "null" case-sensitively. Parts
				// with surrounding spaces, such as " 201", count as different from "201".
				if ((stop.getConnectingBuses() != null) && (!stop.getConnectingBuses().equals("")) && (!stop.getConnectingBuses().equals("null"))) {
					String[] busPartsArray = stop.getConnectingBuses().split(",");
					if (busPartsArray != null){
						for(String temp : busPartsArray) {
							if ((!temp.equalsIgnoreCase("")) && (!temp.equalsIgnoreCase(" "))) {
								busConnections.add(temp);
							}
						}
					}
				}
				
				if ((stop.getConnectingTrains() != null) && (!stop.getConnectingTrains().equals("")) && (!stop.getConnectingTrains().equals("null"))) {
					String[] trainPartsArray = stop.getConnectingTrains().split(",");
					if (trainPartsArray != null){
						for(String temp : trainPartsArray) {
							if ((!temp.equalsIgnoreCase("")) && (!temp.equalsIgnoreCase(" "))) {
								trainConnections.add(temp);
							}
						}
					}
				}
				
				if ((stop.getConnectingTrams() != null) && (!stop.getConnectingTrams().equals("")) && (!stop.getConnectingTrams().equals("null"))) {
					String[] tramPartsArray = stop.getConnectingTrams().split(",");
					if (tramPartsArray != null){
						for(String temp : tramPartsArray) {
							if ((!temp.equalsIgnoreCase("")) && (!temp.equalsIgnoreCase(" "))) {
								tramConnections.add(temp);
							}
						}
					}
				}
				
			}
			StringBuffer connectionBuf = new StringBuffer();
			Iterator it = busConnections.iterator();
			while(it.hasNext())
			{
				String temp = (String)it.next();
	
				if (!temp.equalsIgnoreCase(""))
				{
					if (connectionBuf.length() == 0)
					{
						connectionBuf.append(temp);
					}else
					{
						connectionBuf.append("," + temp);
					}				
				}
			}
			// All three fields are set even when a set is empty, so earlier connection values on
			// the POI are replaced by empty strings.
			posInfo.setConnectingBuses(connectionBuf.toString());
	
			StringBuffer connectionTrainBuf = new StringBuffer();
			Iterator itTrain = trainConnections.iterator();
			while(itTrain.hasNext())
			{
				String temp = (String)itTrain.next();
	
				if (!temp.equalsIgnoreCase(""))
				{
					if (connectionTrainBuf.length() == 0)
					{
						connectionTrainBuf.append(temp);
					}else
					{
						connectionTrainBuf.append("," + temp);
					}				
				}
			}		
			posInfo.setConnectingTrains(connectionTrainBuf.toString());
	
			
			StringBuffer connectionTramBuf = new StringBuffer();
			Iterator itTram = tramConnections.iterator();
			while(itTram.hasNext())
			{
				String temp = (String)itTram.next();
	
				if (!temp.equalsIgnoreCase(""))
				{
					if (connectionTramBuf.length() == 0)
					{
						connectionTramBuf.append(temp);
					}else
					{
						connectionTramBuf.append("," + temp);
					}				
				}
			}		
			posInfo.setConnectingTrams(connectionTramBuf.toString());
		}
		
	}
	
	/**
	 * Matches on the FlagStopNo string, ignoring case, and scans the whole list even after a
	 * match. Used by getStopsOnRoute to drop repeated stops.
	 */
	private boolean containsStop(ArrayList stops, Stop stop) {
		boolean contains = false;
		for (int i = 0; i < stops.size(); i += 1) {
			Stop temp = (Stop) stops.get(i);
			if (temp.getStopNumber().equalsIgnoreCase(stop.getStopNumber()))
				contains = true;
		}
		
		return contains;
	}
	
	/**
	 * Maps a full pois row as-is. Unlike loadPoiDetails, it keeps "null" texts unchanged and reads
	 * coordinates as doubles. Every listed column must be present.
	 */
	private PointOfInterest toPointOfInterest(Cursor cursor) {
		int idx_pointOfInterestId = cursor.getColumnIndexOrThrow("POIId");
		int idx_description = cursor.getColumnIndexOrThrow("POIDescription");
		int idx_latitude = cursor.getColumnIndexOrThrow("Latitude");
		int idx_longitude = cursor.getColumnIndexOrThrow("Longitude");
		int idx_name = cursor.getColumnIndexOrThrow("Name");
		int idx_phone = cursor.getColumnIndexOrThrow("PhoneNumber");
		int idx_web_address = cursor.getColumnIndexOrThrow("WebAddress");
		int idx_email = cursor.getColumnIndexOrThrow("EmailAddress");		
		int idx_street_address = cursor.getColumnIndexOrThrow("StreetAddress");
		int idx_suburb = cursor.getColumnIndexOrThrow("Suburb");
		int idx_post_code = cursor.getColumnIndexOrThrow("PostCode");		
		int idx_disabled = cursor.getColumnIndexOrThrow("HasDisabledAccess");
		int idx_toilet = cursor.getColumnIndexOrThrow("HasToilets");
		int idx_opening_hours = cursor.getColumnIndexOrThrow("OpeningHours");
		int idx_entry_free = cursor.getColumnIndexOrThrow("HasEntryFee");
		
		PointOfInterest posInfo = new PointOfInterest();
		posInfo.setPoiId(cursor.getInt(idx_pointOfInterestId));
		posInfo.setDescription(cursor.getString(idx_description));
		posInfo.setLatitude(cursor.getDouble(idx_latitude));
		posInfo.setLongitude(cursor.getDouble(idx_longitude));
		posInfo.setName(cursor.getString(idx_name));
		posInfo.setPhone(cursor.getString(idx_phone));
		posInfo.setWebAddress(cursor.getString(idx_web_address));
		posInfo.setEmail(cursor.getString(idx_email));
		posInfo.setStreetAddress(cursor.getString(idx_street_address));
		posInfo.setSuburb(cursor.getString(idx_suburb));
		posInfo.setPostCode(cursor.getString(idx_post_code));
		
		if (cursor.getInt(idx_disabled) == 1)
			posInfo.setHasDisabled(true);
		else
			posInfo.setHasDisabled(false);
		
		if (cursor.getInt(idx_toilet) == 1)
			posInfo.setHasToilet(true);
		else
			posInfo.setHasToilet(false);
		
		posInfo.setOpeningHours(cursor.getString(idx_opening_hours));  
		posInfo.setEntryFree(cursor.getString(idx_entry_free));
		
		return posInfo;
	}
	
	/**
	 * Returns the stops linked to a POI, each filled through fillStopDetails. Only stops whose
	 * tracker id is positive are kept. Open and query errors reach the caller.
	 */
	private ArrayList getStopsForPoi(int poiId)
	{
		ArrayList stopsForPoi = new ArrayList();
		
		if (database == null)
			openDatabase();

		if (!database.isOpen())
			openDatabase();

		Cursor c;
		
		c = database.query("poistops", new String[] {"StopNo"}, "POIId = " + poiId, null, null, null, null, null);

		if (c.moveToFirst())
		{
			do {
				Stop stop = new Stop();
				stop.setTrackerID(c.getInt(0));
				fillStopDetails(stop);
				
				if (stop.getTrackerID() > 0)
					stopsForPoi.add(stop);
			}while(c.moveToNext());
		}

		
		c.close();

		return stopsForPoi;		
	}
	
	
	/**
	 * Searches each selected category with SQL LIKE on "%criteria%". Stops also match when their
	 * number equals the raw criteria. The result is null when nothing matches in any selected
	 * category, and a category's list is set only when it has rows. Because the database is opened
	 * read-only, search never changes data.
	 */
	public SearchResult search(String criteria, boolean stops, boolean stopsWithShelter, boolean stopsEasyAccess, 
							   boolean ticketOutlets, boolean pointsOfInterest) {
		
		// For example, criteria "park" becomes "%park%", which matches "Parkville". SQLite's LIKE
		// ignores ASCII case.
		String searchParam = "%" + criteria + "%";
		
		if (database == null)
			openDatabase();

		if (!database.isOpen())
			openDatabase();
			
		SearchResult searchRes = null;
		
		if (stops || (stopsWithShelter || stopsEasyAccess) )
		{
			String colums[] = {
					 "IsInFreeZone",
					 "ConnectingTrams",
					 "IsCityStop",
					 "ConnectingBuses",
					 "ConnectingTrains",
					 "IsPlatFormStop",
					 "stops.StopNo AS trackerId",
					 
					 "StopLength",
					 "StopLongitude",
					 "StopLatitude",
	
					 "IsShelter",
					 "IsYTShelter",
					 "IsEasyAccess",
					 "StopDescription",
					 "StopName",
					 "FlagStopNo",
					 "StopSuburbName",
					 "Zones",
					 "CityDirection",
					 };		
			
			StringBuffer where = new StringBuffer("(StopSuburbName like ? or StopName like ? or stops.StopNo=?)");
			// With both filters the conditions are ORed, so a stop passes with either shelter or
			// easy access. With one filter only that condition applies, and with neither any
			// matching stop passes.
			if (stopsWithShelter && stopsEasyAccess)
			{
				where.append(" and (IsShelter=\"1\" or IsYTShelter=\"1\" or IsEasyAccess=\"1\")");
			}else {
				if (stopsWithShelter)
					where.append(" and (IsShelter=\"1\" or IsYTShelter=\"1\")");
				if (stopsEasyAccess)
					where.append(" and IsEasyAccess=\"1\"");
			}
					
			
			Cursor c = database.query("stops left outer join connections on stops.StopNo = connections.StopNo",  	 
					colums, 
					where.toString(), 
					new String[] {searchParam, searchParam, criteria}, 
					null, null, null, null);

			ArrayList allLocalStops = new ArrayList();
			if (c.moveToFirst())
			{
				searchRes = new SearchResult();
				do {
					Stop tempStop = new Stop();
					fillStopFromCursor(c, tempStop);
					
					String poi = getPoiNamesForStop(tempStop.getTrackerID());
					if (poi != null)
						tempStop.setPointsOfInterest(poi);
					
					// Each found stop also gets its POI names and main route numbers, which costs
					// two extra queries per stop.
					ArrayList routeNumbers = getRouteNumbers(tempStop);
					String[] routes = new String[routeNumbers.size()];
					Iterator it = routeNumbers.iterator();
					int routeCount = 0;
					while(it.hasNext())
					{
						routes[routeCount] = (String)it.next();						
						routeCount += 1;
					}
					tempStop.setRoutes(routes);
				
					allLocalStops.add(tempStop);
				}while(c.moveToNext());
				searchRes.setAlStops(allLocalStops);
			}		
			c.close();
		}

		if (ticketOutlets)
		{
			String colums[] = { "TicketOutletId", "Name", "Address", 
					"Suburb", "HasMetcard", "HasMyki", "Is24Hour",
					"Latitude", "Longitude", "HasMykiTopUp"};
			
			Cursor c = database.query("ticketoutlets", colums, "Name like ? or Suburb like ? or Address like ?", 
					new String[] {searchParam, searchParam, searchParam}, 
    				null, null, null, null);

			ArrayList allLocalOutletes = new ArrayList();
			if (c.moveToFirst())
			{
				if (searchRes == null)
					searchRes = new SearchResult();
				do {
					TicketOutlet tempOutlet = toTicketOutlet(c);
					if (tempOutlet != null)
						allLocalOutletes.add(tempOutlet);
				}while(c.moveToNext());
				searchRes.setAlTicketOutlet(allLocalOutletes);
			}		
			c.close();
		}
		
		if (pointsOfInterest)
		{
			String colums[] = { "POIId", "Name", "POIDescription", 
					"PhoneNumber", "WebAddress", "EmailAddress", "HasDisabledAccess", 
					"HasToilets", "OpeningHours", "HasEntryFee", "StreetAddress",
					"Suburb", "PostCode", "Latitude", "Longitude"};
			
			Cursor c = database.query("pois", colums, "Name like ? or POIDescription like ? or PostCode like ? or StreetAddress like ? or Suburb like ?", 
    		new String[] {searchParam, searchParam, searchParam, searchParam, searchParam}, 
			null, null, null, null);

			ArrayList allLocalPois = new ArrayList();
			if (c.moveToFirst())
			{
				if (searchRes == null)
					searchRes = new SearchResult();
				// For each POI, the connections of its linked stops are gathered from a join,
				// de-duplicated in order of first appearance and sorted ignoring case. For
				// example, buses "2,1" then "1,3" give [2,1,3], sorted to "1,2,3".
				do {
					PointOfInterest posInfo = toPointOfInterest(c);
					
					//add POI stops
					String columnsPoi[] = { "ConnectingBuses", "ConnectingTrains", "ConnectingTrams" };

					
					Cursor poiCursor = database.query("poistops join connections on poistops.StopNo = connections.StopNo",
										  columnsPoi, "poistops.POIId = " + posInfo.getPoiId(), 
							null, null, null, null, null);
					
					if (poiCursor.moveToFirst()) {
						
						ArrayList allConnectingBuses = new ArrayList(); 
						ArrayList allConnectingTrains = new ArrayList(); 
						ArrayList allConnectingTrams = new ArrayList();
						
						do {
							String connectingBuses =  poiCursor.getString(poiCursor.getColumnIndex("ConnectingBuses"));
							// A connections value of " " or "null" is skipped. Other values are
							// split on commas, and the parts are kept as-is, including any blanks.
							if ((!connectingBuses.equalsIgnoreCase(" ")) && (!connectingBuses.equalsIgnoreCase("null")))
							{
								String[] conBusesArray = connectingBuses.split(",");
								for (String conBus : conBusesArray) {
									if (!allConnectingBuses.contains(conBus))
										allConnectingBuses.add(conBus);
								}
							}

							String connectingTrains =  poiCursor.getString(poiCursor.getColumnIndex("ConnectingTrains"));
							if ((!connectingTrains.equalsIgnoreCase(" ")) && (!connectingTrains.equalsIgnoreCase("null")))
							{
								String[] conTrainsArray = connectingTrains.split(",");
								for (String conTrain : conTrainsArray) {
									if (!allConnectingTrains.contains(conTrain))
										allConnectingTrains.add(conTrain);
								}
							}
							String connectingTrams =  poiCursor.getString(poiCursor.getColumnIndex("ConnectingTrams"));
							if ((!connectingTrams.equalsIgnoreCase(" ")) && (!connectingTrams.equalsIgnoreCase("null")))
							{
								String[] conTramsArray = connectingTrams.split(",");
								for (String conTram : conTramsArray) {
									if (!allConnectingTrams.contains(conTram))
										allConnectingTrams.add(conTram);
								}
							}
								
						} while(poiCursor.moveToNext());
						
						
						Comparator comp = new Comparator() {
				
							public int compareNames(String A, String B) {
								return A.compareToIgnoreCase(B);
							}
							@Override
							public int compare(Object lhs, Object rhs) {
								return compareNames((String)lhs, (String)rhs);
							}
						};
						
						Collections.sort(allConnectingBuses, comp);
						Collections.sort(allConnectingTrains, comp);
						Collections.sort(allConnectingTrams, comp);
	
						StringBuffer connectingBuses = new StringBuffer();
						for (int counter = 0; counter < allConnectingBuses.size(); counter += 1) {
							connectingBuses.append((String)allConnectingBuses.get(counter) + ",");
						}
						// The trailing comma from the loop is removed. A field is set only when at
						// least one part was collected.
						if (connectingBuses.length() > 0) {
							if (connectingBuses.charAt(connectingBuses.length() - 1) == ',')
								connectingBuses.deleteCharAt(connectingBuses.length() - 1);
							posInfo.setConnectingBuses(connectingBuses.toString());
						}
	
						StringBuffer connectingTrains = new StringBuffer();
						for (int counter = 0; counter < allConnectingTrains.size(); counter += 1) {
							connectingTrains.append((String)allConnectingTrains.get(counter) + ",");
						}
						if (connectingTrains.length() > 0) {
							if (connectingTrains.charAt(connectingTrains.length() - 1) == ',')
								connectingTrains.deleteCharAt(connectingTrains.length() - 1);
							posInfo.setConnectingTrains(connectingTrains.toString());
						}
						
						StringBuffer connectingTrams = new StringBuffer();
						for (int counter = 0; counter < allConnectingTrams.size(); counter += 1) {
							connectingTrams.append((String)allConnectingTrams.get(counter) + ",");
						}
						if (connectingTrams.length() > 0) {
							if (connectingTrams.charAt(connectingTrams.length() - 1) == ',')
								connectingTrams.deleteCharAt(connectingTrams.length() - 1);
							posInfo.setConnectingTrams(connectingTrams.toString());
						}
					}
					poiCursor.close();
					// loadPoiConnections then sets the three connection fields again from the
					// POI's linked stops, so its joined values are the ones the result carries.
					loadPoiConnections(posInfo);
					
					allLocalPois.add(posInfo);
				}while(c.moveToNext());
				   
				searchRes.setAlPointOfInterest(allLocalPois);
			}
			
			c.close();
		}
		
		return searchRes;
		
	}
	
	/**
	 * Returns a Stop filled from the stops and connections join, without routes or POI names. With
	 * no matching row it returns an empty new Stop rather than null. Open and query errors reach
	 * the caller.
	 */
	public Stop getStop(int stopId) {
		
		Stop stop = new Stop();
		
		if (database == null)
			openDatabase();

		if (!database.isOpen())
			openDatabase();

		String columns[] = { 
				 "IsInFreeZone",
				 "ConnectingTrams",
				 "IsCityStop",
				 "ConnectingBuses",
				 "ConnectingTrains",
				 "IsPlatFormStop",
				 "stops.StopNo as trackerId",
				 
				 "StopLongitude",
				 "StopLatitude",

				 "IsShelter",
				 "IsYTShelter",
				 "IsEasyAccess",
				 "StopDescription",
				 "StopName",
				 "FlagStopNo",
				 "StopSuburbName",
				 "CityDirection",
				 "Zones",
				 "StopLength",
				 };
		
		Cursor c = database.query("stops left outer join connections on connections.StopNo = stops.StopNo",
								 columns, "stops.StopNo=?",
								 new String[] {Integer.toString(stopId)}, null, null, null, null);
		if (c.moveToFirst())
		{
			fillStopFromCursor(c, stop);
		}
		c.close();
		
		return stop;
		
	}
	

	/**
	 * Counts the rows of the same join and filter as getStopsOnRoute. The direction is passed as
	 * "1" or "0". getStopsOnRoute drops repeated and non-positive stops, so its list can be
	 * shorter than this count.
	 */
	public int countStopsOnRoute(String routeNumber, boolean isUpDestination) {

		String updestination = isUpDestination ? "1" : "0";

		if (database == null)
			openDatabase();

		if (!database.isOpen())
			openDatabase();

		String columns[] = { "stops.StopNo as trackerId" };
		
		StringBuffer selection = new StringBuffer();
		selection.append("HeadboardRouteNo =? and IsUpDestination =?");
		// For headboard "3a" the rows are further limited to internal route 4.
		if (routeNumber.equalsIgnoreCase("3a"))
			selection.append(" and routes.RouteNo=4");

		String query = "routesandstops left outer join turns on routesandstops.RouteNo = turns.RouteNo"
				+ " and routesandstops.StopNo = turns.StopNo and routesandstops.StopSequence = turns.StopSequence"
				+ " join stops on stops.StopNo = routesandstops.StopNo"
				+ " left outer join connections on stops.StopNo = connections.StopNo"
				+ " join routes on routesandstops.RouteNo = routes.RouteNo";
		
		Cursor c = database.query(query, 
								columns, selection.toString(), 
								new String[] { routeNumber, updestination }, null, null, null, null);
		int count = 0;
		if (c != null) {
			count = c.getCount();
			c.close();
		}
		
		return count;
	}
	
	
	/**
	 * Returns the stops of one route in one direction, in StopSequence order, each carrying its
	 * turn type, main route numbers and POI names. The left join on turns matches route, stop and
	 * sequence together, so a turn applies only at that exact position in the sequence.
	 */
	public ArrayList getStopsOnRoute(String routeNumber, boolean isUpDestination) {
		
		String updestination = isUpDestination ? "1" : "0";

		ArrayList routeStops = new ArrayList();
		if (database == null)
			openDatabase();

		if (!database.isOpen())
			openDatabase();

		StringBuffer selection = new StringBuffer();
		selection.append("HeadboardRouteNo =? and IsUpDestination =?");
		if (routeNumber.equalsIgnoreCase("3a"))
			selection.append(" and routes.RouteNo=4");
		
		String query = "routesandstops left outer join turns on routesandstops.RouteNo = turns.RouteNo"
				+ " and routesandstops.StopNo = turns.StopNo and routesandstops.StopSequence = turns.StopSequence"
				+ " join stops on stops.StopNo = routesandstops.StopNo"
				+ " left outer join connections on stops.StopNo = connections.StopNo"
				+ " join routes on routesandstops.RouteNo = routes.RouteNo";

		Cursor c = database.query(query, new String[] { 
								"IsInFreeZone",
								"IsPlatFormStop",
								"stops.StopNo as trackerId",
								"StopLength",
								"StopLongitude",
								"IsCityStop", 
								"StopLatitude",
								"StopDescription",
								"StopName",
								"FlagStopNo",
								"CityDirection", 
								"TurnType",
								"TurnMessage",
								"StopSuburbName",
								"IsEasyAccess",
								"ConnectingTrains",
								"ConnectingBuses",
								"IsShelter",
								"ConnectingTrams",
								"IsYTShelter",
								"Zones",
								"StopLength"}, 
								selection.toString(), 
								new String[] { routeNumber, updestination }, null, null, 
								"routesandstops.StopSequence asc", null);	
		
		if (c.moveToFirst())
		{
			do {
				Stop stop = new Stop();
				fillStopFromCursor(c, stop);
				int idx_turn_type = c.getColumnIndex("TurnType");
				stop.setTurnType(c.getString(idx_turn_type));
				
				String[] routes = getMainRouteNumbers(stop);
				stop.setRoutes(routes);

				String poi = getPoiNamesForStop(stop.getTrackerID());
				if (poi != null)
					stop.setPointsOfInterest(poi);
				
				// Repeated stops, matched by FlagStopNo, are dropped except on headboard route
				// "35", where a stop that appears twice keeps both entries. containsStop scans the
				// list for each row, so the cost grows with the square of the stop count.
				if ((stop.getTrackerID() > 0) && (routeNumber.equalsIgnoreCase("35") || !containsStop(routeStops, stop)))
					routeStops.add(stop);					
			}while (c.moveToNext());
		}
		c.close();
		
		return routeStops;
	}	
	
	
	/**
	 * Turns each JSON entry into a PredictedArrivalTime for the stop named by StopNo, with full
	 * stop details looked up. Any JSONException discards the partial list, and the method returns
	 * null.
	 */
	public ArrayList parsePredictions(JSONArray predictionsJson) {
		try {
			ArrayList predictions = new ArrayList();
			
			for (int i = 0; i < predictionsJson.length(); i++) {
				 JSONObject arrivalJson = predictionsJson.getJSONObject(i);
				 Stop stop = new Stop();
				 stop.setTrackerID(arrivalJson.getInt("StopNo"));
				 fillStopDetails(stop);
			     
				 // parseArrivalDate expects the milliseconds between "(" and "+" in this string.
				 Date date = parseArrivalDate(arrivalJson.getString("ScheduledArrivalDateTime"));
				 PredictedArrivalTime predTime = new PredictedArrivalTime(date, stop);
				 
				 System.out.println("-- predict time: " + predTime.getArrivalTime() + " -- " + predTime.getStop().getStopName());
				 predictions.add(predTime);
			}
		
			return predictions;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Groups the distinct ticket outlets linked to any of the given stops by suburb, with groups
	 * kept in case-insensitive suburb order. Failures are printed and give whatever was built so
	 * far, which is an empty list when the query itself fails.
	 */
	public ArrayList getTicketOutletsBySuburbForStops(ArrayList stops)
	{
		ArrayList alTicketOutletsBySuburb = new ArrayList();
		if (database == null) {
			try {
				openDatabase();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		
		if (database == null || !database.isOpen())
			try {
				openDatabase();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}

		if (database != null && database.isOpen()) {
			try {
				StringBuffer stopNosBuf = new StringBuffer();
				// Builds the IN list from the tracker ids. For example, stops 101, 102 and 105
				// give "101,102,105", with no comma after the last.
				for (int counter = 0; counter < stops.size(); counter += 1) {
					Stop stop = (Stop)stops.get(counter);
					stopNosBuf.append(stop.getTrackerID());		
					if (counter != (stops.size() - 1))
						stopNosBuf.append(',');
				}
	
				System.out.println("-- Get stopsandnearbyoutlets StopNo IN (" + stopNosBuf + ")");
				Cursor c = database.query("stopsandnearbyoutlets", new String[] {"DISTINCT TicketOutletId"}, "StopNo IN (" + stopNosBuf + ")", 
						null, null, null, null, null);
				System.out.println("-- 1 c: " + c.getCount());
				
				if (c.moveToFirst()) {
					
					TicketOutlet ticketOutlet;
					do {
						ticketOutlet = getTicketOutletById(c.getLong(c.getColumnIndex("TicketOutletId")));
						
						int foundSubIndex = 0;
						boolean foundSub = false;
						TicketOutletBySuburb testTicketOutletsBySuburb = null;					

						if (alTicketOutletsBySuburb.size() == 0) {
							System.out.println("-- in if alTicketOutletsBySuburb.size() == 0");
							ArrayList alTempOutlets = new ArrayList();
							alTempOutlets.add(ticketOutlet);
							System.out.println("-- outlet.getSuburb(), alTempOutlets : " + ticketOutlet.getSuburb() + " -" + alTempOutlets.size());
							alTicketOutletsBySuburb.add(new TicketOutletBySuburb(ticketOutlet.getSuburb(), alTempOutlets));
							System.out.println("-- 2 alTicketOutletsBySuburb: " + alTicketOutletsBySuburb.size());

						} else {
							System.out.println("-- in else alTicketOutletsBySuburb.size() == 0");
							// Finds the first group whose suburb sorts after the outlet's and
							// steps back to the group before it. If none sorts after, the index
							// ends at the size and the group tested is the last one. With groups
							// [B, D], "C" stops at index 1 and tests B, so it is inserted at 1 as
							// [B, C, D]. "A" is inserted at 0, "D" joins D, and "E" is appended at
							// 2.
							for (foundSubIndex = 0; foundSubIndex < alTicketOutletsBySuburb.size(); foundSubIndex += 1)
							{
								testTicketOutletsBySuburb = (TicketOutletBySuburb)alTicketOutletsBySuburb.get(foundSubIndex);
								if (testTicketOutletsBySuburb.getSuburb().compareToIgnoreCase(ticketOutlet.getSuburb()) > 0)
								{
									if (foundSubIndex > 0)
										testTicketOutletsBySuburb = (TicketOutletBySuburb)alTicketOutletsBySuburb.get(foundSubIndex - 1);
									break;
								}
							}
							if (testTicketOutletsBySuburb.getSuburb().equalsIgnoreCase(ticketOutlet.getSuburb()))
							{
								foundSub = true;
							}
	
							if (foundSub)
							{
								testTicketOutletsBySuburb.getTicketOutlets().add(ticketOutlet);
							} else
							{
								ArrayList tempOutlet = new ArrayList();
								tempOutlet.add(ticketOutlet);
								alTicketOutletsBySuburb.add(foundSubIndex, new TicketOutletBySuburb(ticketOutlet.getSuburb(), tempOutlet));
							}
						}
					} while (c.moveToNext());
	
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("-- error  : " + e.getMessage());
			}
		}
		System.out.println("-- alTicketOutletsBySuburb: " + alTicketOutletsBySuburb.size());
		return alTicketOutletsBySuburb;
	}

	/**
	 * True when favouritesandfavgroups has at least one row for the stop. Open or query failures
	 * give false.
	 */
	boolean isStopFavourite(int stopNo) {
		boolean favourite = false;

		if ((database == null) || (!database.isOpen())) {
			try {
				openDatabase();
			} catch (SQLiteException e) {
				e.printStackTrace();
				return favourite;
			}
		}

		Cursor c;
		try {
			c = database.query("favouritesandfavgroups",
					new String[] { "StopNo" }, "StopNo"
							+ "=" + String.valueOf(stopNo), null, null, null, null, null);
			Log.d("isStopFavourite", "c.getCount() = " + c.getCount());
			System.out.println("-- c.getCount() = " + c.getCount());
			if (c.getCount() > 0) {
				favourite = true;
			}
			
			c.close();
		} catch (SQLiteException e) {
			System.out.println("-- excption in fav check: " + e.getMessage());
		}
		return favourite;
	}
	
	/**
	 * Returns the favourite groups ordered by DisplayOrder, without their favourites (see
	 * loadFavouritesForGroup). The result is null when the open fails or there are no groups.
	 */
	public ArrayList getFavouritesGroups() {
		if ((database == null) || (!database.isOpen())) {
			try {
				openDatabase();
			} catch (SQLiteException e) {
				e.printStackTrace();
				return null;
			}
		}

		ArrayList favouritesGroups = null;
		if (database != null && database.isOpen()) {
			try {

				String columns[] = { "Name", "DisplayOrder" };

				Cursor cursor = database.query("favouritegroup", columns, null, null, null, null,
										"DisplayOrder", null);
				if (cursor.moveToFirst()) {

					favouritesGroups = new ArrayList();
					do {
						FavouritesGroup favouritesGroup = new FavouritesGroup();
						favouritesGroup.setName(cursor.getString(cursor.getColumnIndex("Name")));
						favouritesGroup.setOrder(cursor.getInt(cursor.getColumnIndex("DisplayOrder")));

						favouritesGroups.add(favouritesGroup);
					} while (cursor.moveToNext());

				}
				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();			
			}
		}

		return favouritesGroups;
	}
	
    
	/**
	 * Opens the current file read-only and stores it in the shared field, replacing any earlier
	 * handle. A file that cannot be opened raises SQLiteException to the caller. Only
	 * copyFavouritesFromOldDatabases writes, through its own read-write handles.
	 */
	private SQLiteDatabase openDatabase() {
		String databasePath = context.getDatabasePath("tramtracker_nov_2025.sqlite").getPath();
		database = SQLiteDatabase.openDatabase(databasePath, null,
					SQLiteDatabase.OPEN_READONLY);

		return database;
	}

	/**
	 * Probes whether the current file opens read-only and closes the probe handle at once.
	 * SQLiteCantOpenDatabaseException is a subclass of SQLiteException, so it must be caught
	 * first. Both failures return false.
	 */
	private boolean canOpenDatabase() {
		SQLiteDatabase checkDB = null;
		
		//first check to see if we can open the database
		try
		{
			checkDB = SQLiteDatabase.openDatabase(context.getDatabasePath("tramtracker_nov_2025.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		}
		catch(SQLiteCantOpenDatabaseException e)
		{ 
			Log.d(TAG, e.getMessage());
		} 
		catch(SQLiteException e) 
		{   
			Log.d(TAG, e.getMessage());
		}
		if(checkDB != null) checkDB.close();
		return (checkDB == null) ? false : true;
	}
	
	
	/**
	 * Streams the whole asset in chunks over the empty file made by getReadableDatabase. On an IO
	 * error the partial file is deleted, so initDatabase skips the favourites merge.
	 */
	private void copyDatabaseFromAssets() 
	{
		System.out.println("-- creating db from zero");
		try {
			FileOutputStream myOutput = new FileOutputStream(context.getDatabasePath("tramtracker_nov_2025.sqlite").getPath());
			InputStream myInput = context.getAssets().open("tramtracker_nov_2025.sqlite");
			         
			//Copy the database into the destination
			byte[] buffer = new byte[8192];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myInput.close();
			myOutput.close();
		} catch (IOException e) {
			Log.d(TAG, "asset copy failed: " + e.getMessage());
			// deleteDatabase removes the partial file together with any journal side files, so the
			// next canOpenDatabase fails and the copy is retried on the next construction.
			SQLiteDatabase.deleteDatabase(context.getDatabasePath("tramtracker_nov_2025.sqlite"));
		}	       
	}
	
	
	/**
	 * Accepts any name ending in ".sqlite" that does not contain the current file name. For
	 * example, "old.sqlite" is accepted and the current file is rejected.
	 */
	private static boolean isSecondaryDatabaseFile(File parent, String name) {
		return name.endsWith(".sqlite") && !name.contains("tramtracker_nov_2025.sqlite");
	}
	
	// Copies the favourites of every other database file into the current database, then deletes that file
	private void copyFavouritesFromOldDatabases() {
		Log.d(TAG, "-- I am called to copy fav");
		File databaseFolder = context.getDatabasePath("tramtracker_nov_2025.sqlite").getParentFile();
		// The lambda passes the folder and each entry name to the filter, so only other .sqlite
		// files are merged.
		File[] secondaryDatabases = databaseFolder.listFiles((parent, name) -> isSecondaryDatabaseFile(parent, name));
		
		SQLiteDatabase secondaryDatabase = null;
		SQLiteDatabase primaryDatabase = null;

		// For each old file the three favourites tables are copied in this order: groups, then
		// favourites, then their selected routes. Each table has its own transaction, so a failure
		// inside one table's loop rolls back only that table. The old file is deleted whether or
		// not its rows were copied.
		for (File f : secondaryDatabases) {
			
			
			secondaryDatabase = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			primaryDatabase = SQLiteDatabase.openDatabase(context.getDatabasePath("tramtracker_nov_2025.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
						
			try
			{
				Cursor cursor = secondaryDatabase.query("favouritegroup", null, null, null, null, null, null);
				primaryDatabase.beginTransaction();
				try
				{
	    			String[] colNames = cursor.getColumnNames();
	    			ContentValues rowValues = new ContentValues();
	    			while (cursor.moveToNext()) 
	    			{
	                    rowValues.clear();
	                    for (int colNum = 0; colNum < colNames.length; ++colNum)
	                    {
	                    	// Values are copied as text by column name. SQLite column affinity
	                    	// converts them back on insert, and a row that conflicts makes insert
	                    	// return -1 rather than throw, so only that row is skipped.
	                    	rowValues.put(colNames[colNum], cursor.getString(colNum));
	                    }
	                    primaryDatabase.insert("favouritegroup", null, rowValues);
	    			}					
					primaryDatabase.setTransactionSuccessful();
				}
				catch (Exception e)
				{
					Log.d(TAG, e.getMessage());
				}
				finally
				{
					primaryDatabase.endTransaction();
				}
				cursor.close();
				
				
				Cursor cursorFavsNGroups = secondaryDatabase.query("favouritesandfavgroups", null, null, null, null, null, null);
				primaryDatabase.beginTransaction();
				
				try
				{
	    			String[] colNames = cursorFavsNGroups.getColumnNames();
	    			ContentValues rowValues = new ContentValues();
	    			while (cursorFavsNGroups.moveToNext()) 
	    			{
	                    rowValues.clear();
	                    for (int colNum = 0; colNum < colNames.length; ++colNum) 
	                    {
	                    	// The fourth column of the old table is copied as an integer, and
	                    	// every other column as text.
	                    	if (colNum == 3)
	                    		rowValues.put(colNames[colNum], cursorFavsNGroups.getInt(colNum));
	                    	else
	                    		rowValues.put(colNames[colNum], cursorFavsNGroups.getString(colNum));
	                    }
	    				
	                    primaryDatabase.insert("favouritesandfavgroups", null, rowValues);
	    			}		
					
					primaryDatabase.setTransactionSuccessful();
				}
				catch (Exception e)
				{
					Log.d(TAG, e.getMessage());
				}
				finally
				{
					primaryDatabase.endTransaction();
				}
				cursorFavsNGroups.close();
	
				
				Cursor cursorFavouritesToRoutes = secondaryDatabase.query("favouritestoproutes", null, null, null, null, null, null);
				primaryDatabase.beginTransaction();
				
				try
				{
	    			String[] colNames = cursorFavouritesToRoutes.getColumnNames();
	    			ContentValues rowValues = new ContentValues();
	    			while (cursorFavouritesToRoutes.moveToNext()) 
	    			{
	                    rowValues.clear();
	                    for (int colNum = 0; colNum < colNames.length; ++colNum)
	                    {
	                    	rowValues.put(colNames[colNum], cursorFavouritesToRoutes.getString(colNum));
	                    }
	                    primaryDatabase.insert("favouritestoproutes", null, rowValues);
	    			}					
					primaryDatabase.setTransactionSuccessful();
				}
				catch (Exception e)
				{
					Log.d(TAG, e.getMessage());
				}
				finally
				{
					primaryDatabase.endTransaction();
				}
				cursorFavouritesToRoutes.close();
			}
			catch (Exception e)
			{
				Log.d(TAG, e.getMessage());
			}

			SQLiteDatabase.deleteDatabase(f);
		}
	}

	/**
	 * Overwrites description, colour and the main-route flag, but fills the destinations only when
	 * the Route has none yet. A null destination in the row becomes the fixed text below.
	 */
	private void updateRouteFromCursor(Cursor cursor, Route route) {
		int idx_description = cursor.getColumnIndexOrThrow("Description");
		int idx_up_dest = cursor.getColumnIndexOrThrow("UpDestination");
		int idx_down_dest =  cursor.getColumnIndexOrThrow("DownDestination");
		int idx_colour =  cursor.getColumnIndexOrThrow("Colour");
		int idx_is_main_route = cursor.getColumnIndexOrThrow("IsMainRoute");
		
		route.setDescription(cursor.getString(idx_description));
		if (route.getDownDestination() == null)
		{
			String downDest = cursor.getString(idx_down_dest);
			if (downDest == null)
				downDest = "null in db";
			route.setDownDestination(downDest);
		}
		if (route.getUpDestination() == null)
		{
			String upDest = cursor.getString(idx_up_dest);
			if (upDest == null)
				upDest = "null in db";
			route.setUpDestination(upDest);
		}
		route.setColour(cursor.getString(idx_colour));
		
		if (cursor.getInt(idx_is_main_route) == 1)
			route.setMainRoute(true);
		else
			route.setMainRoute(false);
	}

		

	/**
	 * Builds a new Route from a routes row, using the headboard number as its route number. Null
	 * destinations become the fixed text below, and the main flag is true only for the value 1.
	 */
	private Route toRoute(Cursor c) {
		int idx_head_no = c.getColumnIndexOrThrow("HeadboardRouteNo");

		int idx_description = c.getColumnIndexOrThrow("Description");
		int idx_up_dest = c.getColumnIndexOrThrow("UpDestination");
		int idx_down_dest =  c.getColumnIndexOrThrow("DownDestination");
		int idx_colour =  c.getColumnIndexOrThrow("Colour");
		int idx_is_main_route = c.getColumnIndexOrThrow("IsMainRoute");

		Route route = new Route();
		route.setDescription(c.getString(idx_description));

		String downDest = c.getString(idx_down_dest);
		if (downDest == null)
			downDest = "null in db";
		route.setDownDestination(downDest);

		route.setRouteNumber(c.getString(idx_head_no));
		String upDest = c.getString(idx_up_dest);
		if (upDest == null)
			upDest = "null in db";
		route.setUpDestination(upDest);
		route.setColour(c.getString(idx_colour));
		
		if (c.getInt(idx_is_main_route) == 1) 
			route.setMainRoute(true);
		else
			route.setMainRoute(false);
		return route;
	}


	/**
	 * Same mapping as toRoute, plus the IsUpDestination flag. The cursor must include that column,
	 * so this is only used with the routesandstops join.
	 */
	private Route toRouteWithUpDestination(Cursor c) {
		int idx_head_no = c.getColumnIndexOrThrow("HeadboardRouteNo");

		int idx_description = c.getColumnIndexOrThrow("Description");
		int idx_up_dest = c.getColumnIndexOrThrow("UpDestination");
		int idx_down_dest =  c.getColumnIndexOrThrow("DownDestination");
		int idx_colour =  c.getColumnIndexOrThrow("Colour");
		int idx_is_main_route = c.getColumnIndexOrThrow("IsMainRoute");
		int idx_is_up_dest = c.getColumnIndexOrThrow("IsUpDestination");

		Route route = new Route();
		route.setDescription(c.getString(idx_description));

		String downDest = c.getString(idx_down_dest);
		if (downDest == null)
			downDest = "null in db";
		route.setDownDestination(downDest);

		route.setRouteNumber(c.getString(idx_head_no));
		String upDest = c.getString(idx_up_dest);
		if (upDest == null)
			upDest = "null in db";
		route.setIsUpDestination((c.getInt(idx_is_up_dest) == 1) ? true:false);
		route.setUpDestination(upDest);
		route.setColour(c.getString(idx_colour));
		
		if (c.getInt(idx_is_main_route) == 1) 
			route.setMainRoute(true);
		else
			route.setMainRoute(false);
		return route;
	}

	
	/**
	 * Maps a full ticketoutlets row. Each flag is true only when its column holds exactly 1, and
	 * coordinates become truncated microdegrees, so -37.8136 becomes -37813600.
	 */
	private TicketOutlet toTicketOutlet(Cursor c) {
		int idx_latitude = c.getColumnIndexOrThrow("Latitude");
		int idx_longitude = c.getColumnIndexOrThrow("Longitude");
		int idx_name = c.getColumnIndexOrThrow("Name");
		int idx_address = c.getColumnIndexOrThrow("Address");
		int idx_suburb = c.getColumnIndexOrThrow("Suburb");
		int idx_metcard = c.getColumnIndexOrThrow("HasMetcard");
		int idx_myki = c.getColumnIndexOrThrow("HasMyki");
		int idx_myki_topup = c.getColumnIndexOrThrow("HasMykiTopUp");
		int idx_full_time = c.getColumnIndexOrThrow("Is24Hour");
		int idx_outletId = c.getColumnIndexOrThrow("TicketOutletId");
		
		TicketOutlet outlet = new TicketOutlet();
		outlet.setName(c.getString(idx_name));
		outlet.setAddress(c.getString(idx_address));
		outlet.setLatitudeE6((int)(c.getDouble(idx_latitude) * 1E6));
		outlet.setLongitudeE6((int)(c.getDouble(idx_longitude) * 1E6));
		outlet.setSuburb(c.getString(idx_suburb));

		if (c.getInt(idx_metcard) == 1)
			outlet.setHasMetcard(true);
		else
			outlet.setHasMetcard(false);

		if (c.getInt(idx_myki) == 1)
			outlet.setHasMykiCard(true);
		else
			outlet.setHasMykiCard(false);

		if (c.getInt(idx_myki_topup) == 1)
			outlet.setHasMykiTopUp(true);
		else
			outlet.setHasMykiTopUp(false);

		if (c.getInt(idx_full_time) == 1)
			outlet.setIs24Hours(true);
		else
			outlet.setIs24Hours(false);

		outlet.setOutletId(c.getInt(idx_outletId));

		if (c.getInt(idx_myki_topup) == 1)
			outlet.setHasMykiTopUp(true);
		else
			outlet.setHasMykiTopUp(false);
		
		return outlet;
	}

	
	/**
	 * Fills a Stop from any of the stop queries. It looks columns up with getColumnIndex, which
	 * returns -1 for an absent column, so the shelter flags and stop length are read only when
	 * their columns are present. A null suburb and a null city direction are replaced by the fixed
	 * texts below.
	 */
	private void fillStopFromCursor(Cursor cursor, Stop stop) {
		int idx_latitude = cursor.getColumnIndex("StopLatitude");
		int idx_longitude = cursor.getColumnIndex("StopLongitude");
		int idx_trackerId = cursor.getColumnIndex("trackerId"); 
		int idx_stop_name = cursor.getColumnIndex("StopName");
		int idx_is_platform = cursor.getColumnIndex("IsPlatFormStop");
		int idx_is_city = cursor.getColumnIndex("IsCityStop");
		int idx_is_free = cursor.getColumnIndex("IsInFreeZone"); 
		int idx_stop_desc = cursor.getColumnIndex("StopDescription");  
		int idx_connecting_buses = cursor.getColumnIndex("ConnectingBuses");
		int idx_connecting_trains = cursor.getColumnIndex("ConnectingTrains"); 
		int idx_connecting_trams = cursor.getColumnIndex("ConnectingTrams");
		int idx_has_shelter = cursor.getColumnIndex("IsShelter"); 
		int idx_yt_has_shelter = cursor.getColumnIndex("IsYTShelter");
		int idx_is_easy_access = cursor.getColumnIndex("IsEasyAccess"); 
		int idx_andway_no = cursor.getColumnIndex("FlagStopNo"); 
		int idx_city_direction  = cursor.getColumnIndex("CityDirection");
		int idx_suburb = cursor.getColumnIndex("StopSuburbName");
		int idx_zone = cursor.getColumnIndex("Zones"); 
		int idx_stop_length = cursor.getColumnIndex("StopLength");
		
		stop.setTrackerID(cursor.getInt(idx_trackerId));

		if (cursor.getInt(idx_is_free) == 1)
			stop.setIsInFreeZone(true);
		else
			stop.setIsInFreeZone(false);
		
		if (cursor.getInt(idx_is_city) == 1)
			stop.setCityStop(true);
		else
			stop.setCityStop(false);

		stop.setCityDirection(cursor.getString(idx_city_direction));
		if (stop.getCityDirection() == null)
			stop.setCityDirection("test direction");

		stop.setLatitudeE6((int)(cursor.getDouble(idx_latitude) * 1E6));
		stop.setLongitudeE6((int)(cursor.getDouble(idx_longitude) * 1E6));
		
		if (cursor.getInt(idx_is_platform) == 1)
			stop.setPlatformStop(true);
		else
			stop.setPlatformStop(false);
		
		stop.setStopDescription(cursor.getString(idx_stop_desc));
		stop.setSuburb(cursor.getString(idx_suburb));
		if (stop.getSuburb() == null)
			stop.setSuburb("c1234sd");
		stop.setStopNumber(cursor.getString(idx_andway_no));
		stop.setStopName(cursor.getString(idx_stop_name));
		
		if (cursor.getInt(idx_is_easy_access) == 1)
			stop.setEasyAccessStop(true);
		else
			stop.setEasyAccessStop(false);

		String connectingTrains = cursor.getString(idx_connecting_trains);
		if ((connectingTrains != null) && ((connectingTrains.equalsIgnoreCase("null")) || (connectingTrains.equalsIgnoreCase("-"))))
			connectingTrains = "";
		
		String connectingTrams = cursor.getString(idx_connecting_trams);
		if ((connectingTrams != null) && ((connectingTrams.equalsIgnoreCase("null")) || (connectingTrams.equalsIgnoreCase("-"))))
			connectingTrams = "";
		
		String connectingBuses = cursor.getString(idx_connecting_buses);
		
		// The text "null" and "-" become empty strings, and a real SQL NULL stays null.
		if ((connectingBuses != null) && ((connectingBuses.equalsIgnoreCase("null")) || (connectingBuses.equalsIgnoreCase("-"))))
			connectingBuses = "";

		stop.setConnectingTrains(connectingTrains);
		stop.setConnectingTrams(connectingTrams);
		stop.setConnectingBuses(connectingBuses);

		boolean hasShelter = false;
		if (((idx_has_shelter > 0) && (cursor.getShort(idx_has_shelter) == 1)) || ((idx_yt_has_shelter > 0) && cursor.getShort(idx_yt_has_shelter) == 1))
			hasShelter = true;
		stop.setHasShelter(hasShelter);
		stop.setZone(cursor.getString(idx_zone));
		if (idx_stop_length > -1)
			stop.setLength(cursor.getInt(idx_stop_length));
	}


	/**
	 * Takes the digits between the first "(" and the first "+" as milliseconds since the epoch.
	 * For example, "/Date(1700000000000+1100)/" gives new Date(1700000000000), and the part after
	 * "+" is ignored. A string without "+" makes substring throw.
	 */
	private static Date parseArrivalDate(String wcfDate) {
		
		int startIndex = wcfDate.indexOf("(") + 1;
		int endIndex = wcfDate.indexOf("+");
		
		Long time = Long.valueOf(wcfDate.substring(startIndex, endIndex));
		return new Date(time);
	}	
	
    /**
     * Left empty because the tables come from the asset copy, not from this callback.
     */
    @Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * The schema version is not used. A differently named .sqlite file in the folder is treated by
	 * initDatabase as an older database whose favourites are merged and whose file is then
	 * deleted.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
