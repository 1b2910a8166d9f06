/*
 * Shows a search result both as map markers and as a list, with a view flipper switching between
 * the two. onCreate sets up an empty result, an empty adapter and an asynchronous map load. Later,
 * onMapReady draws any result it holds, and onResume draws one taken from the launch extras. Both
 * paths run showResults, which groups stops by the accessibility and shelter filters and draws
 * each group with its own marker helper. It then adds ticket outlets and points of interest, fits
 * the camera and rebuilds the list adapter. A marker tap only records the marker, and the matching
 * popup opens in onCameraIdle once the camera stops; the activity forwards its own lifecycle
 * callbacks to the MapView.
 */
package com.garlenix.tramtracker.ui;

import AppResources.LayoutIds;
import AppResources.StringIds;
import AppResources.ViewIds;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garlenix.tramtracker.objects.PointOfInterest;
import com.garlenix.tramtracker.objects.SearchResult;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.objects.TicketOutlet;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.DefaultStopOverlay;
import com.garlenix.tramtracker.ui.util.PointOfInterestDialog;
import com.garlenix.tramtracker.ui.util.PointOfInterestMarkers;
import com.garlenix.tramtracker.ui.util.SearchResultsAdapter;
import com.garlenix.tramtracker.ui.util.SecondaryStopMarkerManager;
import com.garlenix.tramtracker.ui.util.StopInfoPopup;
import com.garlenix.tramtracker.ui.util.StopOverlay;
import com.garlenix.tramtracker.ui.util.TicketOutletDialog;
import com.garlenix.tramtracker.ui.util.TicketOutletMarkers;
import com.garlenix.tramtracker.ui.util.TramStopMarkers;

import permissions.PermissionChecker;

import java.util.ArrayList;

public class SearchResultsActivity extends AppCompatActivity implements
        View.OnClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback, GoogleMap.OnCameraIdleListener {

    private TextView keywordLabel;
    private ListView resultsList;
    private SearchResultsAdapter resultsAdapter;
    /**
     * Combined list from searchResult.getAllResults; fitMapToResults builds the camera bounds from
     * it, while the list adapter gets the grouped allResults built in showResults.
     */
    private ArrayList results;
    private ViewFlipper flipper;
    /**
     * True while the map (flipper child 0) is displayed. Only
     * toggleMapList flips it.
     */
    private boolean showingMap;
    /**
     * Set true only in requestLocationPermission, and only when both location permissions are
     * already held; the permission request it issues does not change this flag.
     */
    private boolean locationPermissionGranted;
    private SearchResult searchResult;

    private MapView mapView;
    private GoogleMap googleMap;
    private FusedLocationProviderClient locationClient;
    private Location lastKnownLocation;
    private final LatLng defaultLatLng = new LatLng(-37.8181, 144.96492);
    /**
     * Marker from the latest tap, read in onCameraIdle and then cleared.
     */
    public Marker selectedMarker;
    /**
     * Set by onMarkerClick and consumed by onCameraIdle, so each tap opens at most one popup after
     * the camera settles.
     */
    private boolean pendingMarkerTap;

    /**
     * Asks the fused provider for the last location asynchronously. On success the result is
     * stored in lastKnownLocation; on failure the my-location button is turned off if the map
     * exists. The request is made only when permission was recorded and a client exists, and a
     * SecurityException is logged rather than thrown.
     */
    private void fetchLastLocation() {
        try {
            if (locationPermissionGranted && locationClient != null) {
                Task locationTask = locationClient.getLastLocation();
                if (locationTask != null) {
                    locationTask.addOnCompleteListener(this, new OnCompleteListener() {
                        public void onComplete(Task task) {
                            if (task != null && task.isSuccessful()) {
                                lastKnownLocation = (Location) task.getResult();
                            } else if (googleMap != null) {
                                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                            }
                        }
                    });
                }
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * Both fine and coarse permissions must be held to set the flag. Otherwise both are requested
     * through the main activity's instance with request code 1.
     */
    private void requestLocationPermission() {
        if (PermissionChecker.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) && PermissionChecker.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            locationPermissionGranted = true;
        } else {
            PermissionChecker.requestPermissions(TramTrackerMainActivity.getInstance(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    private void refreshMap() {
        fitMapToResults();
    }

    /**
     * Flips showingMap and keeps the two toggle buttons opposite: map is flipper child 0 and list
     * is child 1. The new view is announced for accessibility.
     */
    private void toggleMapList() {
        ToggleButton mapToggle = (ToggleButton) findViewById(ViewIds.mapToggle);
        ToggleButton listToggle = (ToggleButton) findViewById(ViewIds.listToggle);

        if (showingMap) {
            showingMap = false;
            mapToggle.setChecked(false);
            listToggle.setChecked(true);
            flipper.setDisplayedChild(1);
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.listSelected));
        } else {
            showingMap = true;
            mapToggle.setChecked(true);
            listToggle.setChecked(false);
            flipper.setDisplayedChild(0);
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.mapSelected));
        }
    }

    /**
     * Needs googleMap to be non-null, so it is called from onMapReady. Without permission it hides
     * the location layer, drops any stored location and asks for permission again.
     */
    private void enableMyLocation() {
        try {
            if (locationPermissionGranted) {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                googleMap.setMyLocationEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                lastKnownLocation = null;
                requestLocationPermission();
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * Stops and ticket outlets store coordinates as micro-degrees: for example, -37818100 / 1E6
     * gives -37.8181. Points of interest already hold degrees. results must be non-null here.
     */
    public void fitMapToResults() {
        double latitude;
        double longitude;
        int count = 0;
        LatLngBounds.Builder builderBoundary = new LatLngBounds.Builder();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = flipper.getHeight();
        // Padding is a tenth of the screen width: a 1080 px screen gives 108 px on each side.
        int padding = (int) (width * 0.1);

        if (results.size() > 0) {
            for (Object result : results) {
                latitude = 0.0;
                longitude = 0.0;
                if (result instanceof Stop) {
                    latitude = ((Stop) result).getLatitudeE6() / 1E6;
                    longitude = ((Stop) result).getLongitudeE6() / 1E6;
                } else if (result instanceof TicketOutlet) {
                    latitude = ((TicketOutlet) result).getLatitudeE6() / 1E6;
                    longitude = ((TicketOutlet) result).getLongitudeE6() / 1E6;
                } else if (result instanceof PointOfInterest) {
                    latitude = ((PointOfInterest) result).getLatitude();
                    longitude = ((PointOfInterest) result).getLongitude();
                }
                // A result with either coordinate exactly 0.0 is left out, as is any result of
                // another type, since its values stay at 0.0.
                if (latitude != 0.0 && longitude != 0.0) {
                    builderBoundary.include(new LatLng(latitude, longitude));
                    count++;
                }
            }
        }

        // Fall back to a default point when no result has coordinates
        if (count == 0) {
            builderBoundary.include(new LatLng(-37.817491, 144.967445));
        }

        // The flipper height is 0 before layout, so the camera is not moved until the view is
        // measured and the map is ready.
        if (googleMap != null && width > 0 && height > 0) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builderBoundary.build(), width, height, padding));
        }
    }

    /**
     * Can run from both onMapReady and onResume, so it clears the map first and rebuilds markers
     * and adapter from scratch each time.
     */
    public void showResults() {
        String label = getResources().getString(StringIds.searchResultsFor).concat(searchResult.getKeyword());
        keywordLabel.setText(label);

        results = searchResult.getAllResults();
        // For example, 200 results are trimmed inside searchResult to 150. The trimmed list is
        // then read back, so fitMapToResults sees the same set, and a toast tells the user.
        if (results != null && results.size() > 150) {
            searchResult.limitTo150Results();
            results = searchResult.getAllResults();
            TramTrackerMainActivity.getInstance().showToast(getResources().getString(StringIds.tooManyResults));
        }
        // List order follows the grouping below: accessible-with-shelter, shelter, accessible,
        // other stops, then ticket outlets, then points of interest.
        ArrayList allResults = new ArrayList();

        // Removes markers from an earlier call so repeated calls do not stack them.
        if (googleMap != null) {
            googleMap.clear();
        }

        // Example: a stop with both shelter and easy access, searched with only the shelter filter
        // on, fails the first test and lands in shelterStops.
        ArrayList<Stop> stopResults = searchResult.getAlStops();
        ArrayList otherStops = new ArrayList();
        ArrayList accessibleStops = new ArrayList();
        ArrayList shelterStops = new ArrayList();
        ArrayList accessibleShelterStops = new ArrayList();

        if (stopResults != null) {
            for (Stop stop : stopResults) {
                // Each stop goes into exactly one group. Accessible-with-shelter applies only when
                // both filters are on, shelter wins over easy access, and all other stops fall to
                // otherStops.
                if (stop.isEasyAccessStop() && stop.isHasShelter() && searchResult.isSearchAccessible() && searchResult.isSearchShelter()) {
                    accessibleShelterStops.add(stop);
                } else if (stop.isHasShelter() && searchResult.isSearchShelter()) {
                    shelterStops.add(stop);
                } else if (stop.isEasyAccessStop() && searchResult.isSearchAccessible()) {
                    accessibleStops.add(stop);
                } else {
                    otherStops.add(stop);
                }
            }
            if (!accessibleShelterStops.isEmpty()) {
                // Each non-empty group is drawn by a different marker helper, which sets how that
                // group looks on the map.
                SecondaryStopMarkerManager accessibleShelterMarkers = new SecondaryStopMarkerManager(this, googleMap);
                accessibleShelterMarkers.showStops(accessibleShelterStops);
                allResults.addAll(accessibleShelterStops);
            }
            if (!shelterStops.isEmpty()) {
                DefaultStopOverlay shelterMarkers = new DefaultStopOverlay(this, googleMap);
                shelterMarkers.showStops(shelterStops);
                allResults.addAll(shelterStops);
            }
            if (!accessibleStops.isEmpty()) {
                TramStopMarkers accessibleMarkers = new TramStopMarkers(this, googleMap);
                accessibleMarkers.showStops(accessibleStops);
                allResults.addAll(accessibleStops);
            }
            if (!otherStops.isEmpty()) {
                StopOverlay otherStopMarkers = new StopOverlay(this, googleMap);
                otherStopMarkers.showStops(otherStops);
                allResults.addAll(otherStops);
            }
        }

        ArrayList ticketOutlets = searchResult.getAlTicketOutlet();
        if (ticketOutlets != null) {
            TicketOutletMarkers outletMarkers = new TicketOutletMarkers(this, googleMap);
            outletMarkers.showOutlets(ticketOutlets);
            allResults.addAll(ticketOutlets);
        }

        ArrayList pois = searchResult.getAlPointOfInterest();
        if (pois != null) {
            PointOfInterestMarkers poiMarkers = new PointOfInterestMarkers(this, googleMap);
            poiMarkers.showPointsOfInterest(pois);
            allResults.addAll(pois);
        }

        // The camera fit uses results, while the adapter below gets allResults, which holds only
        // stops, outlets and points of interest.
        fitMapToResults();
        resultsAdapter = new SearchResultsAdapter(this, searchResult, allResults);
        resultsList.setAdapter(resultsAdapter);
    }

    public void onBackPressed() {
        TramTrackerMainActivity.getInstance().popScreen();
    }

    // Show the popup for a tapped marker once the map has finished moving to it
    public void onCameraIdle() {
        if (pendingMarkerTap) {
            pendingMarkerTap = false;
            // The tag on the marker decides which popup opens. A tag of any other type shows
            // nothing but still clears the selection.
            Object markerData = selectedMarker.getTag();
            if (markerData instanceof Stop) {
                StopInfoPopup popup = new StopInfoPopup(this, (Stop) markerData, 0);
                popup.show();
            } else if (markerData instanceof TicketOutlet) {
                TicketOutletDialog popup = new TicketOutletDialog(this, (TicketOutlet) markerData);
                popup.show();
            } else if (markerData instanceof PointOfInterest) {
                PointOfInterestDialog popup = new PointOfInterestDialog(this, (PointOfInterest) markerData);
                popup.show();
            }
            selectedMarker = null;
        }
    }

    /**
     * Buttons are looked up on each click and matched by identity. Both toggles call the same
     * flip, so tapping the already-checked toggle also switches the view.
     */
    public void onClick(View view) {
        ToggleButton mapToggle = (ToggleButton) findViewById(ViewIds.mapToggle);
        ToggleButton listToggle = (ToggleButton) findViewById(ViewIds.listToggle);
        Button refreshButton = (Button) findViewById(ViewIds.refreshButton);

        if (view == mapToggle || view == listToggle) {
            toggleMapList();
        } else if (view == refreshButton) {
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.mapRefreshed));
            // Refresh only refits the camera to the current results; it does not reload data.
            refreshMap();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.searchResults);

        // Map state is read back under the same key that onSaveInstanceState writes.
        Bundle viewBundle = (savedInstanceState != null) ? savedInstanceState.getBundle("MapViewBundleKey") : null;

        // Matches the flipper's first child, the map, which a ViewFlipper shows by default.
        showingMap = true;
        flipper = (ViewFlipper) findViewById(ViewIds.resultsFlipper);
        ((ToggleButton) findViewById(ViewIds.mapToggle)).setOnClickListener(this);
        ((ToggleButton) findViewById(ViewIds.listToggle)).setOnClickListener(this);
        ((Button) findViewById(ViewIds.refreshButton)).setOnClickListener(this);
        keywordLabel = (TextView) findViewById(ViewIds.keywordLabel);
        resultsList = (ListView) findViewById(ViewIds.listView);

        // An empty result and adapter give the list a valid state before real data arrives in
        // onResume or onMapReady.
        searchResult = new SearchResult();
        results = new ArrayList();
        resultsAdapter = new SearchResultsAdapter(this, searchResult, results);
        resultsList.setAdapter(resultsAdapter);

        mapView = (MapView) findViewById(ViewIds.mapView);
        // The MapView must receive onCreate before getMapAsync; onMapReady is then called back on
        // this activity.
        mapView.onCreate(viewBundle);
        mapView.getMapAsync(this);

        // Checked here and again in onMapReady, since the map callback may arrive after permission
        // was granted.
        requestLocationPermission();
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        BannerHelper.showBanner(this, ViewIds.searchResultsBanner, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * Registers the marker and camera listeners before drawing, so taps on the new markers reach
     * onMarkerClick and onCameraIdle.
     */
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnCameraIdleListener(this);
        requestLocationPermission();
        enableMyLocation();
        fetchLastLocation();
        if (searchResult != null) {
            showResults();
        }
    }

    /**
     * Returning false keeps the map's default tap handling, which moves the camera to the marker.
     * That movement ends in onCameraIdle, where the popup opens.
     */
    public boolean onMarkerClick(Marker marker) {
        pendingMarkerTap = true;
        selectedMarker = marker;
        return false;
    }

    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    public void onResume() {
        super.onResume();
        // Called without a null check, so onCreate must have set mapView.
        mapView.onResume();
        mapView.invalidate();
        Bundle extras = getIntent().getExtras();
        // Results are read from the launch intent on every resume, so returning to the screen
        // redraws them. When extras exist, the assignment also replaces searchResult even if the
        // parcelable is null.
        if (extras != null && (searchResult = (SearchResult) extras.getParcelable("results_info")) != null) {
            showResults();
        }
    }

    protected void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    protected void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    /**
     * Reuses an existing bundle under the key or creates one, so the MapView always has a bundle
     * to save into.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle("MapViewBundleKey", mapViewBundle);
        }
        if (mapView != null) {
            mapView.onSaveInstanceState(mapViewBundle);
        }
    }
}
