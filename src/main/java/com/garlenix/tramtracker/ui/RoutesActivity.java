/*
 * Shows the stops of one tram route in one direction, both as an expandable list and as map
 * markers, with a view flipper switching between the two. onResume reads the route from the intent
 * and calls loadRouteData, which loads this direction's stops, the opposite direction's stops and
 * the suburb outlet groups from the database. reloadStops then rebuilds the list adapter and the
 * map markers for viewMode (0 all, 1 shelter, 2 easy access, 3 suburb). The map arrives
 * asynchronously, so onMapReady repeats reloadStops and the camera fit once googleMap is set.
 * groupStopsBySuburb also sets Free Zone track images on the stops.
 */
package com.garlenix.tramtracker.ui;

import app.favourites.RouteLookup;
import app.favourites.TramTrackerDatabase;
import permissions.PermissionChecker;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import android.Manifest;
import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garlenix.tramtracker.objects.Range;
import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.objects.RouteStopsBySuburb;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.util.StopActionDialog;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.OutletListAdapter;
import com.garlenix.tramtracker.ui.util.OutletMarkerManager;
import com.garlenix.tramtracker.ui.util.OutletMarkerLayer;
import com.garlenix.tramtracker.ui.util.PrimaryStopMarkerManager;
import com.garlenix.tramtracker.ui.util.RoutesMenuAdapter;
import com.garlenix.tramtracker.ui.util.StopListAdapter;
import com.garlenix.tramtracker.ui.util.StopMarkerManager2;
import com.garlenix.tramtracker.ui.util.WrappingSlidingDrawer;

import java.util.ArrayList;

/**
 * Acts as the click listener for its own buttons, as the map-ready callback for the MapView and as
 * the stop dialog listener, whose onRemoved and onStopChosen callbacks refresh the list or open
 * the add-favourite screen.
 */
public class RoutesActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback,
        StopActionDialog.StopDialogListener {

    /**
     * Replaced in onResume by the "route_info" parcelable extra; its up/down flag picks which
     * direction's stops are loaded, and toggleDirection flips that flag on this same object.
     */
    private Route route;

    /**
     * Created empty in onCreate so that loadRouteData can call isShowing before any real dialog
     * exists; loadRouteData then replaces it with the dialog it shows.
     */
    private ProgressDialog loadingDialog;
    /**
     * Raw list holding Stop objects for the current direction; it is cast back to Stop wherever it
     * is read. It starts empty in onCreate, and that emptiness is what makes the first onResume
     * load data.
     */
    private ArrayList routeStops;
    /**
     * Stops of the opposite direction; their count decides whether the direction button shows, and
     * findStopByNumber searches only this list.
     */
    private ArrayList oppositeStops;
    /**
     * Built by the database from routeStops; used only in suburb mode (viewMode 3), by
     * OutletListAdapter and OutletMarkerManager.
     */
    private ArrayList suburbGroups;
    /**
     * Rebuilt from scratch on each groupStopsBySuburb call; each entry holds one run of
     * consecutive stops from the same suburb.
     */
    private ArrayList<RouteStopsBySuburb> suburbSections;
    /**
     * Selects the branch taken in reloadStops: 0 all stops, 1 shelter stops, 2 easy access stops,
     * 3 suburb view; other values match no branch.
     */
    private int viewMode;
    private ViewFlipper viewFlipper;
    /**
     * True while child 0 of the flipper (the list) is displayed, false while child 1 (the map) is.
     */
    private boolean listShown;
    private ExpandableListView stopList;
    private StopListAdapter stopAdapter;
    private OutletListAdapter suburbAdapter;
    /**
     * Read again from the "from_fav" extra on every resume; it gates scrollToNearestStop and is
     * passed on to the add-favourite screen.
     */
    public boolean fromFavourites;
    private final LatLng defaultCenter = new LatLng(-37.8181000, 144.9649200);
    private MapView mapView;
    /**
     * Null until onMapReady; the methods that touch it check for null, except
     * updateMyLocationLayer, which is called only from onMapReady after the field is set.
     */
    private GoogleMap googleMap;

    private FusedLocationProviderClient locationClient;
    /**
     * Set to true only by checkLocationPermission when fine and coarse location are both granted;
     * nothing in this class sets it back to false.
     */
    private boolean hasLocationPermission;

    /**
     * Last fix delivered to showMyLocation; toggleDirection uses it to scroll again after a
     * direction change, and updateMyLocationLayer clears it when permission is missing.
     */
    private Location lastLocation;

    private WrappingSlidingDrawer optionsDrawer;
    /**
     * List position and pixel offset of the first visible row, saved in onPause and restored by
     * the early-return path of onResume.
     */
    private int scrollPosition;
    private int scrollTop;


    /**
     * Expands every group so the outlets are visible without tapping; the indices come from
     * suburbAdapter, so this must run only after that adapter is set on stopList, as in the suburb
     * branch of reloadStops.
     */
    private void expandSuburbGroups() {
        for (int i = 0; i < suburbAdapter.getGroupCount(); i++) {
            stopList.expandGroup(i);
        }
    }

    /**
     * Expands every stop group; the indices come from stopAdapter, so it runs right after each
     * setAdapter call in reloadStops.
     */
    private void expandStopGroups() {
        for (int i = 0; i < stopAdapter.getGroupCount(); i++) {
            stopList.expandGroup(i);
        }
    }


    /**
     * Asks the fused client for the last known location asynchronously. The listener is tied to
     * this activity and runs on the main thread when the task completes. On success it scrolls to
     * the nearest stop only when a fix exists, since the result is null when no recent fix is
     * available, yet it enables the map's my-location layer and button either way. On failure both
     * are disabled. Without permission or a client, nothing is requested.
     */
    private void showMyLocation() {

        try {
            // Only display location if the user has granted permission.
            if (hasLocationPermission && locationClient != null) {
                Task<Location> location = locationClient.getLastLocation();
                if (location != null) {
                    location.addOnCompleteListener(this, new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            if (task != null && task.isSuccessful()) {
                                lastLocation = task.getResult();
                                if (lastLocation != null) {
                                    scrollToNearestStop(lastLocation);
                                }

                                if (googleMap != null) {
                                    googleMap.setMyLocationEnabled(true);
                                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                                }
                            } else {
                                if (googleMap != null) {
                                    googleMap.setMyLocationEnabled(false);
                                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                                }
                            }
                        }
                    });
                }
            }
        } catch (SecurityException e) {
            // setMyLocationEnabled throws SecurityException when permission is missing; the
            // exception is caught here and logged, with the literal "Exception: %s" as the log
            // tag.
            Log.e("Exception: %s", e.getMessage());
        }
    }


    /**
     * Sets hasLocationPermission only when both fine and coarse location are granted. When fine is
     * not granted, it asks for both through the main activity with request code 1. This class
     * defines no permission-result callback, so the flag changes only on a later call, from
     * onCreate, onMapReady or updateMyLocationLayer. When fine is granted but coarse is not, it
     * neither sets the flag nor asks.
     */
    private void checkLocationPermission() {

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                hasLocationPermission = true;
            }
        } else {
            // Request the location permissions.
            ActivityCompat.requestPermissions(TramTrackerMainActivity.getInstance(), new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, }, 0x1);
        }
    }


    /**
     * Builds number, title separator, first destination, destination separator and second
     * destination. With the up flag set, the down destination comes first. Example: number "96",
     * down "A", up "B", flag true gives "96" + route_title_separator + "A" +
     * route_destination_separator + "B"; with the flag false it gives "...B...A". A null or empty
     * destination is skipped: with an empty down destination and the flag true, the result is "96"
     * + title separator + destination separator + "B".
     */
    private String buildRouteTitle() {

        String title = route.getRouteNumber().concat(getResources().getString(StringIds.route_title_separator));

        if (route.isUpDestination()) {
            if (route.getDownDestination() != null && route.getDownDestination().length() > 0) {
                title = title.concat(route.getDownDestination());
            }

            if (route.getUpDestination() != null && route.getUpDestination().length() > 0) {
                title = title.concat(getResources().getString(StringIds.route_destination_separator))
                        .concat(route.getUpDestination());
            }

        } else {

            if (route.getUpDestination() != null && route.getUpDestination().length() > 0) {
                title = title.concat(route.getUpDestination());
            }

            if (route.getDownDestination() != null && route.getDownDestination().length() > 0) {
                title = title.concat(getResources().getString(StringIds.route_destination_separator))
                        .concat(route.getDownDestination());
            }

        }

        return title;
    }


    /**
     * Returns a new list with only the easy access stops, in input order; the input list is left
     * unchanged, and an empty input gives an empty list.
     */
    private ArrayList<Stop> filterEasyAccessStops(ArrayList<Stop> stops) {

        ArrayList<Stop> temp = new ArrayList<Stop>();

        for (Stop s : stops) {
            if (s.isEasyAccessStop()) {
                temp.add(s);
            }
        }

        return temp;
    }


    /**
     * Same filter as filterEasyAccessStops but keyed on the shelter flag; the result feeds both
     * the list adapter and the markers in shelter mode.
     */
    private ArrayList<Stop> filterShelterStops(ArrayList<Stop> stops) {
        ArrayList<Stop> temp = new ArrayList<Stop>();

        for (Stop s : stops) {
            if (s.isHasShelter()) {
                temp.add(s);
            }
        }

        return temp;
    }


    /**
     * Inflated without a parent; onCreate adds the result as the list header before any adapter is
     * set.
     */
    private View createHeaderView() {
        return getLayoutInflater().inflate(LayoutIds.routes_list_header, null, true);
    }


    /**
     * Flips the direction on the shared route object, then reloads everything through
     * loadRouteData, which also sets the new title and refits the map. If a fix was recorded
     * earlier, it scrolls again to the nearest stop of the new direction.
     */
    private void toggleDirection(View v) {
        // Flip the direction.
        route.setIsUpDestination(!route.isUpDestination());

        buildRouteTitle();
        loadRouteData();
        if (lastLocation != null) {
            scrollToNearestStop(lastLocation);
        }
    }


    /**
     * Opens the add-favourite screen in tab 1, using the tab group that prepareTabGroup(1) returns
     * as the intent's context. The chosen stop goes under "stop_info" and this screen's
     * fromFavourites flag under "from_fav".
     */
    private void openAddFavourite(Stop s) {

        Intent intent = new Intent(TramTrackerMainActivity.getInstance().prepareTabGroup(1),
                AddFavouriteActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("stop_info", s);
        intent.putExtra("from_fav", fromFavourites);
        TramTrackerMainActivity.getInstance().showInTab(1,
                getResources().getString(StringIds.add_favourite_title), intent);

    }


    /**
     * Acts only when the screen came from favourites, both location permissions are granted and
     * GPS or network location is enabled. It scans every stop in routeStops, turning E6 integers
     * into degrees (for example -37818100 / 1E6 = -37.8181) and measuring metres to the fix. Only
     * a strictly smaller distance replaces the current best, so ties keep the earlier stop. An
     * empty routeStops leaves nearestStop null and nothing scrolls.
     */
    private void scrollToNearestStop(Location location) {
        // Used only to check whether the GPS or network provider is enabled; the fix itself comes
        // from the caller.
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        if (fromFavourites
                && PermissionChecker.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionChecker.isGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                && locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            float smallerDistance = 0;
            Stop nearestStop = null;

            for (int i = 0; i < routeStops.size(); i++) {
                Stop s = (Stop) routeStops.get(i);

                Location destination = new Location("destination");

                destination.setLatitude(s.getLatitudeE6() / 1E6);
                destination.setLongitude(s.getLongitudeE6() / 1E6);
                float distance = destination.distanceTo(location);

                // The first stop is the nearest until a closer one is found.
                if (i == 0) {
                    nearestStop = s;
                    smallerDistance = distance;
                } else if (distance < smallerDistance) {
                    nearestStop = s;
                    smallerDistance = distance;
                }
            }

            if (nearestStop != null) {
                // The row position comes from the current stopAdapter; the offset 0 places that
                // row at the top edge of the list.
                int scrollPosition = stopAdapter.positionOf(nearestStop);
                stopList.smoothScrollToPositionFromTop(scrollPosition, 0);
            }

        }
    }


    /**
     * Called by the button handlers after the list/map toggle or the my-location button, so that
     * the camera is fitted once the map has a real size.
     */
    private void refitMap() {
        fitCameraToStops();
    }


    /**
     * INVISIBLE rather than GONE, so the button keeps its space in the header layout whether or
     * not opposite stops exist.
     */
    private void updateOppositeIndicator(Route route) {
        // Check whether there are any opposite direction stops.
        ImageView indicator = (ImageView) findViewById(ViewIds.direction_btn);

        if (oppositeStops.size() == 0) {
            indicator.setVisibility(View.INVISIBLE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }

    }


    /**
     * GONE removes the icon from layout entirely, unlike the INVISIBLE used by the direction
     * indicator.
     */
    private void setProgressVisible(boolean visible) {
        ImageView v = (ImageView) findViewById(ViewIds.progress_icon);

        if (visible) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }


    /**
     * Child 0 of the flipper is the list and child 1 is the map, so these indices must match the
     * layout order. The two toggle buttons are set by hand so exactly one appears checked.
     * Switching to the map also fetches the location again, which may scroll the hidden list.
     */
    private void toggleMapList() {
        // Toggle the view between map and list.
        ToggleButton list_btn = (ToggleButton) findViewById(ViewIds.list_btn);
        ToggleButton map_btn = (ToggleButton) findViewById(ViewIds.map_btn);
        Button my_loc_btn = (Button) findViewById(ViewIds.my_loc_btn);

        if (listShown) {
            // Switch the view to the map.
            listShown = false;
            list_btn.setChecked(false);
            map_btn.setChecked(true);
            my_loc_btn.setVisibility(View.VISIBLE);
            viewFlipper.setDisplayedChild(1);
            showMyLocation();
            // Announce the map view.
            TramTrackerMainActivity.getInstance()
                    .announceForAccessibility(getString(StringIds.map_view_announcement));
        } else {
            // Switch the view to the list.
            listShown = true;
            list_btn.setChecked(true);
            map_btn.setChecked(false);
            my_loc_btn.setVisibility(View.INVISIBLE);
            viewFlipper.setDisplayedChild(0);
            // Announce the list view.
            TramTrackerMainActivity.getInstance()
                    .announceForAccessibility(getString(StringIds.list_view_announcement));
        }

    }


    /**
     * Mirrors hasLocationPermission onto the map's my-location layer and button. It needs
     * googleMap to be non-null and is called only from onMapReady. Without permission, it also
     * drops lastLocation, so toggleDirection will not scroll on an old fix, and then asks for
     * permission again.
     */
    private void updateMyLocationLayer() {
        try {
            if (hasLocationPermission) {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                googleMap.setMyLocationEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                lastLocation = null;
                checkLocationPermission();
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }


    /**
     * Converts density-independent pixels to whole pixels, rounding to nearest: 30 dp at density
     * 2.0 gives 60 + 0.5 = 60.5, which truncates to 60; at density 3.0 it gives 90.
     */
    public int dpToPixels(float dips) {

        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();

        return (int) ((dips * metrics.density) + 0.5F);
    }


    /**
     * Fits the camera to the bounding box of every stop in routeStops, whatever the current view
     * mode. Width is the screen width and height is the flipper's height. Padding is 10% of the
     * width, so 1080 px gives 108 px. Before layout the flipper's height is 0 and the camera is
     * left alone, so later calls from onMapReady, loadRouteData and the buttons retry it.
     */
    public void fitCameraToStops() {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // Counts the stops fed to the builder, only to detect the empty case below.
        double numStops = 0;

        int width = getResources().getDisplayMetrics().widthPixels;

        int height = viewFlipper.getHeight();
        int padding = (int) (width * 0.10); // offset from edges of the map, 10% of the screen width

        for (Object obj : routeStops) {

            Stop s = (Stop) obj;

            LatLng newPoint;

            newPoint = new LatLng(s.getLatitudeE6() / 1E6, s.getLongitudeE6() / 1E6);

            builder.include(newPoint);

            numStops++;
        }

        // if no stops, include default coord
        if (numStops == 0) {
            // LatLngBounds.Builder.build throws IllegalStateException when no point was included,
            // so a fixed fallback point is added when routeStops is empty.
            LatLng defaultPoint = new LatLng(-37.817491, 144.967445);

            builder.include(defaultPoint);
        }

        if (googleMap != null) {
            // prüfe, ob die Werte gesetzt sind
            if (height > 0 && width > 0) {
                LatLngBounds bounds = builder.build();
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                googleMap.moveCamera(cu);
            }
        }
    }


    /**
     * Clears every marker first, since each branch draws through a new marker manager. Modes 0 to
     * 2 reset the Free Zone image of every route stop to 0 and then let groupStopsBySuburb set
     * images again for the stops being listed, so marks from a previous mode are removed. Mode 3
     * shows the database's outlet groups instead. Any other viewMode matches no case and leaves
     * the list unchanged.
     */
    public void reloadStops() {
        if (googleMap != null) {
            googleMap.clear();
        }

        setProgressVisible(true);

        switch (viewMode) {
            case 0: { // All Stops
                // Set stop icons to blank image.
                for (int i = 0; i < routeStops.size(); i++) {
                    ((Stop) routeStops.get(i)).setFtzImageId(0);
                }

                // Build groups for the stops.
                groupStopsBySuburb(routeStops);

                // Set the adapter.
                stopAdapter = new StopListAdapter(this, route, routeStops);
                // A new adapter is built on every reload, since the stop set differs per mode;
                // expandStopGroups below depends on it being set first.
                stopList.setAdapter(stopAdapter);

                // The toast names the mode just shown; the same pattern repeats in each branch.
                TramTrackerMainActivity.getInstance()
                        .showToast(getResources().getString(StringIds.all_stops_title));

                expandStopGroups();

                // Add stops to the map.
                StopMarkerManager2 stopMapOverlay = new StopMarkerManager2(this, googleMap);
                stopMapOverlay.setListener(this);
                stopMapOverlay.showStops(routeStops);
            }
            break;

            // Shelter mode groups the filtered list, so Free Zone runs are counted only among
            // shelter stops, and its markers come from PrimaryStopMarkerManager.
            case 1: { // Shelter Stops
                // Set stop icons to blank image.
                for (int i = 0; i < routeStops.size(); i++) {
                    ((Stop) routeStops.get(i)).setFtzImageId(0);
                }

                // Show only shelter stops.
                ArrayList<Stop> shelterStops = filterShelterStops(routeStops);

                // Set the adapter.
                stopAdapter = new StopListAdapter(this, route, shelterStops);
                stopList.setAdapter(stopAdapter);

                TramTrackerMainActivity.getInstance()
                        .showToast(getResources().getString(StringIds.shelter_stops_title));

                expandStopGroups();

                // create marker manager
                PrimaryStopMarkerManager markerManager = new PrimaryStopMarkerManager(this, googleMap);
                markerManager.setListener(this);
                markerManager.showStops(shelterStops);

                // Build suburb groups for the stops.
                groupStopsBySuburb(shelterStops);

            }
            break;

            // Easy access mode draws its stops through OutletMarkerLayer with this activity as the
            // listener, then groups the filtered stops for the Free Zone images.
            case 2: { // Easy Access Stops
                // Set stop icons to blank image.
                for (int i = 0; i < routeStops.size(); i++) {
                    ((Stop) routeStops.get(i)).setFtzImageId(0);
                }

                // Show only easy access stops.
                ArrayList<Stop> easyAccessStops = filterEasyAccessStops(routeStops);

                // Set the adapter.
                stopAdapter = new StopListAdapter(this, route, easyAccessStops);
                stopList.setAdapter(stopAdapter);

                TramTrackerMainActivity.getInstance()
                        .showToast(getResources().getString(StringIds.easy_access_stops_title));

                expandStopGroups();

                // Add easy access stops to the map.
                OutletMarkerLayer mapOverlay = new OutletMarkerLayer(this, googleMap);
                mapOverlay.setListener(this);
                mapOverlay.showStops(easyAccessStops);

                // Build groups for the easy access stops.
                groupStopsBySuburb(easyAccessStops);
            }
            break;

            // Suburb mode hides the progress icon and shows suburbGroups, loaded from the
            // database, rather than the sections built by groupStopsBySuburb; its marker manager
            // gets no listener.
            case 3: { // Suburb View
                setProgressVisible(false);

                // Set the adapter.
                suburbAdapter = new OutletListAdapter(this, suburbGroups);
                stopList.setAdapter(suburbAdapter);

                TramTrackerMainActivity.getInstance()
                        .showToast(getResources().getString(StringIds.suburb_view_title));

                expandSuburbGroups();

                OutletMarkerManager mapOverlay = new OutletMarkerManager(this, googleMap);
                mapOverlay.showOutlets(suburbGroups);
            }
            break;
        }
        // Asks the map view to redraw after its markers change.
        mapView.invalidate();
    }


    /**
     * Splits the stops into sections of consecutive stops sharing a suburb, compared ignoring
     * case. Order matters: A, A, B, a gives three sections, [A, A], [B] and [a]. A, a gives one
     * section whose name ends as "a", because setSuburb runs on every added stop. It then records
     * each section's Free Zone count and sets track images along Free Zone runs of three or more
     * stops.
     */
    public void groupStopsBySuburb(ArrayList<Stop> stops) {
        suburbSections = new ArrayList<RouteStopsBySuburb>();

        for (Stop s : stops) {
            RouteStopsBySuburb section;

            // Only the last section can be continued, so a suburb that reappears later in the list
            // starts a new section.
            if (suburbSections.size() >= 1) {

                // Ermittele den letzten Eintrag
                section = suburbSections.get(suburbSections.size() - 1);

                if (!section.getSuburb().equalsIgnoreCase(s.getSuburb())) {
                    // Create a new section.
                    section = new RouteStopsBySuburb();
                    suburbSections.add(section);
                }

            } else {
                // Create a new section.
                section = new RouteStopsBySuburb();
                suburbSections.add(section);
            }

            // Set the suburb and add the stop.
            section.setSuburb(s.getSuburb());
            section.addStop(s);
        }

        // Count the Free Zone stops of each section.
        for (int i = 0; i < suburbSections.size(); i++) {
            int freezonecount = 0;

            for (int j = 0; j < suburbSections.get(i).getStops().size(); j++) {
                if (suburbSections.get(i).getStops().get(j).IsInFreeZone()) {
                    freezonecount++;
                }
            }

            suburbSections.get(i).setftzStopCount(freezonecount);
        }

        for (int i = 0; i < suburbSections.size(); i++) {
        }

        // Each Range is built from the section index, the start position of a run and the run's
        // count of Free Zone stops; the loops below read these back as suburbIndex, location and
        // lenght.
        ArrayList<Range> rangelist = new ArrayList<Range>();

        // for each suburb section search a row
        for (int i = 0; i < suburbSections.size(); i++) {
            // The counters reset per section, so a run never crosses a section boundary. Trace for
            // a section F, F, F, N, F, F: at j=3 the non-Free Zone stop adds (i, 0, 3), sets the
            // start to 4 and the count to 0, and the closing add gives (i, 4, 2). A section
            // starting with N adds (i, 0, 0) first.
            int currentStringCount = 0, currentStringCountStart = 0;

            // for each stop in current section
            for (int j = 0; j < suburbSections.get(i).getStops().size(); j++) {

                // Schau ob Stop in FreeZone liegt
                if (suburbSections.get(i).getStops().get(j).IsInFreeZone()) {
                    // zähle Anzahl von FreeZone Stops hoch
                    currentStringCount++;
                } else {
                    // Trage Wert in Range-Array ein
                    rangelist.add(new Range(i, currentStringCountStart, currentStringCount));

                    // Setze currentStringCountStart auf den nächsten Stop
                    currentStringCountStart = j + 1;

                    // Setze Anzahl auf 0
                    currentStringCount = 0;

                }
            }

            // Trage letzten rangelist Eintrag hinzu
            rangelist.add(new Range(i, currentStringCountStart, currentStringCount));
        }

        // bereinige Liste von Einträgen mit len < 3
        for (int m = 0; m < rangelist.size(); m++) {
            if (rangelist.get(m).lenght < 3) {
                rangelist.remove(m);
                // Stepping m back re-checks the entry that shifted into the removed slot; without
                // it, two short runs in a row would leave the second in place.
                m--;
            }
        }

        // Mark the start, middle and end images along each Free Zone run.
        for (int k = 0; k < rangelist.size(); k++) {
            int len = rangelist.get(k).lenght;
            int index = rangelist.get(k).suburbIndex;
            int pos = rangelist.get(k).location;

            switch (len) {
                case 3: {
                    suburbSections.get(index).getStops().get(pos).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 1).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 2).setFtzImageId(DrawableIds.ftz_track_end);
                }
                break;

                case 4: {
                    suburbSections.get(index).getStops().get(pos).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 1).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 2).setFtzImageId(DrawableIds.ftz_track_end);
                }
                break;

                case 5: {
                    suburbSections.get(index).getStops().get(pos + 1).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 2).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 3).setFtzImageId(DrawableIds.ftz_track_end);
                }
                break;

                case 6: {
                    suburbSections.get(index).getStops().get(pos + 1).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 2).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 3).setFtzImageId(DrawableIds.ftz_track_end);
                }
                break;

                // Seven and eight stops get two groups, pos to pos+2 and pos+4 to pos+6, with
                // pos+3 plain.
                case 7: {
                    suburbSections.get(index).getStops().get(pos).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 1).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 2).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 4).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 5).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 6).setFtzImageId(DrawableIds.ftz_track_end);
                }
                break;

                case 8: {
                    suburbSections.get(index).getStops().get(pos).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 1).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 2).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 4).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 5).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 6).setFtzImageId(DrawableIds.ftz_track_end);
                }
                break;

                // Nine and ten stops get two groups shifted by one: pos+1 to pos+3 and pos+5 to
                // pos+7, leaving pos and pos+4 plain.
                case 9: {
                    suburbSections.get(index).getStops().get(pos + 1).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 2).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 3).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 5).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 6).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 7).setFtzImageId(DrawableIds.ftz_track_end);
                }
                break;

                case 10: {
                    suburbSections.get(index).getStops().get(pos + 1).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 2).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 3).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 5).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 6).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 7).setFtzImageId(DrawableIds.ftz_track_end);
                }
                break;

                // Eleven to thirteen stops get three groups from pos: 0-2, 4-6 and 8-10 relative
                // to pos.
                case 11: {
                    suburbSections.get(index).getStops().get(pos).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 1).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 2).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 4).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 5).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 6).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 8).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 9).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 10).setFtzImageId(DrawableIds.ftz_track_end);
                }
                break;

                case 12: {
                    suburbSections.get(index).getStops().get(pos).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 1).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 2).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 4).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 5).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 6).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 8).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 9).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 10).setFtzImageId(DrawableIds.ftz_track_end);
                }
                break;

                case 13: {
                    suburbSections.get(index).getStops().get(pos).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 1).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 2).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 4).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 5).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 6).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 8).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 9).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 10).setFtzImageId(DrawableIds.ftz_track_end);
                }
                break;

                // Fourteen stops get three groups shifted by one: 1-3, 5-7 and 9-11 relative to
                // pos.
                case 14: {
                    suburbSections.get(index).getStops().get(pos + 1).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 2).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 3).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 5).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 6).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 7).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 9).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 10).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 11).setFtzImageId(DrawableIds.ftz_track_end);
                }
                break;

                // Fifteen and sixteen stops get four groups from pos, ending at pos+14; seventeen
                // and eighteen get four groups shifted by one, ending at pos+15.
                case 15: {
                    suburbSections.get(index).getStops().get(pos).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 1).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 2).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 4).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 5).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 6).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 8).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 9).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 10).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 12).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 13).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 14).setFtzImageId(DrawableIds.ftz_track_end);
                }
                break;

                case 16: {
                    suburbSections.get(index).getStops().get(pos).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 1).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 2).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 4).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 5).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 6).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 8).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 9).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 10).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 12).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 13).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 14).setFtzImageId(DrawableIds.ftz_track_end);
                }
                break;

                case 17: {
                    suburbSections.get(index).getStops().get(pos + 1).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 2).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 3).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 5).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 6).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 7).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 9).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 10).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 11).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 13).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 14).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 15).setFtzImageId(DrawableIds.ftz_track_end);
                }
                break;

                case 18: {
                    suburbSections.get(index).getStops().get(pos + 1).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 2).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 3).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 5).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 6).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 7).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 9).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 10).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 11).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 13).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 14).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 15).setFtzImageId(DrawableIds.ftz_track_end);
                }
                break;

                // Nineteen and twenty stops get five groups from pos, ending at pos+18; for
                // twenty, pos+19 stays plain.
                case 19: {
                    suburbSections.get(index).getStops().get(pos).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 1).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 2).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 4).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 5).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 6).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 8).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 9).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 10).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 12).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 13).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 14).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 16).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 17).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 18).setFtzImageId(DrawableIds.ftz_track_end);
                }
                break;

                case 20: {
                    suburbSections.get(index).getStops().get(pos).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 1).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 2).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 4).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 5).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 6).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 8).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 9).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 10).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 12).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 13).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 14).setFtzImageId(DrawableIds.ftz_track_end);

                    suburbSections.get(index).getStops().get(pos + 16).setFtzImageId(DrawableIds.ftz_track_start);
                    suburbSections.get(index).getStops().get(pos + 17).setFtzImageId(DrawableIds.ftz_track_middle);
                    suburbSections.get(index).getStops().get(pos + 18).setFtzImageId(DrawableIds.ftz_track_end);
                }
                break;
            }
        }

    }


    /**
     * Returns the parent activity when this screen runs inside an activity group, otherwise this
     * activity; dialogs and screen intents use it as their context.
     */
    public Context getDialogContext() {
        Context context;
        if (getParent() != null) {
            context = getParent();
        } else {
            context = this;
        }

        return context;
    }


    /**
     * Closes the sliding drawer that serves as this screen's menu; every drawer action below calls
     * this before acting.
     */
    @Override
    public void closeOptionsMenu() {
        optionsDrawer.close();
    }


    /**
     * Searches only the opposite direction's stops, in list order, and returns the first match or
     * null. equals is called on the argument, so a null stopNumber throws.
     */
    public Stop findStopByNumber(String stopNumber) {

        for (int i = 0; i < oppositeStops.size(); i++) {
            if (stopNumber.equals(((Stop) oppositeStops.get(i)).getStopNumber())) {
                return (Stop) oppositeStops.get(i);
            }
        }

        return null;
    }


    /**
     * Dialog callback; it refreshes whichever stop adapter was last built by reloadStops, so that
     * adapter must already exist.
     */
    @Override
    public void onRemoved() {
        // Update the stop list.
        stopAdapter.notifyDataSetChanged();
    }


    /**
     * Dialog callback; the chosen stop goes straight to the add-favourite screen.
     */
    @Override
    public void onStopChosen(Stop s) {
        openAddFavourite(s);
    }


    /**
     * Loads on the calling thread. routeStops is fetched first because suburbGroups is derived
     * from it, and oppositeStops uses the negated direction flag. reloadStops runs here only when
     * the map is ready; otherwise onMapReady runs it later. The camera fit is tried either way and
     * changes nothing without a map.
     */
    public void loadRouteData() {
        // Build the route stop list.
        if (!loadingDialog.isShowing()) {
            // Indeterminate and cancelable, built on getDialogContext so it attaches to the parent
            // when this screen is hosted in a group.
            loadingDialog = ProgressDialog.show(getDialogContext(), "",
                    getResources().getString(StringIds.loading_message), true, true);
        }

        TextView routeTitle = (TextView) findViewById(ViewIds.routes_text);
        String title = buildRouteTitle();
        routeTitle.setText(title);

        if (googleMap != null) {
            googleMap.clear();
        }

        TramTrackerDatabase loader = RouteLookup.getDatabase(this);
        routeStops = loader.getStopsOnRoute(route.getRouteNumber(), route.isUpDestination());
        suburbGroups = loader.getTicketOutletsBySuburbForStops(routeStops);
        oppositeStops = loader.getStopsOnRoute(route.getRouteNumber(), !route.isUpDestination());

        if (googleMap != null) {
            reloadStops();
        }

        fitCameraToStops();

        // Dismiss the progress dialog.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }


    /**
     * Drawer action for mode 0; the other drawer actions below follow the same close-set-reload
     * pattern.
     */
    public void showAllStops() {
        closeOptionsMenu();
        viewMode = 0;
        reloadStops();
    }


    /**
     * Back is routed to the main activity's screen stack instead of finishing this activity.
     */
    @Override
    public void onBackPressed() {
        TramTrackerMainActivity.getInstance().popScreen();
    }


    /**
     * Looks the buttons up on each click and compares views by identity. After the list/map
     * toggle, the camera is refitted because the map may only now have a height. The my-location
     * button only announces and refits to the route's stops. The network map button opens in tab
     * 2.
     */
    @Override
    public void onClick(View v) {
        ToggleButton list_btn = (ToggleButton) findViewById(ViewIds.list_btn);
        ToggleButton map_btn = (ToggleButton) findViewById(ViewIds.map_btn);
        Button my_loc_btn = (Button) findViewById(ViewIds.my_loc_btn);
        Button network_map_btn = (Button) findViewById(ViewIds.network_map_btn);

        if (v == list_btn || v == map_btn) {
            toggleMapList();
            refitMap();
        } else if (v == my_loc_btn) {
            TramTrackerMainActivity.getInstance()
                    .announceForAccessibility(getString(StringIds.my_location_announcement));
            refitMap();
        } else if (v == network_map_btn) {
            TramTrackerMainActivity.getInstance()
                    .announceForAccessibility(getString(StringIds.network_map_announcement));
            Intent intent = new Intent(this, NetworkMapActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            TramTrackerMainActivity.getInstance().showInTab(2,
                    getResources().getString(StringIds.network_map_title), intent);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.routes_screen);
        Bundle mapViewBundle = null;
        // Restores the map's saved state from the nested bundle that onSaveInstanceState writes
        // under the same key.
        if (savedInstanceState != null) {

            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
        }

        // Show the list first.
        listShown = true;
        viewFlipper = (ViewFlipper) findViewById(ViewIds.route_view_flipper);

        // Create a new object for the current route.
        route = new Route();
        viewMode = 0;

        ToggleButton list_btn = (ToggleButton) findViewById(ViewIds.list_btn);
        ToggleButton map_btn = (ToggleButton) findViewById(ViewIds.map_btn);
        Button my_loc_btn = (Button) findViewById(ViewIds.my_loc_btn);
        Button network_map_btn = (Button) findViewById(ViewIds.network_map_btn);

        list_btn.setOnClickListener(this);
        map_btn.setOnClickListener(this);

        my_loc_btn.setOnClickListener(this);
        my_loc_btn.setVisibility(View.INVISIBLE);

        network_map_btn.setOnClickListener(this);

        // Starting with empty lists is what lets the first onResume load data; later resumes see
        // routeStops filled and skip loading.
        routeStops = new ArrayList();
        suburbGroups = new ArrayList();

        // Set up the stop list.
        stopList = (ExpandableListView) findViewById(ViewIds.stop_list);

        // Add the header view.
        stopList.addHeaderView(createHeaderView());
        ImageView opposite_btn = (ImageView) findViewById(ViewIds.direction_btn);
        // The direction button flips the route to its opposite direction and reloads.
        opposite_btn.setOnClickListener((View view) -> RoutesActivity.this.toggleDirection(view));

        scrollPosition = 0;
        scrollTop = 0;

        Display display = getWindowManager().getDefaultDisplay();

        // Position the expander.
        Drawable d = getResources().getDrawable(DrawableIds.group_indicator);
        stopList.setGroupIndicator(d);
        stopList.setChildIndicator(null);
        // Puts the expand indicator in the rightmost 30 dp of the display: at 1080 px wide and
        // density 3.0 the bounds are 990 to 1080.
        stopList.setIndicatorBoundsRelative(display.getWidth()
                - dpToPixels(30), display.getWidth());

        mapView = findViewById(ViewIds.map_view);
        // MapView must receive onCreate with the saved state before getMapAsync; the callback
        // arrives later in onMapReady.
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);
        checkLocationPermission();

        // Created after the permission check; showMyLocation checks both the flag and this client
        // before use.
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        optionsDrawer = (WrappingSlidingDrawer) findViewById(ViewIds.routes_drawer);

        GridView optionsMenu = (GridView) findViewById(ViewIds.gallery1);
        optionsMenu.setAdapter(new RoutesMenuAdapter(this));

        // Placeholder so loadingDialog is never null when loadRouteData checks isShowing.
        loadingDialog = new ProgressDialog(this);

        // Shows the banner in the adView slot only if the ads preference, read from the main
        // activity, is enabled.
        BannerHelper.showBanner(this, ViewIds.adView,
                FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items; the screen's options live in the sliding drawer
        // instead.
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            // Forwards destroy to the MapView, as it needs every lifecycle call passed on by hand.
            mapView.onDestroy();
        }
    }


    /**
     * The menu key toggles the drawer through openOptionsMenu and back pops the screen; both are
     * consumed. Other keys fall through to the superclass handler with the same arguments.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            openOptionsMenu();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Each view item sets its mode and reloads; help and search open in tab 2, using
        // getDialogContext as the intent context.
        if (menuItem.getItemId() == ViewIds.menu_all_stops) {
            viewMode = 0;
            reloadStops();
            return true;
        } else if (menuItem.getItemId() == ViewIds.menu_shelter_stops) {
            viewMode = 1;
            reloadStops();
            return true;

        } else if (menuItem.getItemId() == ViewIds.menu_easy_access_stops) {
            viewMode = 2;
            reloadStops();
            return true;

        } else if (menuItem.getItemId() == ViewIds.menu_suburb_view) {
            viewMode = 3;
            reloadStops();
            return true;

        } else if (menuItem.getItemId() == ViewIds.menu_help) {
            Intent intent = new Intent(getDialogContext(), HelpActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            TramTrackerMainActivity.getInstance().showInTab(2,
                    getResources().getString(StringIds.help_title), intent);
            return true;
        } else if (menuItem.getItemId() == ViewIds.menu_search) {
            Intent intent = new Intent(getDialogContext(), SearchMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            TramTrackerMainActivity.getInstance().showInTab(2,
                    getResources().getString(StringIds.search_title), intent);
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    public void onMapReady(GoogleMap map) {
        // The field is stored first, because every following call checks googleMap. Then come the
        // permission check, the my-location layer, the location fetch, the markers and the camera
        // fit.
        this.googleMap = map;
        checkLocationPermission();
        updateMyLocationLayer();
        showMyLocation();
        reloadStops();
        fitCameraToStops();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }

        // Saves the first visible row and its top offset, which is negative when the row is partly
        // scrolled off: top -40 is restored as setSelectionFromTop(position, -40).
        scrollPosition = stopList.getFirstVisiblePosition();
        View topView = stopList.getChildAt(0);

        if (topView != null) {
            scrollTop = topView.getTop();
        } else {
            scrollTop = 0;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Read before the early return, so fromFavourites tracks the current intent on every
        // resume.
        fromFavourites = getIntent().getBooleanExtra("from_fav", false);
        // Data is loaded only while routeStops is still empty, which it is after onCreate. On
        // later resumes only the saved scroll offset is restored and the map view resumed. This
        // early return also skips the route extras.
        if (!routeStops.isEmpty()) {
            stopList.setSelectionFromTop(scrollPosition, scrollTop);
            mapView.onResume();
            return;
        }

        // Get the route information from the calling activity.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getParcelable returns null when the key is absent, which replaces the Route created
            // in onCreate.
            route = (Route) extras.getParcelable("route_info");
        }

        loadRouteData();

        if (route != null) {
            // Set up the opposite direction indicator.
            updateOppositeIndicator(route);
        }

        // The MapView is resumed on both paths, after the data has loaded.
        mapView.onResume();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Forwards start to the MapView.
        mapView.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (mapView != null) {
            // Forwards stop to the MapView.
            mapView.onStop();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reuses the nested bundle if one is already present, so the MapView writes its state
        // under the key that onCreate reads.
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
    public void openOptionsMenu() {
        // Toggling, rather than opening, lets the menu key both open and close the drawer.
        optionsDrawer.toggle();
    }


    /**
     * Drawer action for mode 2, easy access stops.
     */
    public void showEasyAccessStops() {
        closeOptionsMenu();
        viewMode = 2;
        reloadStops();
    }


    /**
     * Drawer action for mode 3, the suburb outlet view.
     */
    public void showSuburbView() {
        closeOptionsMenu();
        viewMode = 3;
        reloadStops();
    }


    /**
     * Drawer action that opens the search screen in tab 2, like the search menu item.
     */
    public void openSearch() {
        closeOptionsMenu();
        Intent intent = new Intent(getDialogContext(), SearchMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TramTrackerMainActivity.getInstance().showInTab(2,
                getResources().getString(StringIds.search_title), intent);
    }


    /**
     * Drawer action for mode 1, shelter stops.
     */
    public void showShelterStops() {
        closeOptionsMenu();
        viewMode = 1;
        reloadStops();
    }


    public void openTrackerIdSearch() {
        closeOptionsMenu();
        // The tab group prepared for tab 4 serves as the intent's context before the screen is
        // shown in that tab.
        ActivityGroup group = TramTrackerMainActivity.getInstance().prepareTabGroup(4);
        Intent intent = new Intent(group, SearchTrackerIDActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TramTrackerMainActivity.getInstance().showInTab(4,
                getResources().getString(StringIds.tracker_id_search_title), intent);
    }

}
