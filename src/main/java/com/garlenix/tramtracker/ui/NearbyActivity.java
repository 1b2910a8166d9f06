/*
 * Lists and maps nearby stops and ticket outlets in four tabs that share one list view and one
 * map. In launchMode 1 a NearbyStopsFinder loads around the device. In launchMode 0 a
 * NearbyStopsLoader loads around a stop passed in the intent extras, and further loaders run
 * around the new centre as the map moves. applyLoadResults reads the lists from the current task.
 * On the first load (loadState 0) it replaces the four stored lists and redraws everything; later
 * (loadState 1) it merges in only the new items by distance and draws just those. onPause cancels
 * the tasks and empties the lists, and onResume starts a fresh load behind a progress dialog.
 */
package com.garlenix.tramtracker.ui;

import AppResources.StringIds;
import AppResources.ViewIds;
import AppResources.LayoutIds;

import android.Manifest;
import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import app.tasks.NearbyStopsLoader;
import app.tasks.NearbyStopsFinder;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garlenix.tramtracker.objects.NearbyStop;
import com.garlenix.tramtracker.objects.NearbyTicketOutlet;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.util.DefaultNearbyOverlay;
import com.garlenix.tramtracker.ui.util.NearbyOverlay;
import com.garlenix.tramtracker.ui.util.NearbyMenuAdapter;
import com.garlenix.tramtracker.ui.util.NearbyOutletAdapter;
import com.garlenix.tramtracker.ui.util.WrappingSlidingDrawer;
import com.garlenix.tramtracker.ui.util.NearbyStopAdapter;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.StopMapDialog;
import com.garlenix.tramtracker.ui.util.NearbyMapController;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;

import permissions.LocationPermissionListener;
import permissions.BusProvider;
import permissions.PermissionChecker;

import java.util.ArrayList;
import java.util.Iterator;

public class NearbyActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback, LocationPermissionListener {

	/**
	 * Zero means the next results replace the stored lists. One, set once the map viewport has
	 * grown, means they are merged in. refreshNearby and onResume reset it to zero.
	 */
	private int loadState;
	/**
	 * One loads around the device location with NearbyStopsFinder. Zero, chosen in onResume when
	 * the intent has extras, loads around mapCentreStop with NearbyStopsLoader.
	 */
	private int launchMode;
	/**
	 * Tab index read by both display switches: 0 all stops, 1 the route list filled from
	 * getShelterStops, 2 the tracker list filled from getEasyAccessStops, 3 ticket outlets.
	 */
	private int selectedTab;
	/**
	 * True while the flipper shows the list (child 0) and false for the map (child 1). onCreate
	 * starts with the list.
	 */
	private boolean showingList;

	/**
	 * Set only when both fine and coarse location are held or a grant is reported. It gates
	 * requestLastLocation and the map's my-location layer.
	 */
	private boolean locationPermissionGranted;

	/* Map area covered by the results loaded so far. */
	private LatLngBounds visibleBounds;

	
	/**
	 * Each adapter is reused while the list view already holds one of its type, and replaced
	 * otherwise.
	 */
	private NearbyStopAdapter stopAdapter;
	private NearbyOutletAdapter outletAdapter;

	/**
	 * Stored result lists, one per tab, kept in ascending distance order by the merge methods.
	 * They are cleared in onPause and set to null in onDestroy.
	 */
	private ArrayList nearbyStops;
	private ArrayList nearbyStopsByRoute;
	private ArrayList nearbyTrackerStops;
	private ArrayList nearbyTicketOutlets;

	/**
	 * Map overlays, one per tab. Each is created lazily in updateDisplay, or when showResults gets
	 * initialising true.
	 */
	private NearbyOverlay stopOverlay;
	private NearbyMapController outletOverlay;
	private StopMapDialog trackerOverlay;
	private DefaultNearbyOverlay routeOverlay;
	private WrappingSlidingDrawer drawer;

	private TextView titleView;

	private MapView mapView;
	private GoogleMap googleMap;
	private Location lastLocation;
	private Stop mapCentreStop;
	private LatLng mapCentre;
	private ViewFlipper viewFlipper;
	private ListView listView;

	private ProgressDialog progressDialog;

	/**
	 * Lets resumeIfVisible drop results that finish while the activity is paused.
	 */
	private boolean isResumed;

	private FusedLocationProviderClient locationClient;

	/**
	 * nearbyLoadTask loads around the device, and locationTask loads around a fixed point or a
	 * moved map centre. refreshNearby and onPause cancel both.
	 */
	private NearbyStopsFinder nearbyLoadTask;
	private NearbyStopsLoader locationTask;

	/*
	 * Inserts the stops not yet listed into the stored list by distance and
	 * returns the ones that were added. The insert position carries over
	 * between stops.
	 */
	private ArrayList mergeTrackerStops(ArrayList stops) {

		ArrayList result = new ArrayList();
		int position = 0;

		for (Iterator iter = stops.iterator(); iter.hasNext();) {
			NearbyStop nearbyStop = ((NearbyStop) iter.next());

			// Stored tracker IDs are skipped. Added stops join the stored list at once, so repeats
			// inside the incoming list are skipped too.
			if (containsStop(nearbyTrackerStops, nearbyStop)) {
				continue;
			}

			// Scanning on from the carried-over position keeps the list sorted only if the
			// incoming stops are in ascending distance order. Example: with stored 100, 300 and
			// incoming 200, 400, the 200 goes in at position 1 before 300. The 400 then scans on
			// from 1 and is appended at position 3, giving 100, 200, 300, 400.
			for (; position <= nearbyTrackerStops.size(); position++) {
				if (position == nearbyTrackerStops.size()) {
					nearbyTrackerStops.add(position, nearbyStop);
					break;
				} else {
					NearbyStop storedStop = (NearbyStop) nearbyTrackerStops
							.get(position);
					// The strict comparison places a new stop after stored stops at an equal
					// distance.
					if (nearbyStop.getIntDistance() < storedStop
							.getIntDistance()) {
						nearbyTrackerStops.add(position, nearbyStop);
						break;
					}
				}
			}

			// Only stops actually inserted are returned, so the caller draws just the new markers.
			result.add(nearbyStop);
		}

		return result;
	}

	/**
	 * Same sorted insertion as mergeTrackerStops, but for ticket outlets; duplicates are found by
	 * outlet ID against the stored list.
	 */
	private ArrayList mergeOutlets(ArrayList outlets) {

		ArrayList result = new ArrayList();
		int position = 0;

		for (Iterator iter = outlets.iterator(); iter.hasNext();) {
			NearbyTicketOutlet nearbyOutlet = ((NearbyTicketOutlet) iter.next());

			if (containsOutlet(nearbyOutlet)) {
				continue;
			}

			for (; position <= nearbyTicketOutlets.size(); position++) {
				if (position == nearbyTicketOutlets.size()) {
					nearbyTicketOutlets.add(position, nearbyOutlet);
					break;
				} else {
					NearbyTicketOutlet storedOutlet = (NearbyTicketOutlet) nearbyTicketOutlets
							.get(position);
					if (nearbyOutlet.getIntDistance() < storedOutlet
							.getIntDistance()) {
						nearbyTicketOutlets.add(position, nearbyOutlet);
						break;
					}
				}
			}

			result.add(nearbyOutlet);
		}

		return result;
	}

	/**
	 * Same merge, applied to the route list that is filled from shelter stops.
	 */
	private ArrayList mergeRouteStops(ArrayList stops) {

		ArrayList result = new ArrayList();
		int position = 0;

		for (Iterator iter = stops.iterator(); iter.hasNext();) {
			NearbyStop nearbyStop = ((NearbyStop) iter.next());

			if (containsStop(nearbyStopsByRoute, nearbyStop)) {
				continue;
			}

			for (; position <= nearbyStopsByRoute.size(); position++) {
				if (position == nearbyStopsByRoute.size()) {
					nearbyStopsByRoute.add(position, nearbyStop);
					break;
				} else {
					NearbyStop storedStop = (NearbyStop) nearbyStopsByRoute
							.get(position);
					if (nearbyStop.getIntDistance() < storedStop
							.getIntDistance()) {
						nearbyStopsByRoute.add(position, nearbyStop);
						break;
					}
				}
			}

			result.add(nearbyStop);
		}

		return result;
	}

	/**
	 * Same merge, applied to the list for the all-stops tab.
	 */
	private ArrayList mergeStops(ArrayList stops) {

		ArrayList result = new ArrayList();
		int position = 0;

		for (Iterator iter = stops.iterator(); iter.hasNext();) {
			NearbyStop nearbyStop = ((NearbyStop) iter.next());

			if (containsStop(nearbyStops, nearbyStop)) {
				continue;
			}

			for (; position <= nearbyStops.size(); position++) {
				if (position == nearbyStops.size()) {
					nearbyStops.add(position, nearbyStop);
					break;
				} else {
					NearbyStop storedStop = (NearbyStop) nearbyStops
							.get(position);
					if (nearbyStop.getIntDistance() < storedStop
							.getIntDistance()) {
						nearbyStops.add(position, nearbyStop);
						break;
					}
				}
			}

			result.add(nearbyStop);
		}

		return result;
	}

	/**
	 * Centres at zoom 15. This does nothing until onMapReady has stored the map.
	 */
	private void moveCamera(LatLng position) {
		if (googleMap != null) {
			googleMap.moveCamera(
					CameraUpdateFactory.newLatLngZoom(position, 15f));
		}
	}

	/**
	 * Linear scan, so each incoming outlet costs time in proportion to the stored list's size.
	 */
	private boolean containsOutlet(NearbyTicketOutlet nearbyTicketOutlet) {

		for (NearbyTicketOutlet outlet : (ArrayList<NearbyTicketOutlet>) nearbyTicketOutlets) {
			if (nearbyTicketOutlet.getTicketOutlet().getOutletId() == outlet.getTicketOutlet().getOutletId()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Stops count as equal when their tracker IDs match, whatever else differs.
	 */
	private boolean containsStop(ArrayList stops, NearbyStop stop) {

		for (Iterator iter = stops.iterator(); iter.hasNext();) {
			NearbyStop comparisonStop = ((NearbyStop) iter.next());
			if (stop.getStop().getTrackerID() == comparisonStop.getStop()
					.getTrackerID()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A new finder is built for each load, since an AsyncTask can execute only once. The thread
	 * pool lets it run alongside a locationTask.
	 */
	private void startNearbyLoad() {
		nearbyLoadTask = new NearbyStopsFinder(this);
		nearbyLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Does nothing unless the permission flag is set. The listener is bound to this activity, so
	 * it is dropped when the activity stops. A successful fix turns the my-location layer on and
	 * jumps the camera there at zoom 15. A successful result with no fix only turns the layer on,
	 * and a failed task turns it off.
	 */
	private void requestLastLocation() {
		try {
			if (locationPermissionGranted) {
				Task locationResult = this.locationClient.getLastLocation();
				locationResult
						.addOnCompleteListener(this, new OnCompleteListener() {
							public void onComplete(Task task) {
								if (task != null && task.isSuccessful()) {
									// Set the map's camera position to the current
									// location of the device.
									lastLocation = (Location) task.getResult();

									// If the map is not ready, only lastLocation is kept.
									if (googleMap != null) {
										googleMap.setMyLocationEnabled(true);
										if (lastLocation != null) {
											googleMap.moveCamera(
													CameraUpdateFactory
															.newLatLngZoom(
																	new LatLng(
																			lastLocation
																					.getLatitude(),
																			lastLocation
																					.getLongitude()),
																	15f));
										}
									}
								} else {
									if (googleMap != null) {
										googleMap.setMyLocationEnabled(false);
									}
								}
							}
						});

			}
		} catch (SecurityException e)  {
			Log.e("Exception: %s", e.getMessage());
		}
	}

	/**
	 * Both fine and coarse location must be held. Otherwise the main activity is asked to request
	 * them, and the flag stays unchanged.
	 */
	private void checkLocationPermission() {
		if (PermissionChecker.hasPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				&& PermissionChecker.hasPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION)) {

			locationPermissionGranted = true;
		} else {
			TramTrackerMainActivity.getInstance()
					.requestLocationPermission();

		}
	}

	/**
	 * Restarts loading from scratch. It shows the spinner, sets loadState to zero so the next
	 * results replace the lists, cancels both tasks and forgets the covered bounds.
	 */
	private void refreshNearby() {

		if (!this.progressDialog.isShowing()) {
			this.progressDialog = ProgressDialog.show(
					getDialogContext(), "", this.getResources().getString(
							StringIds.Y), true, true);
		}
		
		this.loadState = 0;

		if (nearbyLoadTask != null) {

			nearbyLoadTask.setSuppressRefresh(true);
			nearbyLoadTask.cancel(true);
		}

		if (locationTask != null) {
			locationTask.cancel(true);
		}

		// With no bounds, the next viewport change only records the screen bounds and starts no
		// merge load.
		this.visibleBounds = null;

		if (this.launchMode == 1) {

			if (!(PermissionChecker.hasPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION)
					&& PermissionChecker.hasPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION))) {

				TramTrackerMainActivity.getInstance()
						.requestLocationPermission();
			} else {
				startNearbyLoad();
			}
		} else if (this.launchMode == 0) {
			// Coordinates come as integer millionths of a degree, so 37500000 becomes 37.5.
			Location position = new Location("");
			position.setLatitude((double) this.mapCentreStop.getLatitudeE6()
					/ 1000000.0);
			position.setLongitude((double) this.mapCentreStop.getLongitudeE6()
					/ 1000000.0);

			// A fresh load passes the same point as both the centre and the previous centre.
			Location previousCenter = position;
			locationTask = new NearbyStopsLoader(this, position,
					previousCenter);
			locationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Swaps list and map, keeps the two toggle buttons in step and announces the new view for
	 * accessibility.
	 */
	private void toggleView() {

		ToggleButton mListButton = (ToggleButton) findViewById(ViewIds.d1);
		ToggleButton mMapButton = (ToggleButton) findViewById(ViewIds.o1);

		if (showingList) {

			/*
			 * The view is currently a list, so change it to a map.
			 */

			showingList = false;
			mListButton.setChecked(false);
			mMapButton.setChecked(true);

			viewFlipper.setDisplayedChild(1);

			TramTrackerMainActivity
					.getInstance()
					.announceForAccessibility(
							getString(StringIds.w));

		} else {

			/*
			 * The view is currently a map view, so change it to a list.
			 */

			showingList = true;
			mListButton.setChecked(true);
			mMapButton.setChecked(false);

			viewFlipper.setDisplayedChild(0);

			TramTrackerMainActivity
					.getInstance()
					.announceForAccessibility(
							getString(StringIds.v));

		}
	}

	/**
	 * Runs from onMapReady, so googleMap is set. Without the permission flag it hides the layer,
	 * discards any stored fix and asks for permission again.
	 */
	private void enableMyLocation() {
		try {
			if (locationPermissionGranted) {
				googleMap.setMyLocationEnabled(true);
			} else {
				googleMap.setMyLocationEnabled(false);
				lastLocation = null;
				checkLocationPermission();
			}
		} catch (SecurityException e) {
			Log.e("Exception: %s", e.getMessage());
		}
	}

	/**
	 * Draws only the items just merged: the list adapter gets the tab's whole stored list, while
	 * the overlay gets only the new items. applyLoadResults passes initialising false, so the
	 * tab's overlay must already exist; updateDisplay creates it on the first load.
	 */
	public void showResults(ArrayList stops, ArrayList shelterStops,
			ArrayList trackerStops, ArrayList outlets, boolean initialising) {

		switch (selectedTab) {
		case 1: {

			// An adapter of the right type is refilled in place. Otherwise a new one gets a copy
			// of the stored list.
			if (listView.getAdapter() instanceof NearbyStopAdapter) {
				stopAdapter.setStops(nearbyStopsByRoute);
			} else {
				stopAdapter = new NearbyStopAdapter(this,
						new ArrayList(nearbyStopsByRoute));
				listView.setAdapter(stopAdapter);
			}

			if (initialising) {

				routeOverlay = new DefaultNearbyOverlay(this,
						googleMap);
			}

			routeOverlay.addStops(shelterStops, initialising);
		}
			break;

		case 2: {

			if (listView.getAdapter() instanceof NearbyStopAdapter) {
				stopAdapter.setStops(nearbyTrackerStops);
			} else {
				stopAdapter = new NearbyStopAdapter(this,
						new ArrayList(nearbyTrackerStops));
				listView.setAdapter(stopAdapter);
			}

			if (initialising) {

				trackerOverlay = new StopMapDialog(this, googleMap);
			}

			trackerOverlay.addStops(trackerStops, initialising);
		}
			break;

		case 3: {

			if (listView.getAdapter() instanceof NearbyOutletAdapter) {
				outletAdapter.replaceOutlets(nearbyTicketOutlets);
			} else {
				outletAdapter = new NearbyOutletAdapter(this,
						new ArrayList(nearbyTicketOutlets));
				listView.setAdapter(outletAdapter);
			}

			if (initialising) {

				outletOverlay = new NearbyMapController(this,
						googleMap);
			}

			outletOverlay.addOutlets(outlets, initialising);

		}
			break;

		case 0: {
			if (listView.getAdapter() instanceof NearbyStopAdapter) {
				stopAdapter.setStops(nearbyStops);
			} else {
				stopAdapter = new NearbyStopAdapter(this,
						new ArrayList(nearbyStops));
				listView.setAdapter(stopAdapter);
			}

			if (initialising) {

				stopOverlay = new NearbyOverlay(this, googleMap);
			}

			stopOverlay.addStops(stops, initialising);
		}
			break;
		}

		// Asks the map view to redraw after its markers change.
		mapView.invalidate();
	}

	/**
	 * Full redraw of the selected tab. It clears every map marker, gives the whole stored list to
	 * both the list adapter and the tab's overlay, and sets the title. Overlays are created here
	 * on first use.
	 */
	public void updateDisplay() {

		/*
		 * Clear the map before drawing the items of the selected tab.
		 */
		if (googleMap != null) {
			// Clearing first stops the previous tab's markers from staying on the map after a tab
			// change.
			googleMap.clear();
		}

		switch (selectedTab) {
		case 1: {

			if (this.listView.getAdapter() instanceof NearbyStopAdapter) {
				stopAdapter.setStops(nearbyStopsByRoute);
			} else {
				stopAdapter = new NearbyStopAdapter(this,
						new ArrayList(nearbyStopsByRoute));
				listView.setAdapter(stopAdapter);
			}

			this.titleView.setText(this.getResources().getString(
							StringIds.q1));

			if (routeOverlay == null) {

				routeOverlay = new DefaultNearbyOverlay(this, googleMap);
			}

			routeOverlay.showStops(nearbyStopsByRoute);
		}
			break;

		case 2: {

			if (this.listView.getAdapter() instanceof NearbyStopAdapter) {
				stopAdapter.setStops(nearbyTrackerStops);
			} else {
				stopAdapter = new NearbyStopAdapter(this,
						new ArrayList(nearbyTrackerStops));
				listView.setAdapter(stopAdapter);
			}

			this.titleView.setText(this.getResources().getString(
							StringIds.n1));

			if (trackerOverlay == null) {

				trackerOverlay = new StopMapDialog(this, googleMap);
			}

			trackerOverlay.showStops(nearbyTrackerStops);
		}
			break;

		case 3: {

			if (this.listView.getAdapter() instanceof NearbyOutletAdapter) {
				outletAdapter.replaceOutlets(nearbyTicketOutlets);
			} else {
				outletAdapter = new NearbyOutletAdapter(this,
						new ArrayList(nearbyTicketOutlets));
				listView.setAdapter(outletAdapter);
			}

			this.titleView.setText(this.getResources().getString(
					StringIds.p1));

			if (outletOverlay == null) {

				outletOverlay = new NearbyMapController(this,
						googleMap);
			}

			outletOverlay.setOutlets(nearbyTicketOutlets);

		}
			break;

		case 0: {
			if (this.listView.getAdapter() instanceof NearbyStopAdapter) {
				stopAdapter.setStops(nearbyStops);
			} else {
				stopAdapter = new NearbyStopAdapter(this, new ArrayList(
						nearbyStops));
				listView.setAdapter(stopAdapter);
			}

			this.titleView.setText(this.getResources().getString(
					StringIds.o1));

			if (stopOverlay == null) {

				stopOverlay = new NearbyOverlay(this, googleMap);
			}

			stopOverlay.showStops(nearbyStops);
		}
			break;
		}

		mapView.invalidate();
	}

	/**
	 * Overridden so the options menu is the sliding drawer rather than a system menu.
	 */
	@Override
	public void closeOptionsMenu() {

		this.drawer.close();
	}

	/**
	 * When the activity is hosted inside a parent, dialogs use the parent's context.
	 */
	public Context getDialogContext() {

		return this.getParent() != null ? this.getParent() : this;
	}

	/**
	 * showStops, showRouteStops, showTrackerStops and showOutlets each close the drawer, select a
	 * tab and redraw from the stored lists without reloading. Each then asks for the last location
	 * again.
	 */
	public void showStops() {

		this.closeOptionsMenu();
		this.selectedTab = 0;
		this.updateDisplay();
		this.requestLastLocation();
	}

	@Override
	public void onLocationPermissionResult(int resultCode) {
		// PERMISSION_GRANTED counts as granted. Any other value only dismisses the progress dialog.
		if (resultCode == PackageManager.PERMISSION_GRANTED) {
			// On a grant, the location fix and a finder load start at once.
			locationPermissionGranted = true;
			requestLastLocation();
			startNearbyLoad();
		} else {
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}
		}
	}


	public void showTrackerStops() {

		this.closeOptionsMenu();
		this.selectedTab = 2;
		this.updateDisplay();
		this.requestLastLocation();
	}

	public void showOutlets() {

		this.closeOptionsMenu();
		this.selectedTab = 3;
		this.updateDisplay();
		this.requestLastLocation();
	}

	/**
	 * Opens search in tab 0 through the main activity. CLEAR_TOP brings back an existing search
	 * activity instead of stacking another.
	 */
	public void openSearch() {

		this.closeOptionsMenu();

		Intent mainIntent = new Intent(this.getDialogContext(),
				SearchMainActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		TramTrackerMainActivity.getInstance().showInTab(0,
				this.getResources().getString(StringIds.S2),
				mainIntent);

	}

	public void showRouteStops() {

		this.closeOptionsMenu();
		this.selectedTab = 1;
		this.updateDisplay();
		this.requestLastLocation();
	}

	public void openTrackerIdSearch() {

		this.closeOptionsMenu();

		// Tab 4's group is prepared first so the intent can be built with that group as its
		// context.
		ActivityGroup group = TramTrackerMainActivity.getInstance()
				.prepareTabGroup(4);

		Intent mainIntent = new Intent(group,
				SearchTrackerIDActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		TramTrackerMainActivity.getInstance().showInTab(4,
				this.getResources().getString(StringIds.e3),
				mainIntent);

	}

	/**
	 * Applies the loaded results, but only while the activity is resumed.
	 */
	public void resumeIfVisible() {
		// Results that finish while paused are dropped; onResume starts a new load anyway.
		if (!this.isResumed) {
			return;
		}

		this.applyLoadResults();
	}

	@Override
	public void onBackPressed() {

		// Stops the finder's location updates before the main activity pops this screen.
		if (nearbyLoadTask != null) {
			nearbyLoadTask.stopLocationUpdates();
		}

		TramTrackerMainActivity.getInstance().popScreen();
	}

	public void onClick(View v) {

		// The buttons are looked up on each click and compared by identity with the clicked view.
		ToggleButton mListButton = (ToggleButton) findViewById(ViewIds.d1);
		ToggleButton mMapButton = (ToggleButton) findViewById(ViewIds.o1);
		Button mRefreshButton = (Button) findViewById(ViewIds.F2);

		if (v == mListButton || v == mMapButton) {

			toggleView();

		} else if (v == mRefreshButton) {

			TramTrackerMainActivity
					.getInstance()
					.announceForAccessibility(
							getString(StringIds.y));

			refreshNearby();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.G);

		// Map view state is restored from the nested bundle that onSaveInstanceState writes under
		// the same key.
		Bundle mapViewBundle = null;
		if (savedInstanceState != null) {
			mapViewBundle = savedInstanceState
					.getBundle("MapViewBundleKey");
		}

		this.showingList = true;

		this.viewFlipper = (ViewFlipper) this
				.findViewById(ViewIds.G5);

		ToggleButton mListButton = (ToggleButton) this
				.findViewById(ViewIds.d1);
		mListButton.setOnClickListener(this);

		ToggleButton mMapButton = (ToggleButton) this
				.findViewById(ViewIds.o1);
		mMapButton.setOnClickListener(this);

		Button mRefreshButton = (Button) this.findViewById(ViewIds.F2);
		mRefreshButton.setOnClickListener(this);

		this.selectedTab = 0;

		this.titleView = (TextView) this.findViewById(ViewIds.c1);
		this.listView = (ListView) this
				.findViewById(ViewIds.s4);

		// The lists start empty, and a blank adapter gives the list view an adapter before any
		// load.
		nearbyStops = new ArrayList();
		nearbyStopsByRoute = new ArrayList();
		nearbyTrackerStops = new ArrayList();
		nearbyTicketOutlets = new ArrayList();

		stopAdapter = new NearbyStopAdapter(this, new ArrayList());
		listView.setAdapter(stopAdapter);

		mapView = (MapView) findViewById(ViewIds.h1);
		// The MapView needs lifecycle calls forwarded. onStart, onResume, onPause, onStop,
		// onDestroy, onLowMemory and onSaveInstanceState all pass them on below.
		mapView.onCreate(mapViewBundle);

		// onMapReady runs later, so code that runs before it has to handle a null googleMap.
		mapView.getMapAsync(this);

		locationClient = LocationServices.getFusedLocationProviderClient(this);

		BannerHelper.showBanner(this, ViewIds.Q2,
				FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));

		this.drawer = (WrappingSlidingDrawer) findViewById(ViewIds.u4);

		GridView gridview = (GridView) this
				.findViewById(ViewIds.v4);
		gridview.setAdapter(new NearbyMenuAdapter(this));

		// An unshown dialog, so the isShowing checks work before the first real dialog is created.
		this.progressDialog = new ProgressDialog(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, because the drawer stands in for the menu.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Guards against the lists having already been set to null.
		if (this.nearbyStops != null) {
			this.nearbyStops.clear();
			this.nearbyStopsByRoute.clear();
			this.nearbyTrackerStops.clear();
			this.nearbyTicketOutlets.clear();
		}

		this.nearbyStops = null;
		this.nearbyStopsByRoute = null;
		this.nearbyTrackerStops = null;
		this.nearbyTicketOutlets = null;
		System.gc();

		if (mapView != null) {
			mapView.onDestroy();
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Menu toggles the drawer through the overridden openOptionsMenu. Back goes through
		// onBackPressed, so location updates stop.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			this.openOptionsMenu();
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			this.onBackPressed();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null) {
			mapView.onLowMemory();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The built-in my-location button is hidden. Permission is checked before enableMyLocation
		// so that it reads a current flag.
		this.googleMap = googleMap;
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		checkLocationPermission();
		enableMyLocation();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Four item IDs repeat the tab switches of the show methods. The last two open help or
		// search in tab 0.
		if (item.getItemId() == ViewIds.u1) {
			this.selectedTab = 0;
			this.updateDisplay();
			this.requestLastLocation();
			return true;
		}
		
		if (item.getItemId() == ViewIds.z1) {
			this.selectedTab = 1;
			this.updateDisplay();
			this.requestLastLocation();
			return true;
		}
		
		if (item.getItemId() == ViewIds.v1) {
			this.selectedTab = 2;
			this.updateDisplay();
			this.requestLastLocation();
			return true;
		}
		
		if (item.getItemId() == ViewIds.x1) {
			this.selectedTab = 3;
			this.updateDisplay();
			this.requestLastLocation();
			return true;
		}
		
		if (item.getItemId() == ViewIds.w1) {

			Intent mainIntent = new Intent(this.getDialogContext(),
					HelpActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			TramTrackerMainActivity.getInstance().showInTab(0, this
					.getResources().getString(StringIds.x2),
					mainIntent);

			return true;
		}
		
		if (item.getItemId() == ViewIds.y1) {

			Intent mainIntent = new Intent(this.getDialogContext(),
					SearchMainActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			TramTrackerMainActivity.getInstance().showInTab(0, this
					.getResources().getString(StringIds.S2),
					mainIntent);

			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pausing cancels both loads and empties the stored lists, so a resume starts from empty
		// lists.
		this.isResumed = false;

		if (nearbyLoadTask != null) {

			nearbyLoadTask.setSuppressRefresh(true);
			nearbyLoadTask.cancel(true);
		}

		if (locationTask != null) {
			locationTask.cancel(true);
		}

		if (this.nearbyStops != null) {
			this.nearbyStops.clear();
			this.nearbyStopsByRoute.clear();
			this.nearbyTrackerStops.clear();
			this.nearbyTicketOutlets.clear();
		}

		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		BusProvider.Companion.getInstance().register(this);

		mapView.onResume();

		this.isResumed = true;
		// Each resume begins with a full load that replaces the lists.
		this.loadState = 0;

		/*
		 * Now that it is known that nearby stops need to be re-loaded, lock the
		 * ui;
		 */
		if (!progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(
					getDialogContext(), "", this.getResources().getString(
							StringIds.Y), true, true);
		}

		// Check to see if the nearby stops activity was launched for a specific
		// stop.
		Bundle ext = this.getIntent().getExtras();
		if (ext != null) {

			// A stop passed in extras switches to fixed-point mode and opens on the outlets tab.
			this.launchMode = 0;
			this.selectedTab = 3;

			this.mapCentreStop = ext.getParcelable("map_centre");
			if (this.mapCentreStop != null) {

				if (PermissionChecker.hasPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION)
						&& PermissionChecker.hasPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION)) {
					// With permission, a finder load also starts, so both tasks can run. In this
					// mode, though, applyLoadResults takes the first lists from locationTask.
					startNearbyLoad();
				}

				Location position = new Location("");
				position.setLatitude((double) this.mapCentreStop
						.getLatitudeE6() / 1000000.0);
				position.setLongitude((double) this.mapCentreStop
						.getLongitudeE6() / 1000000.0);

				this.mapCentre = new LatLng((double) this.mapCentreStop
						.getLatitudeE6() / 1000000.0,
						(double) this.mapCentreStop.getLongitudeE6()
								/ 1000000.0);
				// Has no effect if the map is not ready yet. applyLoadResults centres on the stop
				// again after the first load.
				moveCamera(mapCentre);

				Location previousCenter = position;
				locationTask = new NearbyStopsLoader(this,
						position, previousCenter);
				locationTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			this.launchMode = 1;

			/*
			 * Otherwise just perform a standard load for the current location.
			 */

			if (PermissionChecker.hasPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION)
					&& PermissionChecker.hasPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION)) {

				startNearbyLoad();
			} else {
				// Without permission the spinner is dismissed. Nothing loads here until
				// onLocationPermissionResult reports a grant.
				if (this.progressDialog != null) {
					this.progressDialog.dismiss();
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Reuses any existing nested bundle, so the map writes under the key onCreate reads.
		Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
		if (mapViewBundle == null) {
			mapViewBundle = new Bundle();
			outState.putBundle("MapViewBundleKey", mapViewBundle);
		}

		if (mapView != null) {
			mapView.onSaveInstanceState(mapViewBundle);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mapView.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (mapView != null) {
			mapView.onStop();
		}
	}

	/**
	 * Menu key presses toggle the sliding drawer instead of a system menu.
	 */
	@Override
	public void openOptionsMenu() {
		this.drawer.toggle();
	}

	/**
	 * Grows visibleBounds to cover the current screen and loads around the new camera target. When
	 * no bounds are recorded yet, as after a refresh, it only records them and loads nothing.
	 */
	public void onMapViewportChanged() {
		
		LatLngBounds screenBounds = googleMap.getProjection().getVisibleRegion()
				.latLngBounds;

		if (this.visibleBounds == null) {
			this.visibleBounds = screenBounds;
			return;
		}

		// From here on, results are merged into the stored lists rather than replacing them.
		this.loadState = 1;

		// including extends the box just enough to contain each corner. A box spanning 0 to 1
		// degrees of latitude, grown with a corner at 2, spans 0 to 2.
		this.visibleBounds = this.visibleBounds
				.including(screenBounds.northeast);
		this.visibleBounds = this.visibleBounds
				.including(screenBounds.southwest);

		// Get the position of the screen center.
		LatLng position = googleMap.getCameraPosition().target;
		Location pos = new Location("");
		pos.setLatitude(position.latitude);
		pos.setLongitude(position.longitude);

		// Load the results around the new screen center.
		if (this.nearbyLoadTask != null) {

			// The finder's location serves as the previous centre. With no finder, no load starts
			// here.
			Location previousCenter = nearbyLoadTask.getLocation();
			locationTask = new NearbyStopsLoader(this,
					pos, previousCenter);
			locationTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Picks its source by launchMode and loadState. A first load reads nearbyLoadTask in mode 1
	 * and locationTask in mode 0, and a merge always reads locationTask. A first load replaces the
	 * stored lists and redraws; a merge adds only the new items.
	 */
	public void applyLoadResults() {
		if (this.launchMode == 1) {
			if (this.loadState == 0) {

				// Fully initialise the view.
				nearbyStops = nearbyLoadTask.getNearbyStops();
				nearbyStopsByRoute = nearbyLoadTask.getShelterStops();
				nearbyTrackerStops = nearbyLoadTask.getEasyAccessStops();
				nearbyTicketOutlets = nearbyLoadTask.getNearbyTicketOutlets();

				this.updateDisplay();
				// Moves the camera to the device fix after the redraw.
				this.requestLastLocation();
			} else if (this.loadState == 1) {

				// Merge the newly loaded results into the displayed ones.
				ArrayList stops = locationTask.getNearbyStops();
				ArrayList shelterStops = locationTask.getShelterStops();
				ArrayList trackerStops = locationTask.getEasyAccessStops();
				ArrayList outlets = locationTask.getNearbyTicketOutlets();

				// A null list from the task becomes an empty one, so showResults never gets null.
				stops = stops != null ? this.mergeStops(stops)
						: new ArrayList();
				shelterStops = shelterStops != null ? this
						.mergeRouteStops(shelterStops) : new ArrayList();
				trackerStops = trackerStops != null ? this
						.mergeTrackerStops(trackerStops) : new ArrayList();
				outlets = outlets != null ? this.mergeOutlets(outlets)
						: new ArrayList();

				this.showResults(stops, shelterStops, trackerStops, outlets,
						false);
			}
		} else if (this.launchMode == 0) {
			if (this.loadState == 0) {

				// Fully initialise the view.
				nearbyStops = locationTask.getNearbyStops();
				nearbyStopsByRoute = locationTask.getShelterStops();
				nearbyTrackerStops = locationTask.getEasyAccessStops();
				nearbyTicketOutlets = locationTask.getNearbyTicketOutlets();

				this.updateDisplay();
				// Centres on the launch stop after the first load, because onResume may have run
				// before the map was ready.
				this.mapCentre = new LatLng((double) this.mapCentreStop
						.getLatitudeE6() / 1000000.0,
						(double) this.mapCentreStop.getLongitudeE6()
								/ 1000000.0);
				moveCamera(mapCentre);
			} else if (this.loadState == 1) {

				// Merge the newly loaded results into the displayed ones.
				ArrayList stops = locationTask.getNearbyStops();
				ArrayList shelterStops = locationTask.getShelterStops();
				ArrayList trackerStops = locationTask.getEasyAccessStops();
				ArrayList outlets = locationTask.getNearbyTicketOutlets();

				stops = stops != null ? this.mergeStops(stops)
						: new ArrayList();
				shelterStops = shelterStops != null ? this
						.mergeRouteStops(shelterStops) : new ArrayList();
				trackerStops = trackerStops != null ? this
						.mergeTrackerStops(trackerStops) : new ArrayList();
				outlets = outlets != null ? this.mergeOutlets(outlets)
						: new ArrayList();

				this.showResults(stops, shelterStops, trackerStops, outlets,
						false);
			}
		}

		// The spinner is dismissed whichever branch ran.
		if (this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}
}
