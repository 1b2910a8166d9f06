/*
 * Drives a home-screen tram widget that shows live predictions for the nearest saved favourite
 * stop, or a message when it cannot. Enabling the widget or tapping refresh leads to
 * updateTramTime, which starts a fused location request and then runs onUpdate. onUpdate looks up
 * nearby favourites from the stored position, records a display state in the shared Widget_Status,
 * draws the header and starts a WidgetTimeTask for predictions. updateTimeTable turns a prediction
 * list into up to three rows, each of which broadcasts back to onReceive to open the saved stop.
 * Position, chosen stop and status are kept in static fields and in WidgetStopPreference so they
 * outlast any one provider object.
 */
package com.garlenix.tramtracker.widget;

import AppResources.LayoutIds;
import AppResources.StringIds;
import AppResources.ViewIds;

import app.favourites.TramTrackerDatabase;

import permissions.PermissionChecker;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.garlenix.tramtracker.objects.Favourite;
import com.garlenix.tramtracker.objects.NearbyFavourite;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Also serves as its own fused-location listener and Play Services connection callback;
 * setupLocation registers it with the client.
 */
public class TramTrackerWidget extends AppWidgetProvider implements LocationListener,
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener {
	
	/**
	 * Boolean extra set on the activity intent when a prediction row opens a stop.
	 */
	public static final String FROM_WIDGET = "from_widget";
	/**
	 * Boolean extra set when a message-area tap opens the app through OPEN_APP.
	 */
	public static final String FROM_WIDGET_TO_NEARBY = "from_widget_to_nearby";
	/**
	 * Display states that onUpdate writes to Widget_Status and then switches on.
	 */
	public static final int NO_FAVORITES = 1;
	public static final int NO_FAVORITES_NEARBY = 2;
	public static final int FAVORITE_PREDICTIONS = 4;
	public static final int FUSED_LOCATION_LIB_NOT_AVAILABLE = 5;
	
	
	/**
	 * Actions this provider broadcasts to itself. Every PendingIntent here uses request code 0, so
	 * these distinct action strings are what keep the PendingIntents from replacing one another.
	 */
	private static final String PID_SCREEN_ONE = "PID_One";
	private static final String PID_SCREEN_TWO = "PID_Two";
	private static final String PID_SCREEN_THREE = "PID_Three";
	private static final String REFRESH_WIDGET = "Refresh";
	private static final String OPEN_APP = "Open_App";

	GoogleApiClient mGoogleApiClient;
	
	final Handler handler = new Handler();

	/**
	 * Set at the start of onUpdate. getArrivalDayString, getArrivalTimeString and onConnected read
	 * it, so they depend on onUpdate having already run on this instance.
	 */
	private Context context;
	
	/**
	 * Shared by every instance in the process. When the Play Services check in onUpdate fails, it
	 * is set to FUSED_LOCATION_LIB_NOT_AVAILABLE before the switch renders it.
	 */
	public static int Widget_Status;
	public final String NO_FAV_STOPS = "You currently have no favourites saved.\n\n Tap here to open tramTRACKER to set up favourites";
	public final String NO_GOOGLE_PLAY_SERVIES = "Google Play Services unavailable,"
			+ " please open tramTRACKER to install Google Play Services.";
	public final String NO_FAV_STOPS_NEARBY = "You have no favourites within 15 minutes walking distance.\n\n Tap here to"
			+  " open tramTRACKER to view nearby stops";
	public final String NO_STOP_PREDICTIONS = "There may be no trams on your route.";
	public final String NO_STOP_PREDICTIONS_LOW = "There may be no low floor trams on your route.";
	private PendingIntent pidOnePendingIntent;
	private PendingIntent pidTwoPendingIntent;
	private PendingIntent pidThreePendingIntent;
	WidgetTimeTask widgetTimeTask;
	// Location update intervals in milliseconds
	private static final long INTERVAL = 10000; // 10 sec
	private static final long FASTEST_INTERVAL = 5000; // 5 sec

	/**
	 * Built in setupLocation and passed to the client in onConnected.
	 */
	LocationRequest mLocationRequest;
	Location mCurrentLocation;
	WidgetStopPreference widgetStopPreference;
	/**
	 * Last known position. It is static so it survives between broadcasts for as long as the
	 * process lives; onUpdate reloads it from WidgetStopPreference whenever either value is 0.
	 */
	static double currLat, currLong;
	/**
	 * Cleared by setupLocation and set again by each onLocationChanged.
	 */
	boolean hasLocation = false;

	TramTrackerDatabase ttdb;
	/**
	 * Nearby favourites from the last onUpdate; only the first entry decides the display state.
	 */
	ArrayList<NearbyFavourite> arrayList;
	/**
	 * First nearby favourite. Its route filter entries feed the routes text in onUpdate and the
	 * low-floor message in updateTimeTable.
	 */
	NearbyFavourite nearbyFavourite;
	public int googlePlayServiceAvailablityCode;
	/**
	 * Stop resolved for the first nearby favourite. It is kept static and is also saved to
	 * WidgetStopPreference for later row taps.
	 */
	static Stop stop;
	/**
	 * Non-null while a 30-second disconnect is pending; onLocationChanged checks it so that only
	 * one is scheduled at a time.
	 */
	Timer selfCloseGPSTimer;

	public TramTrackerWidget() {
		super();
	}

	/**
	 * Opens the main activity on the given stop. NEW_TASK is needed because the context is not an
	 * activity, and CLEAR_TASK together with it replaces whatever task the app had open.
	 */
	private void goToPIDScreen(Context cont, Stop stop) {
		System.out.println("is stop null " + stop);
		Intent tramTrackerActivityInt = new Intent(cont,
				TramTrackerMainActivity.class);
		tramTrackerActivityInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		tramTrackerActivityInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tramTrackerActivityInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		tramTrackerActivityInt.putExtra("stop_info", stop);
		tramTrackerActivityInt.putExtra(TramTrackerWidget.FROM_WIDGET, true);
		cont.startActivity(tramTrackerActivityInt);

	}

	/**
	 * Fills row one from element 0 with text, icons and a tap that broadcasts PID_SCREEN_ONE. Any
	 * exception, such as an empty list, is swallowed and leaves that row's views as the layout had
	 * them.
	 */
	private void populateFirstRow(final Context cont, RemoteViews widgetView,
			ArrayList<WidgetPredictionModel> arrayList) {
		try {
			WidgetPredictionModel predictionModel = arrayList.get(0);
			
			widgetView.setTextViewText(ViewIds.rowOneRouteText, predictionModel.getRouteNo());
			widgetView.setTextViewText(ViewIds.rowOneDestinationText, predictionModel.getDestination());
			widgetView.setTextViewText(ViewIds.rowOneTimeText, getDestinationTime(predictionModel.getArrivalTime()));
			showIcons(widgetView, predictionModel, ViewIds.rowOneAirConIcon, ViewIds.rowOneDisruptionIcon,
					ViewIds.rowOneSpecialEventIcon, ViewIds.rowOneLowFloorIcon);
			Intent intent = new Intent(cont, getClass());
			intent.setAction(PID_SCREEN_ONE);

			pidOnePendingIntent = PendingIntent.getBroadcast(cont, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			widgetView.setOnClickPendingIntent(ViewIds.rowOneLayout, pidOnePendingIntent);
		} catch (Exception e) {
			
		}
		

	}

	/**
	 * Same as populateFirstRow but for element 1; with a one-element list, get(1) throws and row
	 * two stays unchanged.
	 */
	private void populateSecondRow(final Context cont, RemoteViews widgetView,
			ArrayList<WidgetPredictionModel> arrayList) {
		try {
			WidgetPredictionModel predictionModel = arrayList.get(1);
			widgetView.setTextViewText(ViewIds.rowTwoRouteText, predictionModel.getRouteNo());
			widgetView.setTextViewText(ViewIds.rowTwoDestinationText, predictionModel.getDestination());
			widgetView.setTextViewText(ViewIds.rowTwoTimeText, getDestinationTime(predictionModel.getArrivalTime()));
			showIcons(widgetView, predictionModel, ViewIds.rowTwoAirConIcon, ViewIds.rowTwoDisruptionIcon,
					ViewIds.rowTwoSpecialEventIcon, ViewIds.rowTwoLowFloorIcon);
			Intent intent = new Intent(cont, getClass());
			intent.setAction(PID_SCREEN_TWO);

			pidTwoPendingIntent = PendingIntent.getBroadcast(cont, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			widgetView.setOnClickPendingIntent(ViewIds.rowTwoLayout, pidTwoPendingIntent);
		} catch (Exception e) {
		
		}
		

	}

	/**
	 * Same as populateFirstRow but for element 2, broadcasting PID_SCREEN_THREE when tapped.
	 */
	private void populateThirdRow(final Context cont, RemoteViews widgetView,
			ArrayList<WidgetPredictionModel> arrayList) {
		try {
			WidgetPredictionModel predictionModel = arrayList.get(2);
			widgetView.setTextViewText(ViewIds.rowThreeRouteText, predictionModel.getRouteNo());
			widgetView.setTextViewText(ViewIds.rowThreeDestinationText, predictionModel.getDestination());
			widgetView.setTextViewText(ViewIds.rowThreeTimeText, getDestinationTime(predictionModel.getArrivalTime()));
			showIcons(widgetView, predictionModel, ViewIds.rowThreeAirConIcon, ViewIds.rowThreeDisruptionIcon,
					ViewIds.rowThreeSpecialEventIcon, ViewIds.rowThreeLowFloorIcon);
			Intent intent = new Intent(cont, getClass());
			intent.setAction(PID_SCREEN_THREE);

			pidThreePendingIntent = PendingIntent.getBroadcast(cont, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			widgetView.setOnClickPendingIntent(ViewIds.rowThreeLayout, pidThreePendingIntent);
		} catch (Exception e) {
			
		}
		

	}

	/**
	 * Sets all four icons to GONE first so that each icon's visibility is set explicitly whatever
	 * the layout default is, then shows only the icons whose flag is true.
	 */
	private void showIcons(RemoteViews widgetView, WidgetPredictionModel predictionModel,
			int airConIconId, int disruptionIconId, int specialEventIconId, int lowFloorIconId) {
		hideTramIcons(widgetView, predictionModel, airConIconId, disruptionIconId, specialEventIconId, lowFloorIconId);
		if (predictionModel.isHasAirCon()) {
			
			widgetView.setViewVisibility(airConIconId, View.VISIBLE);
		}

		if (predictionModel.isHasDisruption()) {
			widgetView.setViewVisibility(disruptionIconId, View.VISIBLE);
		}

		if (predictionModel.isHasSpecialEvent()) {
			widgetView.setViewVisibility(specialEventIconId, View.VISIBLE);
		}

		if (predictionModel.isLowFloor()) {
			widgetView.setViewVisibility(lowFloorIconId, View.VISIBLE);
		}

	}

	/**
	 * Turns an arrival timestamp into the row's time text. The text is parsed in the default time
	 * zone, and unparseable text gives "--". The gap to now is truncated to whole minutes: 30
	 * seconds ahead gives 0 and so "NOW", 90 seconds gives "1", and an arrival 2 minutes past
	 * gives "-2", because negative values are also under 60.
	 */
	private String getDestinationTime(String arrivalTime) {
		String formateDate = "yyyy-MM-dd'T'HH:mm:ss";
		DateFormat df = new SimpleDateFormat(formateDate);
		Date convertedDate = null;
		try {
			convertedDate = df.parse(arrivalTime);
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		if (convertedDate != null) {
			Calendar currentDate = Calendar.getInstance();
			Calendar arrival = Calendar.getInstance();
			arrival.setTime(convertedDate);
			String date = null;

			
			long diff = convertedDate.getTime() - currentDate.getTimeInMillis();

			long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
			System.out.println("-- mins : " + minutes);
			if (minutes < 60) {

				if (minutes == 0) {
					date = "NOW";
				} else {
					date = String.valueOf(minutes);
				}
				return date;
			} else {
				// From 60 minutes on, the day and the time are shown on two lines; both helpers
				// read the context field.
				return getArrivalDayString(convertedDate) + "/"
						+ System.getProperty("line.separator")
						+ getArrivalTimeString(convertedDate);
			}

		} else {
			return "--";
		}
	}

	/**
	 * Builds the stop number, a colon and a space, then the stop name; stop 12 gives "12: "
	 * followed by its name.
	 */
	private String getStopDescription(Stop stop) {
		return "".concat(String.valueOf(stop.getStopNumber()))
				.concat(": ").concat(stop.getStopName());
	}

	/**
	 * Summarises a favourite's route filter entries by case-insensitive substring matching. An
	 * entry containing "all" sets the all flag and is not tested for "low"; an entry containing
	 * "low" sets low floor; any other entry becomes the route number, with the last one winning.
	 * So ["96"] gives "Showing trams on route 96.", ["96", "Low Floor"] gives low floor trams on
	 * route 96, and ["All", "Low Floor"] gives low floor trams only.
	 */
	public String displayRoutes(Favourite favourite, ArrayList<String> routes) {
		String showOutput = "";
		boolean isAll = false;
		boolean isLowFloor = false;
		String routeno = "";
		for (int i = 0; i < routes.size(); i++) {

			if (routes.get(i).toLowerCase().contains("all")) {
				isAll = true;
			} else if (routes.get(i).toLowerCase().contains("low")) {
				isLowFloor = true;

			} else {
				routeno = routes.get(i);
			}

		}

		if ((isAll == true) && (isLowFloor == false)) {
			showOutput = "Showing all routes";
		} else if ((isAll == true) && (isLowFloor == true)) {
			showOutput = "Showing low floor trams only.";
		} else if ((isAll == false) && (isLowFloor == true)) {
			showOutput = "Showing low floor trams on route " + routeno;
		} else {
			showOutput = "Showing trams on route " + routeno + ".";

		}
		return showOutput;
	}

	/**
	 * Formats with the arrivalDayFormat string resource in the default locale; it needs the
	 * context field that onUpdate sets.
	 */
	public String getArrivalDayString(Date begining) {

		String dateFormat = context.getResources().getString(StringIds.arrivalDayFormat);
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat,
				Locale.getDefault());
		return formatter.format(begining);
	}

	/**
	 * Same as getArrivalDayString but uses the arrivalTimeFormat resource.
	 */
	public String getArrivalTimeString(Date begining) {
		String dateFormat = context.getResources().getString(StringIds.arrivalTimeFormat);
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat,
				Locale.getDefault());
		return formatter.format(begining);
	}
	
	/**
	 * Counts distinct route numbers by copying them into a HashSet. Routes 96, 96 and 86 give 2,
	 * and a null route number counts as one value.
	 */
	public int getRouteCount(ArrayList<WidgetPredictionModel> arrayList) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < arrayList.size(); i++) {
			list.add(arrayList.get(i).routeNo);
		}
		HashSet<String> set = new HashSet<String>();
		set.addAll(list);
		return set.size();
		
	}

	/**
	 * Joins each nearby favourite's route list text, each part prefixed with a comma, for example
	 * ",[96],[86, All]"; arrayList must be non-null.
	 */
	public String getRoutes() {
		System.out.println("-- size of favorites:  " + arrayList.size());
		String routes = "";
		for (int i = 0; i < arrayList.size(); i++) {
			routes += "," + arrayList.get(i).getFavourite().getAlRoutes()
					.toString();
		}
		return routes;
	}

	/**
	 * Sets all four icon views to GONE. The model argument is not read, which is why the two-route
	 * case in updateTimeTable can pass null.
	 */
	public void hideTramIcons(RemoteViews widgetView,
			WidgetPredictionModel predictionModel,
			int airConIconId,
			int disruptionIconId,
			int specialEventIconId, int lowFloorIconId) {
		
			widgetView.setViewVisibility(airConIconId, View.GONE);
			widgetView.setViewVisibility(disruptionIconId, View.GONE);
			widgetView.setViewVisibility(specialEventIconId, View.GONE);
			widgetView.setViewVisibility(lowFloorIconId, View.GONE);

		

	}

	/**
	 * Stores the raw status code in googlePlayServiceAvailablityCode and returns true only for
	 * SUCCESS.
	 */
	public boolean isGooglePlayServicesAvailable(Context cont) {
		// Check that Google Play services is available
		googlePlayServiceAvailablityCode = GooglePlayServicesUtil.
	              isGooglePlayServicesAvailable(cont);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == googlePlayServiceAvailablityCode) {
			return true;
		} 
		return false;
	}

	@Override
	public void onConnected(Bundle arg0) {
		if (PermissionChecker.hasPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION)
				&& PermissionChecker.hasPermission(context,
						Manifest.permission.ACCESS_COARSE_LOCATION)) {
			// Request location updates using static settings
			LocationServices.FusedLocationApi.requestLocationUpdates(
					mGoogleApiClient, mLocationRequest, this);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		
	}

	@Override
	public void onConnectionSuspended(int arg0) {
	}

	@Override
	public void onDisabled(Context context) {
		Context cont = context.getApplicationContext();
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		if (isGooglePlayServicesAvailable(context)) {
			updateTramTime(context);
		} else {
			Widget_Status = FUSED_LOCATION_LIB_NOT_AVAILABLE;
			System.out.println("-- lib not available");
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation = location;
		System.out.println("-- current loc: "
				+ mCurrentLocation.getLatitude());
		currLat = mCurrentLocation.getLatitude();
		currLong = mCurrentLocation.getLongitude();
		widgetStopPreference.setLat(currLat);
		widgetStopPreference.setLong(currLong);
		System.out.println("-- current loc after: "
				+ mCurrentLocation.getLatitude());
		this.hasLocation = true;
    	// Only the first fix after setup starts the timer; later fixes return here while a
    	// disconnect is pending.
    	if(selfCloseGPSTimer!=null) {
    		return;
    	}
    	
    	// Disconnect from location services after 30 seconds
    	selfCloseGPSTimer = new Timer();
    	// After 30000 ms the timer thread disconnects the client and clears the field, so the
    	// first fix after a later setup can schedule a new disconnect.
    	selfCloseGPSTimer.schedule(new TimerTask() {
    		@Override
    		public void run() {
    			mGoogleApiClient.disconnect();
        		selfCloseGPSTimer = null;
    		}
   
    	}, 30000);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		widgetStopPreference = new WidgetStopPreference(context);
		if (intent.getAction().equals(REFRESH_WIDGET)) {
			updateTramTime(context);

		} else if (intent.getAction().equals(PID_SCREEN_ONE) ||
				intent.getAction().equals(PID_SCREEN_TWO) ||
				intent.getAction().equals(PID_SCREEN_THREE)) {
			widgetStopPreference = new WidgetStopPreference(context);
			goToPIDScreen(context, widgetStopPreference.getStop());

		} else if (intent.getAction().equals(OPEN_APP)) {

			Intent tramTrackerActivityInt = new Intent(context,
					TramTrackerMainActivity.class);
			tramTrackerActivityInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			tramTrackerActivityInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			tramTrackerActivityInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			tramTrackerActivityInt.putExtra(FROM_WIDGET_TO_NEARBY, true);
			context.startActivity(tramTrackerActivityInt);

		}
	}

	@Override
	public void onUpdate(final Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Must come first, because the time format helpers and onConnected read this field.
		this.context = context;
		
		ComponentName componentName = new ComponentName(
				context.getPackageName(), getClass().getName());
		RemoteViews widgetView = new RemoteViews(context.getPackageName(),
				LayoutIds.widgetLayout);


		
		if (isGooglePlayServicesAvailable(context)) {

			System.out.println("-- I am here for getting stop info :)");
			
			ttdb = new TramTrackerDatabase(context);
			// A coordinate of exactly 0 is treated as no position in memory, as in a fresh
			// process, so the position last saved by onLocationChanged is loaded instead.
			if (currLat == 0 || currLong == 0) {
				widgetStopPreference = new WidgetStopPreference(context);
				currLat = widgetStopPreference.getLat();
				currLong = widgetStopPreference.getLong();
			}
			Location location = new Location("");
			location.setLatitude(currLat);
			location.setLongitude(currLong);
			System.out.println("--currLat: " + currLat);
			arrayList = ttdb.getNearbyFavourites(location);
	
			if (arrayList == null) {
				Widget_Status = NO_FAVORITES;
			} else {
				System.out.println("-- routes for stop: " + getRoutes());
				
				nearbyFavourite = arrayList.get(0);
				// For example, a first favourite at distance 2500 shows the not-nearby message,
				// while one at 1500 goes on to predictions.
				if (nearbyFavourite.getDistance() > 2000) {
					Widget_Status = NO_FAVORITES_NEARBY;
				} else {
					stop = ttdb.getStop((nearbyFavourite.getFavourite().getStop())
						.getTrackerID());
					Widget_Status = FAVORITE_PREDICTIONS;
				}
			}
	
			// The refresh button broadcasts REFRESH_WIDGET back to onReceive, which runs
			// updateTramTime again.
			Intent widgetUpdate = new Intent(context, getClass());
			widgetUpdate.setAction(REFRESH_WIDGET);
			PendingIntent refreshWidgetPendingIntent = PendingIntent
					.getBroadcast(context, 0, widgetUpdate,
							PendingIntent.FLAG_IMMUTABLE);
			widgetView.setOnClickPendingIntent(ViewIds.refreshButton,
					refreshWidgetPendingIntent);
		} else {
			Widget_Status = FUSED_LOCATION_LIB_NOT_AVAILABLE;
		}
		
		// Runs even when Play Services is unavailable. In that case Widget_Status is
		// FUSED_LOCATION_LIB_NOT_AVAILABLE, set just above.
		switch (Widget_Status) {
			// Each message state hides both prediction areas, fills the header and message text,
			// and makes the message area open the app through an OPEN_APP broadcast.
			case NO_FAVORITES:
				widgetView.setViewVisibility(ViewIds.predictionRowsLayout, View.GONE);
				widgetView.setViewVisibility(ViewIds.predictionInfoLayout, View.GONE);
	

				widgetView.setViewVisibility(ViewIds.messageLayout, View.VISIBLE);
				widgetView.setTextViewText(ViewIds.stopNameText, "No favourite stops");
				widgetView.setTextViewText(ViewIds.cityDirectionText, "Open tramTRACKER to set up");
				widgetView.setTextViewText(ViewIds.messageText, NO_FAV_STOPS);
				widgetView.setViewVisibility(ViewIds.freeZoneIcon, View.INVISIBLE);

				Intent openApp = new Intent(context, getClass());
				openApp.setAction(OPEN_APP);
				PendingIntent OpenAppPendingIntent = PendingIntent.getBroadcast(
						context, 0, openApp, PendingIntent.FLAG_IMMUTABLE);
				widgetView.setOnClickPendingIntent(ViewIds.messageLayout,
						OpenAppPendingIntent);
				
				break;
			case NO_FAVORITES_NEARBY:
				widgetView.setViewVisibility(ViewIds.predictionRowsLayout, View.GONE);
				widgetView.setViewVisibility(ViewIds.predictionInfoLayout, View.GONE);
	

				widgetView.setViewVisibility(ViewIds.messageLayout, View.VISIBLE);
				widgetView.setTextViewText(ViewIds.stopNameText, "No favourite stops nearby");
				widgetView.setTextViewText(ViewIds.cityDirectionText, "Open tramTRACKER to view nearby stops");
				widgetView.setTextViewText(ViewIds.messageText, NO_FAV_STOPS_NEARBY);
				widgetView.setViewVisibility(ViewIds.freeZoneIcon, View.INVISIBLE);
				Intent openApp1 = new Intent(context, getClass());
				openApp1.setAction(OPEN_APP);
				PendingIntent OpenAppPendingIntent1 = PendingIntent
						.getBroadcast(context, 0, openApp1,
								PendingIntent.FLAG_IMMUTABLE);
				widgetView.setOnClickPendingIntent(ViewIds.messageLayout,
						OpenAppPendingIntent1);
				break;

			case FUSED_LOCATION_LIB_NOT_AVAILABLE:
				widgetView.setViewVisibility(ViewIds.predictionRowsLayout, View.GONE);
				widgetView.setViewVisibility(ViewIds.predictionInfoLayout, View.GONE);
				widgetView.setViewVisibility(ViewIds.messageLayout, View.VISIBLE);
				widgetView.setTextViewText(ViewIds.stopNameText,
						"Install Google Play Services");
				
				widgetView.setTextViewText(ViewIds.cityDirectionText, "");
				widgetView.setTextViewText(ViewIds.messageText,
						NO_GOOGLE_PLAY_SERVIES);
				widgetView.setViewVisibility(ViewIds.freeZoneIcon, View.INVISIBLE);
				// This is the only state that hides the refresh button; in this state the button
				// was not wired up in this pass.
				widgetView.setViewVisibility(ViewIds.refreshButton, View.INVISIBLE);

				Intent openApp2 = new Intent(context, getClass());
				openApp2.setAction(OPEN_APP);
				PendingIntent OpenAppPendingIntent2 = PendingIntent
						.getBroadcast(context, 0, openApp2,
								PendingIntent.FLAG_IMMUTABLE);
				widgetView.setOnClickPendingIntent(ViewIds.messageLayout,
						OpenAppPendingIntent2);
				break;

			case FAVORITE_PREDICTIONS:
				// With a null stop the header keeps the layout's text, and the task below still
				// starts with that null stop.
				if (stop != null) {
					
					widgetView.setTextViewText(ViewIds.stopNameText, stop.getStopName());
					widgetView.setTextViewText(ViewIds.cityDirectionText, stop.getCityDirection());
					widgetStopPreference = new WidgetStopPreference(context);
					// Saving the stop here is what lets a later row tap, handled in onReceive,
					// open this stop.
					widgetStopPreference.saveStop(stop);
					if (stop.IsInFreeZone()) {
						
						widgetView
								.setViewVisibility(ViewIds.freeZoneIcon, View.VISIBLE);
					} else {
						widgetView
								.setViewVisibility(ViewIds.freeZoneIcon, View.INVISIBLE);
					}
					widgetView.setTextViewText(
							ViewIds.routesFilterText,
							displayRoutes(nearbyFavourite.getFavourite(),
									nearbyFavourite.getFavourite().getAlRoutes()));
				}
	
				// Predictions are fetched on the shared thread pool, off the main thread. The task
				// receives this provider along with the views and component name, and the header
				// drawn here is pushed right away without waiting for it.
				widgetTimeTask = new WidgetTimeTask(context, widgetView,
						componentName, appWidgetManager, TramTrackerWidget.this,
						stop, nearbyFavourite);
				
                widgetTimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	
				break;

			default:
				break;
			}
		
		// Pushes the views to every instance of this provider through the component name.
		appWidgetManager.updateAppWidget(componentName, widgetView);

	}
	
	/* Location Methods */
	public void setupLocation(Context context) {
		System.out.println("-- setup loc");
		mLocationRequest = new LocationRequest();

		// Set the update interval
		mLocationRequest.setInterval(INTERVAL);

		// Set the fastest update interval
		mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

		// Set the priority
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		mGoogleApiClient = new GoogleApiClient.Builder(context)
				.addApi(LocationServices.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		this.hasLocation = false;
		mGoogleApiClient.connect();
	}

	public void updateLocation(Context context) {
	}

	/*
	 * Shows the predictions if there are any, otherwise a no trams message
	 */
	public void updateTimeTable(Context context, RemoteViews appWidgetView,
			ComponentName componentName, AppWidgetManager appWidgetManager,
			ArrayList<WidgetPredictionModel> widgetPredictionModels) {
		if (widgetPredictionModels == null
				|| widgetPredictionModels.size() == 0) {
			boolean showLowFloorMessage = false;
			try {
				for (int k = 0; k < nearbyFavourite.getFavourite().getAlRoutes()
						.size(); k++) {
					if (nearbyFavourite.getFavourite().getAlRoutes().get(k)
							.toLowerCase().contains("low")) {
						showLowFloorMessage = true;

					}
				}
			} catch (Exception e) {
				showLowFloorMessage = false;
			}
			appWidgetView.setViewVisibility(ViewIds.predictionRowsLayout, View.GONE);
			appWidgetView.setViewVisibility(ViewIds.predictionInfoLayout, View.GONE);
			appWidgetView.setViewVisibility(ViewIds.messageLayout, View.VISIBLE);
			if (showLowFloorMessage) {

				appWidgetView.setTextViewText(ViewIds.messageText,
						NO_STOP_PREDICTIONS_LOW);
			} else {
				appWidgetView.setTextViewText(ViewIds.messageText, NO_STOP_PREDICTIONS);
			}

			Intent openApp = new Intent(context, getClass());
			openApp.setAction(OPEN_APP);
			PendingIntent OpenAppPendingIntent = PendingIntent.getBroadcast(
					context, 0, openApp, PendingIntent.FLAG_IMMUTABLE);
			appWidgetView.setOnClickPendingIntent(ViewIds.messageLayout,
					OpenAppPendingIntent);
		} else {
			System.out.println("-- routes in stop: " + getRouteCount(widgetPredictionModels));
			// Rows are chosen by the number of distinct routes. With one route, the first three
			// predictions fill the rows in order. With two, the list is cut down to the first
			// prediction of each route and row three is blanked. With three or more, the first
			// three predictions are used as they come, even if they repeat a route.
			switch (getRouteCount(widgetPredictionModels)) {

				case 1:

					populateFirstRow(context, appWidgetView, widgetPredictionModels);
					populateSecondRow(context, appWidgetView, widgetPredictionModels);
					populateThirdRow(context, appWidgetView, widgetPredictionModels);
					break;
				case 2:
					// For routes 96, 96, 86, 96 this keeps the first 96 and the 86, in list order.
					ArrayList<WidgetPredictionModel> second = new ArrayList<WidgetPredictionModel>();
					ArrayList<String> seen = new ArrayList<String>();
					for (int i = 0; i < widgetPredictionModels.size(); i++) {
						if(!seen.contains(widgetPredictionModels.get(i).getRouteNo())){
							seen.add(widgetPredictionModels.get(i).getRouteNo());
							second.add(widgetPredictionModels.get(i));
						}						
					}
					populateFirstRow(context, appWidgetView, second);
					populateSecondRow(context, appWidgetView, second);
	
					appWidgetView.setTextViewText(ViewIds.rowThreeRouteText, "");
					appWidgetView.setTextViewText(ViewIds.rowThreeDestinationText, "");
					appWidgetView.setTextViewText(ViewIds.rowThreeTimeText, "");
	
					hideTramIcons(appWidgetView, null, ViewIds.rowThreeAirConIcon, ViewIds.rowThreeDisruptionIcon,
							ViewIds.rowThreeSpecialEventIcon, ViewIds.rowThreeLowFloorIcon);
					// Clearing the click as well leaves the blank row with no tap action.
					appWidgetView.setOnClickPendingIntent(ViewIds.rowThreeLayout, null);
	
					break;
				default:
					populateFirstRow(context, appWidgetView, widgetPredictionModels);
					populateSecondRow(context, appWidgetView, widgetPredictionModels);
					populateThirdRow(context, appWidgetView, widgetPredictionModels);
					break;
			}
			// The rows are shown and the message area hidden only after the rows have been filled.
			appWidgetView.setViewVisibility(ViewIds.predictionRowsLayout, View.VISIBLE);
			appWidgetView.setViewVisibility(ViewIds.predictionInfoLayout, View.VISIBLE);
			appWidgetView.setViewVisibility(ViewIds.messageLayout, View.GONE);
		}

		// update the widget view
		appWidgetManager.updateAppWidget(componentName, appWidgetView);
	}

	
	

	/*
	 * Starts location updates and refreshes every widget instance
	 */
	public void updateTramTime(Context context) {


		// Finds every instance id of this provider so that onUpdate receives the full set.
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] appWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context.getPackageName(),
						getClass().getName()));

		// The connect started here finishes later, so the onUpdate call below draws from the
		// previously stored position, and the new fix is used by the next refresh.
		setupLocation(context);
		onUpdate(context, appWidgetManager, appWidgetIds);
	}

}
