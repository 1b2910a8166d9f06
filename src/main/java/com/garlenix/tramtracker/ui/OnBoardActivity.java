/*
 * Shows the live journey of one tram as a list of its coming stops, grouped by suburb, and as a
 * map with stop and arrival markers. Results come from a timer and from a broadcast, and each one
 * goes through updateArrivals. That method stores the result, regroups the stops and marks
 * free-zone runs, rebuilds the list adapter, moves the selection through scrollToStop, redraws the
 * markers and fills the changes, disruptions and events panels. The selected stop index,
 * startingIndex, is shared by the list, the markers and the scroll math, where -1 means no stop is
 * chosen yet. Lifecycle callbacks drive the rest: onCreate builds the views, onResume starts the
 * refresh loop, and onPause stops both that loop and the location updates.
 */
package com.garlenix.tramtracker.ui;

import res.R;

import tooltip.TooltipManager;
import tooltip.TooltipView;

import registry.PredictedTimeResultSingleton;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import app.tasks.TramPredictionTask;
import app.tasks.LocationTracker;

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
import com.garlenix.tramtracker.objects.OnBoardStopsBySuburb;
import com.garlenix.tramtracker.objects.PredictedArrivalTime;
import com.garlenix.tramtracker.objects.PredictedTimeResult;
import com.garlenix.tramtracker.objects.Range;
import com.garlenix.tramtracker.objects.ServiceDisruption;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.objects.Tram;
import com.garlenix.tramtracker.ui.util.ArrivalMapManager;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.OnBoardStopsAdapter;
import com.garlenix.tramtracker.ui.util.ServiceChangeAdapter;
import com.garlenix.tramtracker.ui.util.ServiceDisruptionAdapter;
import com.garlenix.tramtracker.ui.util.SpecialEventAdapter;
import com.garlenix.tramtracker.ui.util.StopActionDialog;
import com.garlenix.tramtracker.ui.util.StopMarkerManager;
import com.garlenix.tramtracker.ui.util.TutorialPreferences;

import permissions.PermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the click, tooltip-step, map-ready and stop-dialog callbacks, so the activity passes
 * itself as the listener to its buttons, the tooltip, the MapView and both marker managers.
 */
public class OnBoardActivity extends AppCompatActivity implements View.OnClickListener, TooltipManager.StepListener, OnMapReadyCallback, StopActionDialog.StopDialogListener {
		
		/**
		 * Tram whose predictions are loaded. It starts as an empty Tram in onCreate and is
		 * replaced on every onResume from the "tram_info" extra when the intent has extras.
		 */
		private Tram tram;
		/**
		 * Read from the "from_fav" extra on each resume and passed on unchanged to the
		 * add-favourite screen.
		 */
		private boolean fromFavourites;
		/**
		 * Set when a panel goes from empty to non-empty. updateArrivals then runs
		 * updateExpandedPanels, which clears the flag, so a user's own expand or collapse choice
		 * is left alone until new content appears.
		 */
		private boolean panelsNeedUpdate;
		private Handler handler;
		/**
		 * Checked by refreshTask. Setting it stops the 20-second chain at its next run.
		 */
		private boolean isPaused;
		/**
		 * Built empty in onCreate so that isShowing can be called safely in updateArrivals and
		 * onResume before a real dialog exists. onResume swaps in the shown dialog.
		 */
		private ProgressDialog loadingDialog;
		private ExpandableListView stopsList;
		private OnBoardStopsAdapter stopsAdapter;
		/**
		 * Latest prediction result, null until the first one arrives. onResume redraws from it
		 * instead of showing the loading dialog again.
		 */
		private PredictedTimeResult predictedTimes;
		/**
		 * Stops of the current result in travel order, indexed by startingIndex. It is set to a
		 * new list in onCreate and updateArrivals never leaves it null, so isEmpty and size can be
		 * called without a null check.
		 */
		private ArrayList<PredictedArrivalTime> predictedArrivals;
		/**
		 * Index of the selected stop in predictedArrivals. -1 means none yet, and scrollToStop and
		 * startFromStop then accept any index. Otherwise the selection only moves forward, except
		 * for the reset to 0 when scrollToStop is given -1.
		 */
		private int startingIndex;
		/**
		 * True after the user picks a stop through startFromStop. refreshMarkers then shows only
		 * that stop in the arrival layer; otherwise the stop after it is shown there too.
		 */
		private boolean isStartingAtStop;
		/**
		 * True while the map child of the flipper is shown. toggleViewMode flips it and keeps the
		 * two toggle buttons in step with it.
		 */
		private boolean isMapView;
		private boolean isChangesExpanded;
		private ViewFlipper viewFlipper;
		/**
		 * Owned lists handed to the panel adapters at creation. updateArrivals clears and refills
		 * them in place, so the adapters keep the same reference and notifyDataSetChanged is
		 * enough to redraw them.
		 */
		private ArrayList serviceChangesList;
		/**
		 * True while the changes panel has content. The false-to-true change is what sets
		 * panelsNeedUpdate.
		 */
		private boolean hasServiceChanges;
		private ServiceChangeAdapter changesAdapter;
		private boolean isDisruptionsExpanded;
		private boolean hasServiceDisruptions;
		private ArrayList specialEventsList;
		private ArrayList<ServiceDisruption> serviceDisruptionsList;
		private boolean isEventsExpanded;
		private boolean hasSpecialEvents;
		private SpecialEventAdapter eventsAdapter;
		private ServiceDisruptionAdapter disruptionsAdapter;
		/**
		 * First visible flat position and the pixel top of its row, saved before the adapter is
		 * replaced and restored afterwards, so a refresh does not jump the list.
		 */
		private int listScrollPosition;
		private int listScrollTop;
		/**
		 * Static, so one map is shared by every instance of this activity and lives as long as the
		 * process.
		 */
		public static Map sharedValues = new HashMap<>();
		private LocationManager locationManager;
		private LocationTracker locationListener;
		private GoogleMap googleMap;
		private MapView mapView;
		/**
		 * Request code sent with the location permission request. The matching case in
		 * onRequestPermissionsResult relies on it, which is why it is a constant.
		 */
		private final int permissionRequestCode = 1;
		/**
		 * Set to true only in requestLocationPermission, and only when both location permissions
		 * are already held. It gates the my-location layer and the last-location lookup.
		 */
		private boolean hasLocationPermission;
		private Location lastKnownLocation;
		private FusedLocationProviderClient locationClient;
		/**
		 * Fallback camera target, used only when the last-location task fails.
		 */
		private final LatLng defaultLocation = new LatLng(-37.81810, 144.96492);
		
		/**
		 * True from the moment the tutorial tooltip is shown until the first step callback. It
		 * makes onStepComplete act only once per run of the tutorial.
		 */
		public boolean isTutorialPending = false;
		
		TutorialPreferences tutorialHelper;
		TooltipManager tutorialOverlay;
		TooltipView tutorialTooltip;
		/**
		 * Holds the tooltip built by showTutorialTip. Each call makes a new list holding one
		 * tooltip, so index 0 is always the current one.
		 */
		ArrayList tooltips;
		
		/**
		 * Reset to 0 whenever the tutorial is started from the dialog.
		 */
		int tutorialStep = 0;
		/**
		 * Lets the tutorial dialog be offered at most once per activity instance: updateArrivals
		 * clears it after the first non-refresh result.
		 */
		boolean isFirstLaunch = true;
		
		// Reloads the predictions every 20 seconds while the activity is active.
		private Runnable refreshTask = new Runnable() {
				@Override
				public void run() {
						// When paused, the runnable returns without posting itself again, which
						// ends the chain. onResume removes any pending copy before posting a fresh
						// one, so only one chain runs at a time.
						if (!isPaused) {
								loadPredictions();
								// The 20000 ms wait is counted from the launch of the load, not
								// from its completion, because loadPredictions only starts an
								// AsyncTask and returns at once.
								handler.postDelayed(this, 20000L);
						}
				}
		};
		
		/**
		 * Sets the disruptions panel to a given state without sending analytics, unlike
		 * toggleDisruptionsPanel. The body and expanded header are shown or hidden together,
		 * opposite to the collapsed header. The flag is updated as well so that a later toggle
		 * flips from the right state.
		 */
		private void setDisruptionsExpanded(boolean isExpanded) {
				
				final LinearLayout panelInfo = (LinearLayout) findViewById(R.id.woe_panel);
				final TextView collapsedText = (TextView) findViewById(R.id.woe_partial_header_text);
				final ImageView collapsedIcon = (ImageView) findViewById(R.id.woe_expand_icon);
				final TextView expandedText = (TextView) findViewById(R.id.woe_header_text);
				final ImageView expandedIcon = (ImageView) findViewById(R.id.woe_collapse_icon);
				
				if (!isExpanded) {
						isDisruptionsExpanded = false;
						
						panelInfo.setVisibility(View.GONE);
						expandedText.setVisibility(View.GONE);
						expandedIcon.setVisibility(View.GONE);
						
						collapsedText.setVisibility(View.VISIBLE);
						collapsedIcon.setVisibility(View.VISIBLE);
				}
				else {
						isDisruptionsExpanded = true;
						
						panelInfo.setVisibility(View.VISIBLE);
						expandedText.setVisibility(View.VISIBLE);
						expandedIcon.setVisibility(View.VISIBLE);
						
						collapsedText.setVisibility(View.GONE);
						collapsedIcon.setVisibility(View.GONE);
				}
		}
		
		/**
		 * Same as setDisruptionsExpanded but for the events panel and its views. It keeps
		 * isEventsExpanded in step so that toggleEventsPanel flips correctly.
		 */
		private void setEventsExpanded(boolean isExpanded) {
				
				final LinearLayout panelInfo = (LinearLayout) findViewById(R.id.woe_events_panel);
				final TextView collapsedText = (TextView) findViewById(R.id.woe_events_partial_header_text);
				final ImageView collapsedIcon = (ImageView) findViewById(R.id.woe_events_expand_icon);
				final TextView expandedText = (TextView) findViewById(R.id.woe_events_header_text);
				final ImageView expandedIcon = (ImageView) findViewById(R.id.woe_events_collapse_icon);
				
				if (!isExpanded) {
						isEventsExpanded = false;
						
						panelInfo.setVisibility(View.GONE);
						expandedText.setVisibility(View.GONE);
						expandedIcon.setVisibility(View.GONE);
						
						collapsedText.setVisibility(View.VISIBLE);
						collapsedIcon.setVisibility(View.VISIBLE);
				}
				else {
						isEventsExpanded = true;
						
						panelInfo.setVisibility(View.VISIBLE);
						expandedText.setVisibility(View.VISIBLE);
						expandedIcon.setVisibility(View.VISIBLE);
						
						collapsedText.setVisibility(View.GONE);
						collapsedIcon.setVisibility(View.GONE);
				}
		}
		
		/**
		 * Switches the flipper between map and list and sends an analytics event named for the
		 * mode being opened. After switching to the list, the map button is checked and the list
		 * button unchecked; switching to the map does the reverse.
		 */
		private void toggleViewMode() {
				
				final ToggleButton showListButton = (ToggleButton) findViewById(R.id.btn_switch_to_list);
				final ToggleButton showMapButton = (ToggleButton) findViewById(R.id.btn_switch_to_map);
				final Button relocateButton = (Button) findViewById(R.id.btn_center_on_current_location);
				
				// Child order of the flipper: map first, list second. These indices must match the
				// layout.
				final int indexMap = 0;
				final int indexList = 1;
				
				final String titleShowListMode = getString(R.string.analytics_on_board_list_mode_title);
				final String titleShowMapMode = getString(R.string.analytics_on_board_map_mode_title);
				
				if (isMapView) {
						isMapView = false;
						showListButton.setChecked(false);
						showMapButton.setChecked(true);
						
						// The center button is shown only in list mode. onCreate hides it because
						// the screen opens on the map.
						relocateButton.setVisibility(View.VISIBLE);
						viewFlipper.setDisplayedChild(indexList);
						
						final TramTrackerMainActivity main = TramTrackerMainActivity.getInstance();
						main.sendAnalyticsEvent(titleShowListMode);
				}
				else {
						isMapView = true;
						showListButton.setChecked(true);
						showMapButton.setChecked(false);
						
						relocateButton.setVisibility(View.INVISIBLE);
						viewFlipper.setDisplayedChild(indexMap);
						
						final TramTrackerMainActivity main = TramTrackerMainActivity.getInstance();
						main.sendAnalyticsEvent(titleShowMapMode);
				}
		}
		
		/**
		 * Turns on the map's my-location layer and button when permission is held. Otherwise it
		 * turns them off, forgets the last location and asks for permission again, so the layer
		 * only returns on a later call after permission is granted.
		 */
		private void updateLocationLayer() {
				final String format = "Exception: %s";
				
				try {
						if (hasLocationPermission) {
								
								// Turn on the My Location layer and the related control on the map.
								googleMap.setMyLocationEnabled(true);
								googleMap.getUiSettings().setMyLocationButtonEnabled(true);
						}
						else {
								// Disable the my location button.
								googleMap.setMyLocationEnabled(false);
								googleMap.getUiSettings()
												.setMyLocationButtonEnabled(false);
								lastKnownLocation = null;
								
								requestLocationPermission();
						}
				} catch (final SecurityException e) {
						Log.e(format, e.getMessage());
				}
		}
		
		/**
		 * Splits the current stops into two marker layers: the selected stop, plus the next one
		 * unless a stop was chosen by the user, goes to ArrivalMapManager, and every other stop
		 * goes to StopMarkerManager. startingIndex must already be a valid index here, because it
		 * is read with get before any check.
		 */
		private void refreshMarkers() {
				
				// No stops yet means nothing to draw. It also keeps get(startingIndex) from
				// running on an empty list.
				if (predictedArrivals.isEmpty()) {
						return;
				}
				
				// Copy all the arrival times.
				ArrayList<PredictedArrivalTime> stops = new ArrayList<>(predictedArrivals);
				
				// Take out the selected stop.
				PredictedArrivalTime kickOffStop = predictedArrivals.get(startingIndex);
				// Removing by index shifts later items left. For example, with stops [A, B, C, D]
				// and startingIndex 1, this leaves [A, C, D].
				stops.remove(startingIndex);
				
				final ArrayList<PredictedArrivalTime> arrivals = new ArrayList<>();
				arrivals.add(kickOffStop);
				
				// Also take out the next stop unless starting at a chosen stop.
				if (!isStartingAtStop && startingIndex < predictedArrivals.size() - 1) {
						PredictedArrivalTime arrivalNext = predictedArrivals.get(startingIndex + 1);
						// Same index again, because the next stop has moved into the removed slot.
						// Continuing the example, this leaves [A, D], and arrivals becomes [B, C].
						stops.remove(startingIndex);
						arrivals.add(arrivalNext);
				}
				
				// Update the map markers.
				if(googleMap == null) {
						return;
				}
				// New manager objects are made on each call, so clearing the map is what removes
				// the previous refresh's markers.
				googleMap.clear();
				
				final StopMarkerManager stopMarkers = new StopMarkerManager(this, googleMap);
				stopMarkers.setListener(this);
				stopMarkers.clearMarkers();
				stopMarkers.showPredictions(stops);
				
				final ArrivalMapManager arrivalMarkers = new ArrivalMapManager(this, googleMap);
				arrivalMarkers.setListener(this);
				arrivalMarkers.showArrivalTimes(arrivals, false);
				// Both layers share the map, which keeps one tap listener: each tap goes to the
				// layer that drew the marker.
				googleMap.setOnMarkerClickListener(marker -> arrivals.contains(marker.getTag()) ? arrivalMarkers.onMarkerClick(marker) : stopMarkers.onMarkerClick(marker));
				// A camera-idle event goes to both layers, because the map holds only one
				// listener.
				googleMap.setOnCameraIdleListener(() -> { stopMarkers.onCameraIdle(); arrivalMarkers.onCameraIdle(); });
				
				mapView.invalidate();
		}
		
		/**
		 * Moves the selection to a stop given by the server. -1 resets it to the first stop. Any
		 * other index is accepted only when nothing is selected yet or when it is ahead of the
		 * current stop. With no adapter yet, only the fields change and the list and map catch up
		 * on the next updateArrivals.
		 */
		public void scrollToStop(int index) {
				if (index == -1) {
						startingIndex = 0;
						isStartingAtStop = false;
						
						if (stopsAdapter != null) {
								stopsAdapter.updateSelection(0, false);
								refreshMarkers();
								scrollToCurrentStop();
						}
				}
				else if (startingIndex == -1 || index > startingIndex) {
						startingIndex = index;
						isStartingAtStop = false;
						
						if (stopsAdapter != null) {
								stopsAdapter.updateSelection(index, false);
								refreshMarkers();
								scrollToCurrentStop();
						}
				}
		}
		
		/**
		 * Shows the changes toggle only when the list has items. The no-changes message is always
		 * hidden, because an empty list hides the whole toggle instead.
		 */
		private void updateChangesPanel(ArrayList serviceChanges) {
				
				final RelativeLayout panelToggle = (RelativeLayout) findViewById(R.id.oba_changes_panel_toggle);
				final TextView noItemText = (TextView) findViewById(R.id.oba_message_no_changes);
				
				noItemText.setVisibility(View.GONE);
				if (serviceChanges.isEmpty()) {
						panelToggle.setVisibility(View.GONE);
						hasServiceChanges = false;
				}
				else {
						if (!hasServiceChanges) {
								panelsNeedUpdate = true;
						}
						panelToggle.setVisibility(View.VISIBLE);
						hasServiceChanges = true;
				}
		}
		
		/**
		 * Same pattern as updateChangesPanel. The no-issues message is hidden when the first
		 * disruption is a text item and shown otherwise.
		 */
		private void updateDisruptionsPanel(ArrayList<ServiceDisruption> serviceDisruptions) {
				
				final RelativeLayout panelToggle = (RelativeLayout) findViewById(R.id.oba_disruptions_panel_toggle);
				final TextView noItemText = (TextView) findViewById(R.id.woe_message_no_issues);
				
				if (serviceDisruptions.isEmpty()) {
						panelToggle.setVisibility(View.GONE);
						hasServiceDisruptions = false;
				}
				else {
						if (!hasServiceDisruptions) {
								panelsNeedUpdate = true;
						}
						panelToggle.setVisibility(View.VISIBLE);
						hasServiceDisruptions = true;
						
						if (serviceDisruptions.get(0).isText()) {
								noItemText.setVisibility(View.GONE);
						}
						else {
								noItemText.setVisibility(View.VISIBLE);
						}
				}
		}
		
		/**
		 * Same pattern as updateChangesPanel, for special events.
		 */
		private void updateEventsPanel(ArrayList specialEvents) {
				final RelativeLayout panelToggle = (RelativeLayout) findViewById(R.id.oba_events_panel_toggle);
				final TextView noItemText = (TextView) findViewById(R.id.oba_message_no_events);
				
				noItemText.setVisibility(View.GONE);
				if (specialEvents.isEmpty()) {
						panelToggle.setVisibility(View.GONE);
						hasSpecialEvents = false;
				}
				else {
						if (!hasSpecialEvents) {
								panelsNeedUpdate = true;
						}
						panelToggle.setVisibility(View.VISIBLE);
						hasSpecialEvents = true;
				}
		}
		
		/**
		 * Expands one panel and collapses the other two, by priority: disruptions first, then
		 * changes, then events. When none has content, no panel state changes, but the flag is
		 * still cleared.
		 */
		private void updateExpandedPanels() {
				
				if (hasServiceDisruptions) {
						setChangesExpanded(false);
						setEventsExpanded(false);
						setDisruptionsExpanded(true);
				}
				else if (hasServiceChanges) {
						setChangesExpanded(true);
						setEventsExpanded(false);
						setDisruptionsExpanded(false);
				}
				else if (hasSpecialEvents) {
						setChangesExpanded(false);
						setEventsExpanded(true);
						setDisruptionsExpanded(false);
				}
				
				panelsNeedUpdate = false;
		}
		
		/**
		 * Every suburb group must be open for scrollToCurrentStop's position math, which counts
		 * each stop as one visible row.
		 */
		private void expandAllGroups() {
				
				final int groupCount = stopsAdapter.getGroupCount();
				for (int groupPosition = 0; groupPosition < groupCount; groupPosition++) {
						stopsList.expandGroup(groupPosition);
				}
		}
		
		/**
		 * Moves the camera once the last-location task completes: to the device location at zoom
		 * 15 on success, or to defaultLocation with the my-location button hidden on failure. A
		 * successful task with a null location leaves the camera where it is.
		 */
		private void centerOnLastLocation() {
				
				try {
						if (hasLocationPermission && locationClient != null) {
								// Get the last known location.
								final Task<Location> locationResult = locationClient.getLastLocation();
								
								if (locationResult != null) {
										// Center the map on the last known location.
										locationResult.addOnCompleteListener(this,
												(OnCompleteListener<Location>) task -> {
														
														if (task != null && task.isSuccessful()) {
																// Set the map's camera position to the current location of the device.
																lastKnownLocation = task.getResult();
																if (googleMap != null && lastKnownLocation != null) {
																		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
																				new LatLng(
																						lastKnownLocation.getLatitude(),
																						lastKnownLocation.getLongitude()
																				), 15.0F));
																}
														}
														else if (googleMap != null) {
																// Reached when the task fails. The button is hidden
																// because there is no location to return to.
																googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
																		defaultLocation, 15.0F
																));
																googleMap.getUiSettings().setMyLocationButtonEnabled(
																		false);
														}
												}
										);
								}
						}
				} catch (final SecurityException e) {
						Log.e("Exception: %s", e.getMessage());
				}
		}
		
		/**
		 * Saves the first visible flat position and its row's top offset. The offset is negative
		 * when the row is partly scrolled off, for example -40 px, and restoreListPosition passes
		 * it back so the same pixel position is kept.
		 */
		private void saveListScrollPosition() {
				if (stopsList == null)
					return;
				listScrollPosition = stopsList.getFirstVisiblePosition();
				
				final View firstChild = stopsList.getChildAt(0);
				listScrollTop = 0;
				if (firstChild != null) {
						listScrollTop = firstChild.getTop();
				}
		}
		
		/**
		 * Returns the list to the position saved by saveListScrollPosition. It must run after the
		 * new adapter is set, because setting an adapter resets the scroll.
		 */
		private void restoreListPosition() {
				if (stopsList == null)
					return;
				stopsList.setSelectionFromTop(listScrollPosition, listScrollTop);
		}
		
		/**
		 * Both fine and coarse location must be held before hasLocationPermission is set.
		 * Otherwise the request is made through the main activity, so the system sends the result
		 * to that activity; this method does not wait for the answer.
		 */
		private void requestLocationPermission() {
				
				if (PermissionChecker.hasPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) && PermissionChecker.hasPermission(
						this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						hasLocationPermission = true;
				}
				else {
						PermissionChecker.requestPermissions(TramTrackerMainActivity.getInstance(),
								new String[]{
										Manifest.permission.ACCESS_FINE_LOCATION,
										Manifest.permission.ACCESS_COARSE_LOCATION},
								permissionRequestCode);
				}
		}
		
		/**
		 * A zero interval and zero distance ask the GPS provider for every fix it produces,
		 * delivered to LocationTracker. onPause removes this registration.
		 */
		private void requestLocationUpdates() {
				
				final long delayMillis = 0;
				final float minimumDistance = 0;
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						delayMillis, minimumDistance, locationListener);
		}
		
		/**
		 * Builds the route number, the "to" string, the headline destination and, if present, the
		 * "via" string with the other destination. The headline is the end the tram runs to: when
		 * isUpDestination is true the up destination is the headline and the down destination is
		 * the via part. Null or empty parts are left out.
		 */
		private String buildRouteTitle() {
				String routeTitle = predictedTimes.getRoute().getRouteNumber()
						.concat(getResources().getString(R.string.to));
				if (!predictedTimes.getRoute().isUpDestination()) {
						if (predictedTimes.getRoute().getDownDestination() != null && predictedTimes.getRoute()
								.getDownDestination().length() > 0) {
								routeTitle = routeTitle.concat(predictedTimes.getRoute().getDownDestination());
						}
						if (predictedTimes.getRoute().getUpDestination() != null && predictedTimes.getRoute()
								.getUpDestination().length() > 0) {
								routeTitle = routeTitle.concat(getResources().getString(R.string.via)).concat(predictedTimes.getRoute().getUpDestination());
						}
				}
				else {
						if (predictedTimes.getRoute().getUpDestination() != null && predictedTimes.getRoute()
								.getUpDestination().length() > 0) {
								routeTitle = routeTitle.concat(predictedTimes.getRoute().getUpDestination());
						}
						if (predictedTimes.getRoute().getDownDestination() != null && predictedTimes.getRoute()
								.getDownDestination().length() > 0) {
								routeTitle = routeTitle.concat(getResources().getString(R.string.via)).concat(predictedTimes.getRoute().getDownDestination());
						}
				}
				return routeTitle;
		}
		
		/**
		 * The header is inflated with no parent, so it gets no layout params from a parent and
		 * attachToRoot has no effect. onCreate adds it as the list's first flat row, the one that
		 * scrollToCurrentStop counts with its +1.
		 */
		private View createHeaderView() {
				
				final LayoutInflater inflater = getLayoutInflater();
				@SuppressLint("InflateParams") final View header = inflater.inflate(R.layout.header_on_board, null, true);
				
				return header;
		}
		
		/**
		 * Each call starts a new TramPredictionTask for the current tram on the shared thread
		 * pool, so a slow request does not block the next timer tick.
		 */
		private void loadPredictions() {
				new TramPredictionTask(this, tram).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		/**
		 * Appends the vehicle number to the vehicle_no string, so vehicle 123 gives that label
		 * followed by "123".
		 */
		private String buildVehicleLabel() {
				return getResources().getString(R.string.vehicle_no).concat(String.valueOf(predictedTimes.getTram().getVehicleNumber()));
		}
		
		/**
		 * Opens the add-favourite screen in tab 1 of the main activity with the chosen stop and
		 * the from_fav flag. CLEAR_TOP removes any older add-favourite screen above it in that
		 * tab.
		 */
		private void openAddFavourite(Stop stop) {
				
				final int tabIndex = 1;
				final String title = getResources().getString(R.string.favourite_add_title);
				final Intent addFavourite = new Intent(TramTrackerMainActivity.getInstance().prepareTabGroup(tabIndex), AddFavouriteActivity.class);
				addFavourite.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				addFavourite.putExtra("stop_info", stop);
				addFavourite.putExtra("from_fav", fromFavourites);
				
				TramTrackerMainActivity.getInstance().showInTab(tabIndex, title, addFavourite);
		}
		
		/**
		 * Clears the predicted times of stops 0 to stopNum-1 in the stored result. For example,
		 * stopNum 3 clears stops 0, 1 and 2. stopNum must not be larger than the number of stops.
		 */
		private void clearArrivalTimesBefore(int stopNum) {
				
				if (predictedTimes != null) {
						ArrayList<PredictedArrivalTime> stops = predictedTimes.getAlPredictedArrivalTime();
						for (int i = 0; i < stopNum; i++) {
								stops.get(i).setArrivalTime(null);
						}
				}
		}
		
		/**
		 * Clears every stop's predicted time in the given result. A null result is ignored, so
		 * callers can pass the result straight from the singleton.
		 */
		private void clearArrivalTimes(PredictedTimeResult predictedTimes) {
				
				if (predictedTimes != null) {
						ArrayList<PredictedArrivalTime> stops = predictedTimes.getAlPredictedArrivalTime();
						for (int i = 0; i < stops.size(); i++) {
								stops.get(i).setArrivalTime(null);
						}
				}
		}
		
		/**
		 * Both the view switch and the center button end by fitting the camera to all stops.
		 */
		private void fitMapAfterToggle() {
				fitMapToStops();
		}
		
		/**
		 * Sets the state directly and sends no analytics, unlike toggleServiceChangesPanel.
		 */
		private void setChangesExpanded(boolean isExpanded) {
				
				final LinearLayout panelInfo = (LinearLayout) findViewById(R.id.oba_panel);
				final TextView collapsedText = (TextView) findViewById(R.id.oba_partial_header_text);
				final ImageView collapsedIcon = (ImageView) findViewById(R.id.oba_expand_icon);
				final TextView expandedText = (TextView) findViewById(R.id.oba_header_text);
				final ImageView expandedIcon = (ImageView) findViewById(R.id.oba_collapse_icon);
				
				if (!isExpanded) {
						isChangesExpanded = false;
						
						panelInfo.setVisibility(View.GONE);
						expandedText.setVisibility(View.GONE);
						expandedIcon.setVisibility(View.GONE);
						
						collapsedText.setVisibility(View.VISIBLE);
						collapsedIcon.setVisibility(View.VISIBLE);
				}
				else {
						isChangesExpanded = true;
						
						panelInfo.setVisibility(View.VISIBLE);
						expandedText.setVisibility(View.VISIBLE);
						expandedIcon.setVisibility(View.VISIBLE);
						
						collapsedText.setVisibility(View.GONE);
						collapsedIcon.setVisibility(View.GONE);
				}
		}
		
		/**
		 * Offers the tutorial in a dialog attached to the main activity. It cannot be cancelled by
		 * back or by touching outside, so one of the two buttons must be pressed.
		 */
		public void showTutorialDialog() {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(TramTrackerMainActivity.instance);
				builder.setTitle("Interactive Tutorial");
				builder.setMessage("To improve your tramTRACKER\nexperience, there are quick tutorials to guide you through the new features.\n\nTo turn off this reminder go to More > my tramTRACKER > Interactive Tutorials.");
				builder.setPositiveButton("View Now", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
								
								// The tooltip is built before it is shown. isTutorialPending is
								// set only when a tooltip list exists, which makes onStepComplete
								// record the tutorial as done.
								OnBoardActivity.this.showTutorialTip();
								tutorialStep = 0;
								if (tooltips != null) {
										isTutorialPending = true;
										((TooltipView) tooltips.get(0)).show();
								}
								dialog.dismiss();
						}
				});
				builder.setNegativeButton("Remind Me Later", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
						}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				
				// The dialog appears only when the list has at least one suburb group. The caller
				// in updateArrivals clears isFirstLaunch anyway, so if it is skipped here it is
				// not offered again by this activity instance.
				if (stopsAdapter != null) {
						if (stopsAdapter.getGroupCount() > 0) {
								alertDialog.show();
						}
				}
		}
		
		/**
		 * Flips the disruptions panel and sends a collapse or expand analytics event first. It
		 * shares its views and flag with setDisruptionsExpanded, so the two always agree.
		 */
		public void toggleDisruptionsPanel() {
				
				final LinearLayout panelInfo = (LinearLayout) findViewById(R.id.woe_panel);
				final TextView collapsedText = (TextView) findViewById(R.id.woe_partial_header_text);
				final ImageView collapsedIcon = (ImageView) findViewById(R.id.woe_expand_icon);
				final TextView expandedText = (TextView) findViewById(R.id.woe_header_text);
				final ImageView expandedIcon = (ImageView) findViewById(R.id.woe_collapse_icon);
				
				final String titleCollapse = getString(R.string.analytics_on_board_collapse_woe_title);
				final String titleExpand = getString(R.string.analytics_on_board_expand_woe_title);
				
				
				if (isDisruptionsExpanded) {
						final TramTrackerMainActivity main = TramTrackerMainActivity.getInstance();
						main.sendAnalyticsEvent(titleCollapse);
						
						isDisruptionsExpanded = false;
						
						panelInfo.setVisibility(View.GONE);
						expandedText.setVisibility(View.GONE);
						expandedIcon.setVisibility(View.GONE);
						
						collapsedText.setVisibility(View.VISIBLE);
						collapsedIcon.setVisibility(View.VISIBLE);
				}
				else {
						final TramTrackerMainActivity main = TramTrackerMainActivity.getInstance();
						main.sendAnalyticsEvent(titleExpand);
						
						isDisruptionsExpanded = true;
						
						panelInfo.setVisibility(View.VISIBLE);
						expandedText.setVisibility(View.VISIBLE);
						expandedIcon.setVisibility(View.VISIBLE);
						
						collapsedText.setVisibility(View.GONE);
						collapsedIcon.setVisibility(View.GONE);
				}
		}
		
		/**
		 * Flips the events panel like toggleDisruptionsPanel, using the same two analytics titles
		 * as the disruptions panel.
		 */
		public void toggleEventsPanel() {
				
				final LinearLayout panelInfo = (LinearLayout) findViewById(R.id.woe_events_panel);
				final TextView collapsedText = (TextView) findViewById(R.id.woe_events_partial_header_text);
				final ImageView collapsedIcon = (ImageView) findViewById(R.id.woe_events_expand_icon);
				final TextView expandedText = (TextView) findViewById(R.id.woe_events_header_text);
				final ImageView expandedIcon = (ImageView) findViewById(R.id.woe_events_collapse_icon);
				
				final String titleCollapse = getString(R.string.analytics_on_board_collapse_woe_title);
				final String titleExpand = getString(R.string.analytics_on_board_expand_woe_title);
				
				if (isEventsExpanded) {
						final TramTrackerMainActivity main = TramTrackerMainActivity.getInstance();
						main.sendAnalyticsEvent(titleCollapse);
						
						isEventsExpanded = false;
						
						panelInfo.setVisibility(View.GONE);
						expandedText.setVisibility(View.GONE);
						expandedIcon.setVisibility(View.GONE);
						
						collapsedText.setVisibility(View.VISIBLE);
						collapsedIcon.setVisibility(View.VISIBLE);
				}
				else {
						final TramTrackerMainActivity main = TramTrackerMainActivity.getInstance();
						main.sendAnalyticsEvent(titleExpand);
						
						isEventsExpanded = true;
						
						panelInfo.setVisibility(View.VISIBLE);
						expandedText.setVisibility(View.VISIBLE);
						expandedIcon.setVisibility(View.VISIBLE);
						
						collapsedText.setVisibility(View.GONE);
						collapsedIcon.setVisibility(View.GONE);
				}
		}
		
		/**
		 * Handles the user picking a stop. Picking a stop behind the current selection only clears
		 * times before the current stop and leaves the selection as it is. Picking a stop at or
		 * after it selects that stop, marks it as user-chosen, clears earlier times and redraws
		 * the list and the markers.
		 */
		public void startFromStop(final int stopIndex) {
				final int previousIndex = startingIndex;
				if (previousIndex != -1 && stopIndex < previousIndex) {
						clearArrivalTimesBefore(previousIndex);
				}
				else {
						startingIndex = stopIndex;
						isStartingAtStop = true;
						clearArrivalTimesBefore(stopIndex);
						
						// Check if the adapter exists.
						if (stopsAdapter == null) {
								return;
						}
						
						Log.e("", "kickoff stop = " + predictedArrivals.get(startingIndex).getStop().getStopName() + " startingIndex = " + startingIndex);
						
						stopsAdapter.updateResult(predictedTimes, startingIndex, isStartingAtStop);
						refreshMarkers();
						
						// A previousIndex of -1 counts as moving forward, so the first pick always
						// scrolls the list. Picking the same stop again does not.
						if (stopIndex > previousIndex) {
								scrollToCurrentStop();
						}
						
				}
		}
		
		/**
		 * Central update for each prediction result. isRefresh is true only when onResume redraws
		 * the cached result, and it stops the tutorial dialog from being offered on such redraws.
		 * A null result changes nothing except closing the loading dialog.
		 */
		public void updateArrivals(final PredictedTimeResult predictedTimeResult, boolean isRefresh) {
				
				// Check if the stops list is empty.
				boolean firstCall = true;
				if (predictedArrivals != null && !predictedArrivals.isEmpty()) {
						firstCall = false;
				}
				
				// Only update when a result was received.
				if (predictedTimeResult != null) {
						// Reset the starting index if the first stop has changed.
						final int firstStopIndex = 0;
						
						if (predictedTimes != null && !predictedTimes.getAlPredictedArrivalTime()
								.isEmpty() && !predictedTimeResult.getAlPredictedArrivalTime().isEmpty()) {
								int stopId = predictedTimes.getAlPredictedArrivalTime().get(firstStopIndex).getStop().getTrackerID();
								int newStopId = predictedTimeResult.getAlPredictedArrivalTime().get(firstStopIndex).getStop()
										.getTrackerID();
								// A different first stop means a different trip, so the start is
								// unset. That lets scrollToStop accept the new index even if
								// it is lower.
								if (stopId != newStopId) {
										startingIndex = -1;
								}
						}
						
						// Check if the arrivals service is down.
						if (!PredictedTimeResultSingleton.isAvailable) {
								TramTrackerMainActivity.getInstance().showToast(getString(R.string.arrivals_service_down));
								clearArrivalTimes(predictedTimeResult);
						}
						predictedTimes = predictedTimeResult;
						
						TextView routeTitle = (TextView) findViewById(R.id.route_title);
						TextView vehicleNumber = (TextView) findViewById(R.id.vehicle_number);
						
						routeTitle.setText(buildRouteTitle());
						vehicleNumber.setText(buildVehicleLabel());
						
						// Replace the stops list when the result has stops.
						if (predictedTimeResult.getAlPredictedArrivalTime() != null && !predictedTimeResult.getAlPredictedArrivalTime().isEmpty()) {
								predictedArrivals = predictedTimeResult.getAlPredictedArrivalTime();
								groupStopsBySuburb();
						}
						
						if (predictedArrivals == null) {
								predictedArrivals = new ArrayList<>();
						}
						// A new adapter is built on every result. After the first result, the
						// scroll position is saved first, and the selection is given to the new
						// adapter before the position is restored.
						if (stopsAdapter == null) {
								System.out.println("-- 1");
								stopsAdapter = new OnBoardStopsAdapter(OnBoardActivity.this, predictedTimeResult);
								stopsList.setAdapter(stopsAdapter);
						}
						else {
								System.out.println("-- 2");
								saveListScrollPosition();
								stopsAdapter = new OnBoardStopsAdapter(OnBoardActivity.this, predictedTimeResult);
								stopsList.setAdapter(stopsAdapter);
								
								stopsAdapter.updateSelection(startingIndex, isStartingAtStop);
								
								restoreListPosition();
						}
						
						
						// Goes through scrollToStop so a server index behind the current stop
						// does not move the selection back.
						scrollToStop(predictedTimeResult.getStartingIndex());
						// Groups are expanded after each new adapter, because a new adapter starts
						// with its groups collapsed.
						expandAllGroups();
						
						// Fit the map on the first call.
						if (firstCall) {
								// Later results leave the camera alone, so a user's own pan or
								// zoom is kept.
								fitMapToStops();
						}
						
						// Add all service changes, disruptions and events.
						serviceChangesList.clear();
						serviceDisruptionsList.clear();
						specialEventsList.clear();
						
						if (predictedTimeResult.getServiceChange() != null) {
								serviceChangesList.add(predictedTimeResult.getServiceChange());
						}
						
						if (predictedTimeResult.getServiceDisruption() != null) {
								serviceDisruptionsList.add(predictedTimeResult.getServiceDisruption());
						}
						
						if (predictedTimeResult.getSpecialEvent() != null) {
								specialEventsList.add(predictedTimeResult.getSpecialEvent());
						}
						
						changesAdapter.notifyDataSetChanged();
						disruptionsAdapter.notifyDataSetChanged();
						eventsAdapter.notifyDataSetChanged();
						
						updateChangesPanel(serviceChangesList);
						updateDisruptionsPanel(serviceDisruptionsList);
						updateEventsPanel(specialEventsList);
						// Chooses which panel to expand only when a panel has just gained content.
						if (panelsNeedUpdate) {
								updateExpandedPanels();
						}
						
						// The dialog is offered only when the tutorial preference is not yet
						// enabled, and only once per activity instance.
						if (!tutorialHelper.isMyTramEnabled() && isFirstLaunch) {
								
								if (!isRefresh) {
										showTutorialDialog();
										isFirstLaunch = false;
								}
						}
						
				}
				
				// Close the loading dialog.
				if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
				}
		}
		
		/**
		 * Converts dp units to pixels.
		 */
		public int dpToPx(float dp) {
				final float density = getResources().getDisplayMetrics().density;
				// The +0.5 rounds to the nearest pixel before the cast. For example, 30 dp at
				// density 2.625 is 78.75, plus 0.5 gives 79.25, which becomes 79.
				return (int) (dp * density + 0.5f);
		}
		
		/**
		 * Moves the camera so that every stop of the current result fits in a box the width of the
		 * screen and the height of the flipper, with padding.
		 */
		public void fitMapToStops() {
				
				// Set a bounds builder.
				LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
				
				// Add stops on the map to ensure all stops are visible.
				DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
				int width = displayMetrics.widthPixels;
				int height = viewFlipper.getHeight();
				// Padding is 10% of the screen width on each side. For example, width 1080 gives
				// 108 px.
				int percentMargin = (int) (width * 0.1);
				double stopCount = 0;
				
				if (predictedTimes != null && predictedTimes.getAlPredictedArrivalTime().size() > 0) {
						for (final PredictedArrivalTime predictedArrivalTime : predictedTimes.getAlPredictedArrivalTime()) {
								// Coordinates are stored as millionths of a degree. For example,
								// 12345678 becomes 12.345678.
								double latitude = (double) predictedArrivalTime.getStop().getLatitudeE6() / 1000000.0;
								double longitude = (double) predictedArrivalTime.getStop().getLongitudeE6() / 1000000.0;
								boundsBuilder.include(new LatLng(latitude, longitude));
								stopCount++;
						}
				}
				
				// LatLngBounds.Builder.build throws IllegalStateException when no point was added,
				// so a fixed point is included when there are no stops.
				if (stopCount == 0) boundsBuilder.include(new LatLng((double) -37817491 / 1000000.0, (double) 144967445 / 1000000.0));
				
				// Zoom the map that shows all markers with ten per cent margins.
				if (googleMap != null && height > 0 && width > 0) {
						googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), width, height, percentMargin));
				}
		}
		
		/**
		 * Called on each tutorial step transition.
		 */
		@Override
		public void onStepComplete(int stepIndex, boolean isFirst, boolean isLast) {
				
				// Only the first step callback after the tutorial starts records it as done and
				// shows the thank-you toast.
				if (isTutorialPending) {
						
						isTutorialPending = false;
						tutorialHelper.setMyTramEnabled(true);
						
						Toast.makeText(this, "Thank you for completing this tutorial. Get more tutorials in the tram arrival screen, Timetables and my tramTRACKER.", Toast.LENGTH_LONG).show();
				}
		}
		
		/**
		 * Builds a new tooltip list holding one tooltip anchored to a list row. It does not show
		 * the tooltip; the dialog's View Now button does that after calling this method.
		 */
		public void showTutorialTip() {
				
				tooltips = new ArrayList<TooltipView>();
				tutorialTooltip = new TooltipView();
				
				// count is only logged and does not affect the anchor.
				int count = stopsList.getLastVisiblePosition() - stopsList.getFirstVisiblePosition() + 1;
				int position = 2;
				
				System.out.println("-- tool tip onboard pos: " + count);
				
				/** getting screen width **/
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metrics);
				
				// Any failure while attaching is printed, and the tooltip list may then be empty.
				try {
						// getChildAt uses positions among rows on screen, not adapter positions. The
						// tooltip is anchored to the fourth row, else the fifth, else the third, and
						// to the list itself while fewer rows are laid out (the journey opens on its
						// map, where the list has none).
						View boundsTarget = stopsList.getChildAt(position + 1) != null ? stopsList.getChildAt(position + 1) :
								stopsList.getChildAt(position + 2) != null ? stopsList.getChildAt(position + 2) :
								stopsList.getChildAt(position) != null ? stopsList.getChildAt(position) : stopsList;
						tutorialTooltip = new TooltipView();
						tutorialTooltip.attach(tutorialOverlay, boundsTarget, this, TooltipManager.Anchor.TOP, "LONG-PRESS here to receive an alarm when you are due to arrive at your destination.<br/><br/>Or TAP HERE to dismiss this tooltip." );
						tooltips.add(tutorialTooltip);
				} catch (Exception e) {
						e.printStackTrace();
				}
		}
		
		/**
		 * Any exception is ignored, such as when showTutorialTip has not run and tooltips is still
		 * null.
		 */
		public void dismissTutorialTip() {
				try {
						((TooltipView) tooltips.get(0)).dismiss(tutorialOverlay);
				} catch (Exception e) {
				}
		}
		
		/**
		 * The tooltip removal callback needs no action here.
		 */
		@Override
		public void onRemoved() {
		}
		
		/**
		 * Splits the current stops into groups of consecutive stops that share a suburb, ignoring
		 * letter case. It then finds runs of free-zone stops and sets marker images on them. A
		 * suburb that comes back later on the route gets a new group. The groups are local to this
		 * method; only the counts and image ids set on the stops remain afterwards.
		 */
		public void groupStopsBySuburb() {
				
				ArrayList<PredictedArrivalTime> stops = predictedTimes.getAlPredictedArrivalTime();
				ArrayList<OnBoardStopsBySuburb> stopBySuburb = new ArrayList<OnBoardStopsBySuburb>();
				OnBoardStopsBySuburb suburbGroup = null;
				
				for (PredictedArrivalTime patStop : stops) {
						
						if (stopBySuburb.size() >= 1) {
								try {
										// Compares only with the last group, so A, A, B, A gives
										// three groups: [A, A], [B], [A].
										suburbGroup = stopBySuburb.get(stopBySuburb.size() - 1);
										if (!suburbGroup.getSuburb().equalsIgnoreCase(patStop.getStop().getSuburb())) {
												suburbGroup = new OnBoardStopsBySuburb();
												stopBySuburb.add(suburbGroup);
										}
								} catch (Exception e) {
										e.printStackTrace();
								}
						}
						else {
								suburbGroup = new OnBoardStopsBySuburb();
								stopBySuburb.add(suburbGroup);
						}
						// The suburb is set again for every stop, so the group keeps the spelling
						// of its last stop.
						suburbGroup.setSuburb(patStop.getStop().getSuburb());
						suburbGroup.addStop(patStop);
				}
				
				// Setup freezone stop counts for each suburb
				for (int i = 0; i < stopBySuburb.size(); i++) {
						// Counts the free-zone stops in each group and stores the count on that
						// group.
						int count = 0;
						for (int j = 0; j < stopBySuburb.get(i).getStops().size(); j++) {
								try {
										if (stopBySuburb.get(i).getStops().get(j).getStop().IsInFreeZone()) {
												count = count + 1;
										}
								} catch (Exception e) {
										e.printStackTrace();
								}
						}
						stopBySuburb.get(i).setftzStopCount(count);
				}
				
				// Each Range holds a suburb index, a start position within the group, and a
				// length. A stop outside the free zone closes the current run, even one of length
				// 0, and the next run starts just after it. For example, a group flagged F, F, N,
				// F, F, F gives ranges (start 0, length 2) and (start 3, length 3).
				ArrayList<Range> ranges = new ArrayList<Range>();
				for (int i = 0; i < stopBySuburb.size(); i++) {
						
						int length = 0;
						int location = 0;
						
						for (int j = 0; j < stopBySuburb.get(i).getStops().size(); j++) {
								
								if (stopBySuburb.get(i).getStops().get(j).getStop().IsInFreeZone()) {
										length = length + 1;
								}
								else {
										ranges.add(new Range(i, location, length));
										location = j + 1;
										length = 0;
								}
						}
						
						// Closes the run still open at the end of each group.
						ranges.add(new Range(i, location, length));
				}
				
				// Runs shorter than 3 stops get no markers. After a removal, i is stepped back so
				// the item that shifted into the slot is checked too.
				for (int i = 0; i < ranges.size(); i++) {
						if (ranges.get(i).lenght < 3) {
								ranges.remove(i);
								i--;
						}
				}
				
				// Assign free tram zone marker images to each run of free-zone stops.
				for (int i = 0; i < ranges.size(); i++) {
						int rLenght = ranges.get(i).lenght;
						int rSuburbIndex = ranges.get(i).suburbIndex;
						int rLocation = ranges.get(i).location;
						// Markers go in blocks of three stops (left, right, middle), with one
						// unmarked stop between blocks. Depending on the length, the first block
						// starts at the run's start or one stop later. For example, length 3 or 4
						// marks stops 0 to 2, length 7 marks 0 to 2 and 4 to 6, and length 9 marks
						// 1 to 3 and 5 to 7. Runs longer than 20 match no case and get no markers.
						switch (rLenght) {
								case 3:
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 1).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 2).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										break;
								case 4:
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 1).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 2).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										break;
								case 5:
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 1).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 2).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 3).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										break;
								case 6:
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 1).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 2).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 3).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										break;
								case 7:
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 1).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 2).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 4).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 5).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 6).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										break;
								case 8:
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 1).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 2).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 4).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 5).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 6).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										break;
								case 9:
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 2).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 3).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 1).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 5).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 6).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 7).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										break;
								case 10:
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 1).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 2).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 3).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 5).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 6).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 7).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										break;
								case 11:
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 1).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 2).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 4).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 5).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 6).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 8).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 9).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 10).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										break;
								case 12:
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 1).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 2).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 4).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 5).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 6).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 8).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 9).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 10).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										break;
								case 13:
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 1).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 2).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 4).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 5).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 6).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 8).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 9).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 10).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										break;
								case 14:
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 1).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 2).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 3).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 5).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 6).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 7).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 9).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 10).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 11).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										break;
								case 15:
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 1).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 2).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 4).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 5).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 6).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 8).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 9).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 10).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 12).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 13).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 14).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										break;
								case 16:
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 1).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 2).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 4).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 5).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 6).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 8).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 9).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 10).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 12).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 13).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 14).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										break;
								case 17:
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 1).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 2).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 3).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 5).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 6).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 7).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 9).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 10).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 11).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 13).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 14).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 15).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										break;
								case 18:
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 1).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 2).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 3).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 5).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 6).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 7).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 9).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 10).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 11).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 13).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 14).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 15).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										break;
								case 19:
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 1).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 2).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 4).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 5).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 6).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 8).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 9).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 10).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 12).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 13).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 14).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 16).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 17).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 18).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										break;
								case 20:
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 1).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 2).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 4).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 5).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 6).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 8).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 9).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 10).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 12).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 13).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 14).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 16).getStop().setFtzImageId(R.drawable.marker_ftzus_left);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 17).getStop().setFtzImageId(R.drawable.marker_ftzus_right);
										stopBySuburb.get(rSuburbIndex).getStops().get(rLocation + 18).getStop().setFtzImageId(R.drawable.marker_ftzus_middle);
										break;
						}
				}
		}
		
		/**
		 * Uses the parent activity when this one is embedded in another, so dialogs attach to the
		 * visible window. Otherwise it uses this activity. onResume shows the loading dialog with
		 * this context.
		 */
		public Context getDialogContext() {
				Context context;
				if (getParent() != null) {
						context = getParent();
				}
				else {
						context = OnBoardActivity.this;
				}
				return context;
		}
		
		public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(final Context context, final Intent intent) {
						
						// Takes the latest result from PredictedTimeResultSingleton and passes it as a non-refresh
						// update, so a broadcast result can still trigger the tutorial dialog.
						final PredictedTimeResult results = PredictedTimeResultSingleton.getResult();
						// clearArrivalTimes ignores a null result, so the toast can still be shown
						// when the singleton holds no result.
						if (!PredictedTimeResultSingleton.isAvailable) {
								final TramTrackerMainActivity main = TramTrackerMainActivity.getInstance();
								main.showToast(getString(R.string.arrivals_service_down));
								clearArrivalTimes(results);
						}
						
						if (results != null) {
								updateArrivals(results, false);
						}
				}
		};
		
		/**
		 * Called when a stop is chosen from a marker's dialog; it opens the add-favourite screen
		 * for that stop.
		 */
		@Override
		public void onStopChosen(Stop stopSelected) {
				openAddFavourite(stopSelected);
		}
		
		
		/**
		 * Back goes through the main activity's screen stack instead of the default finish.
		 */
		@Override
		public void onBackPressed() {
				
				final TramTrackerMainActivity main = TramTrackerMainActivity.getInstance();
				main.popScreen();
		}
		
		/**
		 * A single click handler for the two view toggles, the center button and the three panel
		 * headers, matched by view identity.
		 */
		@Override
		public void onClick(View view) {
				
				final ToggleButton toList = (ToggleButton) findViewById(R.id.btn_switch_to_list);
				final ToggleButton toMap = (ToggleButton) findViewById(R.id.btn_switch_to_map);
				final Button centerBtn = (Button) findViewById(R.id.btn_center_on_current_location);
				final RelativeLayout changesPanelToggle = (RelativeLayout) findViewById(R.id.oba_changes_panel_toggle);
				final RelativeLayout woe = (RelativeLayout) findViewById(R.id.oba_disruptions_panel_toggle);
				final RelativeLayout events = (RelativeLayout) findViewById(R.id.oba_events_panel_toggle);
				
				final String titleOpenTrams = getString(R.string.analytics_on_board_open_trams_map_title);
				
				if (view == toList || view == toMap) {
						toggleViewMode();
						// Refits the camera after every view switch, because a map that was hidden
						// may not have a usable size or position.
						fitMapAfterToggle();
						
				}
				else if (view == centerBtn) {
						
						final TramTrackerMainActivity main = TramTrackerMainActivity.getInstance();
						main.sendAnalyticsEvent(titleOpenTrams);
						
						// In the shown code, the center button fits the camera to all the stops.
						fitMapAfterToggle();
				}
				else if (view == changesPanelToggle) {
						toggleServiceChangesPanel();
				}
				else if (view == woe) {
						toggleDisruptionsPanel();
				}
				else if (view == events) {
						toggleEventsPanel();
				}
		}
		
		
		/**
		 * Builds the views, the adapters and the location helpers. The map loads in the background
		 * and calls back through onMapReady. No predictions are requested here; onResume starts
		 * the refresh loop.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
				
				final String mapViewBundleKey = "MapViewBundleKey";
				
				super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_tram_details);
				
				Bundle mapViewBundle = null;
				if (savedInstanceState != null) {
						mapViewBundle = savedInstanceState.getBundle(mapViewBundleKey);
				}
				isMapView = true;
				viewFlipper = (ViewFlipper) findViewById(R.id.tabContents);
				
				tram = new Tram();
				
				final ToggleButton toList = (ToggleButton) findViewById(R.id.btn_switch_to_list);
				toList.setOnClickListener(this);
				
				final ToggleButton toMap = (ToggleButton) findViewById(R.id.btn_switch_to_map);
				toMap.setOnClickListener(this);
				
				final Button centerBtn = (Button) findViewById(R.id.btn_center_on_current_location);
				centerBtn.setOnClickListener(this);
				centerBtn.setVisibility(View.INVISIBLE);
				
				predictedArrivals = new ArrayList<>();
				
				stopsList = (ExpandableListView) findViewById(R.id.expandable_stops_list);
				stopsList.setKeepScreenOn(true);
				// The header is added before any adapter is set, which happens later in
				// updateArrivals. It becomes flat position 0 of the list.
				stopsList.addHeaderView(createHeaderView());
				
				Display display = getWindowManager().getDefaultDisplay();
				Drawable groupIndicator = getResources().getDrawable(R.drawable.down_arrow_cropped);
				stopsList.setGroupIndicator(groupIndicator);
				stopsList.setChildIndicator(null);
				// Places the group arrow in the rightmost 30 dp of the screen width.
				stopsList.setIndicatorBoundsRelative(display.getWidth() - dpToPx(30), display.getWidth());
				
				// -1 means no starting stop yet, which scrollToStop and startFromStop treat as
				// "accept any index".
				startingIndex = -1;
				isStartingAtStop = false;
				
				mapView = (MapView) findViewById(R.id.view_arrival_times);
				// MapView needs each lifecycle call forwarded to it, starting here with the state
				// saved under the same key that onSaveInstanceState uses.
				mapView.onCreate(mapViewBundle);
				mapView.getMapAsync(this);
				
				serviceChangesList = new ArrayList<>();
				final RelativeLayout expandBtnChanges = (RelativeLayout) findViewById(R.id.oba_changes_panel_toggle);
				expandBtnChanges.setOnClickListener(this);
				
				final ListView listChanges = (ListView) findViewById(R.id.list_on_board_service_changes);
				changesAdapter = new ServiceChangeAdapter(this, serviceChangesList);
				listChanges.setAdapter(changesAdapter);
				// With empty lists, each panel toggle starts hidden and its has-content flag
				// starts false.
				updateChangesPanel(serviceChangesList);
				
				serviceDisruptionsList = new ArrayList<>();
				specialEventsList = new ArrayList<>();
				final RelativeLayout expandBtnDisruptions = (RelativeLayout) findViewById(R.id.oba_disruptions_panel_toggle);
				expandBtnDisruptions.setOnClickListener(this);
				
				final ListView listDisruptions = (ListView) findViewById(R.id.woe_list);
				disruptionsAdapter = new ServiceDisruptionAdapter(this, serviceDisruptionsList);
				listDisruptions.setAdapter(disruptionsAdapter);
				updateDisruptionsPanel(serviceDisruptionsList);
				
				final RelativeLayout expandBtnEvents = (RelativeLayout) findViewById(R.id.oba_events_panel_toggle);
				expandBtnEvents.setOnClickListener(this);
				
				final ListView listEvents = (ListView) findViewById(R.id.oba_event_list);
				eventsAdapter = new SpecialEventAdapter(this, specialEventsList);
				listEvents.setAdapter(eventsAdapter);
				updateEventsPanel(specialEventsList);
				
				updateExpandedPanels();
				
				// Created on the main thread, so refreshTask and the loads it starts are posted on
				// the UI thread.
				handler = new Handler();
				loadingDialog = new ProgressDialog(this);
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				locationListener = new LocationTracker(this, locationManager);
				
				BannerHelper.showBanner(this, R.id.adView_fav_after, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
				
				tutorialHelper = new TutorialPreferences(this);
				
				// The tooltip overlay is tied to the main activity, the same context that the
				// tutorial dialog uses.
				tutorialOverlay = new TooltipManager(TramTrackerMainActivity.instance);
				isFirstLaunch = true;
				
				locationClient = LocationServices.getFusedLocationProviderClient(this);
		}
		
		/**
		 * Returns true with no items, so the menu is treated as shown but stays empty.
		 */
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
				return true;
		}
		
		@Override
		public void onLowMemory() {
				super.onLowMemory();
				if (mapView != null)
					mapView.onLowMemory();
		}
		
		/**
		 * Stores the map, sets up the location layer and centres the camera. Predictions that
		 * arrived earlier are drawn only when a stop is selected, because refreshMarkers reads
		 * predictedArrivals.get(startingIndex).
		 */
		@Override
		public void onMapReady(GoogleMap googleMap) {
				this.googleMap = googleMap;
				requestLocationPermission();
				updateLocationLayer();
				centerOnLastLocation();
				// Predictions that arrived before the map are drawn now.
				if (predictedArrivals != null && !predictedArrivals.isEmpty() && startingIndex >= 0) {
						refreshMarkers();
				}
		}
		
		@Override
		public void onPause() {
				// Setting isPaused lets the pending refresh run once more without reposting, which
				// stops the timer.
				super.onPause();
				isPaused = true;
				
				if (mapView != null) {
						mapView.onPause();
				}
				
				// Stop location updates while paused.
				locationManager.removeUpdates(locationListener);
				
				// Dismiss the tutorial tooltip.
				try {
						// tutorialTooltip is null until showTutorialTip runs, so the resulting
						// exception is caught and printed.
						tutorialTooltip.dismiss(tutorialOverlay);
				} catch (Exception e) {
						e.printStackTrace();
				}
		}
		
		/**
		 * Handles the location request by code. For code 1, two results for fine and then coarse
		 * location are expected. Fine denied with coarse granted shows
		 * location_coarse_permission_denied, both denied shows location_fine_permission_denied,
		 * and every other combination starts GPS updates. Code 2 starts updates without any
		 * checks, and other codes go to the superclass.
		 */
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
				
				switch (requestCode) {
						case permissionRequestCode:
								if (permissions.length == 2 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
										if (grantResults[0] == PackageManager.PERMISSION_DENIED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
												
												Toast.makeText(this, R.string.location_coarse_permission_denied, Toast.LENGTH_SHORT).show();
										}
										else if (grantResults[0] == PackageManager.PERMISSION_DENIED && grantResults[1] == PackageManager.PERMISSION_DENIED) {
												
												Toast.makeText(this, R.string.location_fine_permission_denied, Toast.LENGTH_SHORT).show();
										}
										else {
												requestLocationUpdates();
										}
								}
								break;
						
						case 2:
								requestLocationUpdates();
								break;
						
						default:
								super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
		}
		
		/**
		 * Reads the intent again, resumes the map, then either redraws the cached result as a
		 * refresh or shows a loading dialog that can be cancelled but not by touching outside.
		 * Finally it restarts the refresh loop.
		 */
		@Override
		public void onResume() {
				super.onResume();
				isPaused = false;
				
				// Read the tram passed to this activity.
				final Bundle extras = getIntent().getExtras();
				if (extras != null) {
						tram = extras.getParcelable("tram_info");
				}
				fromFavourites = getIntent().getBooleanExtra("from_fav", false);
				
				// Resume the maps and periodic loading service.
				if (mapView != null) {
						mapView.onResume();
				}
				if (predictedTimes != null) {
						updateArrivals(predictedTimes, true);
				}
				else if (!loadingDialog.isShowing()) {
						final String message = getResources().getString(R.string.loading_arrival_times);
						final boolean isIndeterminate = true;
						final boolean isInterruptable = true;
						loadingDialog = ProgressDialog.show(getDialogContext(), "", message, isIndeterminate, isInterruptable);
						loadingDialog.setCanceledOnTouchOutside(false);
				}
				// Removing first keeps two chains from running after several resumes. post runs
				// the task at once, so a load starts as soon as the screen returns.
				handler.removeCallbacks(refreshTask);
				handler.post(refreshTask);
		}
		
		@Override
		protected void onStop() {
				super.onStop();
				if (mapView != null) {
						mapView.onStop();
				}
		}
		
		@Override
		protected void onDestroy() {
				if (mapView != null) {
						mapView.onDestroy();
				}
				// The map is destroyed before super.onDestroy, keeping the MapView's lifecycle
				// inside the activity's.
				super.onDestroy();
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			
			final String mapViewBundleKey = "MapViewBundleKey";
			
			super.onSaveInstanceState(outState);
			
			// The map saves into its own nested bundle, under the same key that onCreate reads.
			Bundle mapViewBundle = outState.getBundle(mapViewBundleKey);
			if (mapViewBundle == null) {
				mapViewBundle = new Bundle();
				outState.putBundle(mapViewBundleKey, mapViewBundle);
			}
			
			if (mapView != null) {
				mapView.onSaveInstanceState(mapViewBundle);
			}
		}
		
		@Override
		protected void onStart() {
				super.onStart();
				if (mapView != null) {
						mapView.onStart();
				}
				// Starts GPS updates when GPS is on and both permissions are held. Otherwise it
				// asks for both through the main activity. Nothing happens when GPS is off.
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						
						if (PermissionChecker.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) && PermissionChecker.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
								requestLocationUpdates();
						}
						else {
								PermissionChecker.requestPermissions(TramTrackerMainActivity.getInstance(),
										new String[]{
												Manifest.permission.ACCESS_FINE_LOCATION,
												Manifest.permission.ACCESS_COARSE_LOCATION},
										permissionRequestCode);
						}
				}
		}
		
		
		/**
		 * Converts startingIndex into a flat list position. It adds 1 for the header and 1 for
		 * each suburb group up to and including the selected stop, which counts every stop row
		 * only because all groups are expanded. For example, with stops 0 to 2 in suburb A, stops
		 * 3 and 4 in suburb B and startingIndex 4, the position is 4 + 2 + 1 = 7. With
		 * startingIndex -1 the loop adds no suburbs, so the position is 0.
		 */
		public void scrollToCurrentStop() {
				
				ArrayList<String> alSuburb = new ArrayList<String>();
				
				int stopsSize = predictedArrivals.size();
				Log.w("setListPosition", "stops.size() = " + stopsSize);
				
				for (int i = 0; i < stopsSize; i++) {
						if (i <= startingIndex) {
								if (alSuburb.size() > 0) {
										if (!alSuburb.get(alSuburb.size() - 1).equalsIgnoreCase(predictedArrivals.get(i).getStop().getSuburb())) {
												alSuburb.add(predictedArrivals.get(i).getStop().getSuburb());
										}
								}
								else {
										alSuburb.add(predictedArrivals.get(i).getStop().getSuburb());
								}
						}
				}
				
				Log.w("setListPosition", "startingIndex = " + startingIndex);
				Log.w("setListPosition", "alSuburb = " + alSuburb);
				
				int startPos = startingIndex + alSuburb.size() + 1;
				Log.w("setListPosition", "stopsList.getCount() = " + stopsList.getCount());
				Log.w("setListPosition", "setSelectionFromTop  = startingIndex + alSuburb.size() + 1 = " + startPos);
				
				stopsList.setSelectionFromTop(startPos, 0);
		}
		
		/**
		 * Flips the changes panel like toggleDisruptionsPanel, using the same collapse and expand
		 * analytics titles. It shares its views and flag with setChangesExpanded, so the two
		 * always agree.
		 */
		public void toggleServiceChangesPanel() {
				
				final LinearLayout panelInfo = (LinearLayout) findViewById(R.id.oba_panel);
				final TextView collapsedText = (TextView) findViewById(R.id.oba_partial_header_text);
				final ImageView collapsedIcon = (ImageView) findViewById(R.id.oba_expand_icon);
				final TextView expandedText = (TextView) findViewById(R.id.oba_header_text);
				final ImageView expandedIcon = (ImageView) findViewById(R.id.oba_collapse_icon);
				
				final String titleCollapse = getString(R.string.analytics_on_board_collapse_woe_title);
				final String titleExpand = getString(R.string.analytics_on_board_expand_woe_title);
				
				if (isChangesExpanded) {
						final TramTrackerMainActivity main = TramTrackerMainActivity.getInstance();
						main.sendAnalyticsEvent(titleCollapse);
						
						isChangesExpanded = false;
						
						panelInfo.setVisibility(View.GONE);
						expandedText.setVisibility(View.GONE);
						expandedIcon.setVisibility(View.GONE);
						
						collapsedText.setVisibility(View.VISIBLE);
						collapsedIcon.setVisibility(View.VISIBLE);
				}
				else {
						final TramTrackerMainActivity main = TramTrackerMainActivity.getInstance();
						main.sendAnalyticsEvent(titleExpand);
						
						isChangesExpanded = true;
						
						panelInfo.setVisibility(View.VISIBLE);
						expandedText.setVisibility(View.VISIBLE);
						expandedIcon.setVisibility(View.VISIBLE);
						
						collapsedText.setVisibility(View.GONE);
						collapsedIcon.setVisibility(View.GONE);
				}
		}
}
