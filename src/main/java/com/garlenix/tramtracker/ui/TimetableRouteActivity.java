/*
 * Shows the stops of one tram route in one direction, either as an expandable list grouped by
 * suburb or as markers on a map. On first resume the route comes from the intent extra
 * "route_info", and loadRoute reads that direction's stops from the database, counts the stops in
 * the opposite direction, groups the stops by suburb with free-tram-zone icons, and feeds them to
 * the list adapter and the map markers. The map arrives asynchronously through onMapReady, so
 * loadRoute and onMapReady both draw markers and fit the camera. Whichever of the two runs second
 * sees both the map and the stops. Two toggle buttons flip a ViewFlipper between the list (child
 * 0) and the map (child 1), and the reverse image switches direction and reloads.
 */
package com.garlenix.tramtracker.ui;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garlenix.tramtracker.objects.Range;
import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.objects.RouteStopsBySuburb;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.StopMarkerController;
import com.garlenix.tramtracker.ui.util.TimetableStopsAdapter;

import app.favourites.RouteLookup;
import app.favourites.TramTrackerDatabase;

import permissions.PermissionChecker;

import java.util.ArrayList;
import java.util.Iterator;

public class TimetableRouteActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {
    /**
     * Hosts the map; the activity forwards onCreate, onResume, onPause and onDestroy to it, which
     * the map needs in order to work.
     */
    private MapView mapView;
    /**
     * Stays null until onMapReady, so every map call outside that callback checks it first.
     */
    private GoogleMap googleMap;
    /**
     * Stops of the current direction, replaced on each loadRoute call. onCreate sets it to an
     * empty list, and onResume treats that empty list as meaning nothing has been loaded yet.
     */
    private ArrayList<Stop> stops;
    /**
     * True while the list child of the flipper is shown, false while the map is shown.
     */
    private boolean listMode;
    private ViewFlipper viewFlipper;
    private Route route;
    private ExpandableListView stopsList;
    private TimetableStopsAdapter adapter;
    /**
     * Together with firstVisibleOffset, holds the list scroll position saved in onPause and
     * restored in onResume.
     */
    private int firstVisiblePosition;
    private int firstVisibleOffset;
    /**
     * Number of stops in the opposite direction, set by loadRoute; zero hides the reverse control.
     */
    private Integer reverseStopCount;
    /**
     * onResume calls fetchLastLocation only when this is non-null.
     */
    private LatLng lastLatLng;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Last known device location from the fused provider; set to null when location permission is
     * missing.
     */
    private Location lastLocation;
    private final LatLng defaultCenter = new LatLng(-37.8181, 144.96492);
    /**
     * Records whether moveCameraToStops managed to fit the camera, so toggleMapView knows to retry
     * when the map is shown.
     */
    private boolean boundsApplied;
    private ProgressDialog progressDialog;
    /**
     * Set to true only by requestLocationPermission, and only when both fine and coarse location
     * are granted.
     */
    private boolean locationPermitted;
    /**
     * Raw list of RouteStopsBySuburb built by groupStopsBySuburb, one entry per run of consecutive
     * stops that share a suburb.
     */
    private ArrayList suburbs;


    /**
     * Opens every group of the freshly set adapter, so all stops are visible without tapping each
     * suburb header.
     */
    private void expandAllGroups(){
        int count = adapter.getGroupCount();
        for(int i = 0 ; i< count; i++){
            stopsList.expandGroup(i);
        }
    }

    /**
     * Asks the fused provider for the last known location, but only when the permission flag is
     * set. The listener is bound to this activity, so the library drops it when the activity
     * stops. A successful result may still be null when the device has no known location. On
     * failure the my-location button is hidden, if the map exists yet. A SecurityException is
     * caught because the permission can be withdrawn between the flag check and the call.
     */
    private void fetchLastLocation() {
        try {

            if (locationPermitted) {
                if (fusedLocationClient != null) {
                    Task<Location> locationResult = fusedLocationClient.getLastLocation();
                    if (locationResult != null) {
                        locationResult.addOnCompleteListener(this, new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(Task<Location> task) {
                                if (task != null && task.isSuccessful()) {
                                    // Remember the device's last known location.
                                    lastLocation = task.getResult();
                                } else {
                                    if (googleMap != null)
                                        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

                                }
                            }
                        });
                    }
                }

            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * Sets locationPermitted when both location permissions are already held. Otherwise it asks
     * for them through the main activity with request code 1. The flag stays false after the
     * request, because this method does not see the user's answer.
     */
    private void requestLocationPermission() {

        if (PermissionChecker.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) && PermissionChecker.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION))
            locationPermitted = true;
        else
            PermissionChecker.requestPermissions(TramTrackerMainActivity.getInstance(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);


    }

    /**
     * Starts with the route number and the route separator, then appends the two destinations in
     * the order of travel. In the up direction the down destination comes first, otherwise the up
     * destination does. For example, up direction with down "X" and up "Y" gives number +
     * separator + "X" + destination separator + "Y". A null or empty destination is skipped. If
     * only the first is missing, the second still gets the destination separator in front of it.
     */
    private String buildTitle() {
        String title;

        // concat throws if getRouteNumber returns null, so a route must carry a number before the
        // title is built.
        title = route.getRouteNumber().concat(getResources().getString(StringIds.route_title_separator));

        if (route.isUpDestination()) {
            if (route.getDownDestination() != null && route.getDownDestination().length() > 0)
                title = title + route.getDownDestination();
            if (route.getUpDestination() != null && route.getUpDestination().length() > 0)
                title = title + getResources().getString(StringIds.destination_separator) + route.getUpDestination();
        } else {
            if (route.getUpDestination() != null && route.getUpDestination().length() > 0)
                title = title + route.getUpDestination();
            if (route.getDownDestination() != null && route.getDownDestination().length() > 0)
                title = title + getResources().getString(StringIds.destination_separator) + route.getDownDestination();
        }

        return title;
    }

    /**
     * Passing a null parent means attachToRoot has no effect and the inflated header is returned
     * unattached, ready for addHeaderView.
     */
    private View createHeaderView() {
        return getLayoutInflater().inflate(
                LayoutIds.timetable_route_header, null, true);
    }

    /**
     * Flips the direction flag on the shared route object, then reloads. loadRoute rebuilds the
     * title, stops, markers and reverse count for the new direction.
     */
    private void toggleDirection(View v) {
        route.setIsUpDestination(!route.isUpDestination());

        buildTitle();

        loadRoute();
    }

    private void refreshCamera() {
        moveCameraToStops();
    }

    /**
     * INVISIBLE rather than GONE keeps the control's layout space, so the header does not shift.
     * It reads reverseStopCount, which loadRoute sets, so it must run after loadRoute; an unset
     * (null) count would throw when unboxed.
     */
    private void updateReverseVisibility(Route route) {
        ImageView im = (ImageView) findViewById(ViewIds.reverse_direction);
        if (reverseStopCount == 0)
            im.setVisibility(View.INVISIBLE);
        else
            im.setVisibility(View.VISIBLE);
    }

    /**
     * Both toggles route here, and each click flips the mode whichever button was pressed. The
     * setChecked calls override the automatic check change a ToggleButton makes on click, so the
     * pair always mirrors listMode.
     */
    private void toggleMapView() {
        ToggleButton listToggle = (ToggleButton) findViewById(ViewIds.list_toggle);
        ToggleButton mapToggle = (ToggleButton) findViewById(ViewIds.map_toggle);
        Button centreMapButton = (Button) findViewById(ViewIds.centre_map_button);

        if (listMode) {
            listMode = false;
            listToggle.setChecked(false);
            mapToggle.setChecked(true);
            // Child 1 of the flipper is the map and child 0 is the list; the centre button only
            // makes sense over the map.
            viewFlipper.setDisplayedChild(1);
            centreMapButton.setVisibility(View.VISIBLE);
            TramTrackerMainActivity.getInstance().sendAnalyticsEvent(getString(StringIds.event_map_view));
            // An earlier fit may have been skipped because the map was not ready or the flipper
            // had not been measured. Showing the map retries it.
            if (!boundsApplied)
                refreshCamera();
        } else {
            listMode = true;
            listToggle.setChecked(true);
            mapToggle.setChecked(false);
            viewFlipper.setDisplayedChild(0);
            centreMapButton.setVisibility(View.INVISIBLE);
            TramTrackerMainActivity.getInstance().sendAnalyticsEvent(getString(StringIds.event_list_view));
        }

    }

    /**
     * Views are looked up on each click and compared by identity; a click from any other view
     * falls through and does nothing.
     */
    @Override
    public void onClick(View v) {
        ToggleButton listToggle = (ToggleButton) findViewById(ViewIds.list_toggle);
        ToggleButton mapToggle = (ToggleButton) findViewById(ViewIds.map_toggle);
        Button centreMapButton = (Button) findViewById(ViewIds.centre_map_button);
        Button networkButton = (Button) findViewById(ViewIds.network_map_button);

        if (v == listToggle || v == mapToggle) {
            toggleMapView();
        } else if (v == centreMapButton) {
            TramTrackerMainActivity.getInstance().sendAnalyticsEvent(getString(StringIds.event_centre_map));
            refreshCamera();
        } else if (v == networkButton) {
            TramTrackerMainActivity.getInstance().sendAnalyticsEvent(getString(StringIds.event_network_map));
            goToNetworkMap();
        }

    }
    /**
     * Opens the network map in tab 4 of the main activity. CLEAR_TOP asks that an existing
     * instance of that activity be brought forward, with the activities above it closed, rather
     * than a new one stacked.
     */
    private void goToNetworkMap() {
        Intent intent = new Intent(this, NetworkMapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TramTrackerMainActivity.getInstance().showInTab(4, getResources().getString(StringIds.network_map_title), intent);

    }

    /**
     * Requires googleMap to be set, which is why it is called from onMapReady. Without permission
     * it turns the my-location layer off, forgets the last location and asks for permission again.
     * The SecurityException catch covers a permission revoked since the flag was set.
     */
    private void updateMyLocation() {
        try {
            if (locationPermitted) {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                googleMap.setMyLocationEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                lastLocation = null;
                requestLocationPermission();
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * The order of steps matters. The layout must be set before any findViewById, and stops must
     * exist (empty) before onResume checks it. The MapView must receive onCreate before
     * getMapAsync. The progress dialog is created unshown so loadRoute can query isShowing on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.timetable_route);

        // MapView state is read from a nested bundle under "MapViewBundleKey"; with no saved state
        // the MapView starts fresh from null.
        Bundle mapViewBundle = savedInstanceState != null ? savedInstanceState
                .getBundle("MapViewBundleKey") : null;

        listMode = true;
        viewFlipper = (ViewFlipper) findViewById(ViewIds.view_flipper);

        // Placeholder route so the field is non-null until onResume replaces it with the one
        // passed in the intent.
        route = new Route();

        ToggleButton listToggle = (ToggleButton) findViewById(ViewIds.list_toggle);
        listToggle.setOnClickListener(this);
        ToggleButton mapToggle = (ToggleButton) findViewById(ViewIds.map_toggle);
        mapToggle.setOnClickListener(this);
        Button centreMapButton = (Button) findViewById(ViewIds.centre_map_button);
        centreMapButton.setOnClickListener(this);
        centreMapButton.setVisibility(View.INVISIBLE);

        Button networkButton = (Button) findViewById(ViewIds.network_map_button);
        networkButton.setOnClickListener(this);

        stops = new ArrayList<Stop>();

        stopsList = (ExpandableListView) findViewById(ViewIds.stops_list);
        // The header must be added before setAdapter is called in loadRoute, because
        // ExpandableListView takes headers at that point.
        stopsList.addHeaderView(createHeaderView());
        firstVisiblePosition = 0;
        firstVisibleOffset  = 0;

        Display display = getWindowManager().getDefaultDisplay();
        Drawable groupIndicator = getResources().getDrawable(DrawableIds.group_indicator);

        stopsList.setGroupIndicator(groupIndicator);
        stopsList.setChildIndicator(null);
        // Places the group indicator in the rightmost 30 dp of the display. For example, a 1080 px
        // wide display at density 3 gives dpToPx(30) = 90, so the bounds run from 990 to 1080.
        stopsList.setIndicatorBoundsRelative(display.getWidth() - dpToPx(30), display.getWidth());


        ImageView reverse = (ImageView) findViewById(ViewIds.reverse_direction);
        reverse.setOnClickListener(v -> toggleDirection(v));

        mapView = (MapView) findViewById(ViewIds.map_view);
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);

        // Asked early so the flag may already be true when onMapReady enables the my-location
        // layer.
        requestLocationPermission();

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        progressDialog = new ProgressDialog(this);

        // Banner visibility follows the ads preference read through the main activity's instance.
        BannerHelper.showBanner(this, ViewIds.banner, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
    }

    /**
     * Converts density-independent pixels to pixels, rounding half up by adding 0.5 before the int
     * cast truncates. For example, 30 dp at density 2.625 gives 78.75 + 0.5 = 79.25, which becomes
     * 79.
     */
    public int dpToPx(float dp) {
        Resources res = getResources();
        float px = dp * res.getDisplayMetrics().density;
        return (int)(px + 0.5f);
    }


    /**
     * Fits the camera around every stop of the current direction. The map size is taken as the
     * full screen width by the flipper height, with padding of 10% of the width; a 1080 px screen
     * gives 108 px. boundsApplied records whether the fit happened, so a later caller can retry.
     */
    public void moveCameraToStops() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = viewFlipper.getHeight();
        double marker_count = 0;
        int padding = (int) (w * 0.1);

        Iterator<Stop> it = stops.iterator();
        while (it.hasNext()) {
            Stop s = it.next();
            // Stop coordinates are stored as integer millionths of a degree, so dividing by 1E6
            // gives degrees; for example, -37812345 becomes -37.812345.
            builder.include(new LatLng(s.getLatitudeE6() / 1E6, s.getLongitudeE6() / 1E6));
            marker_count += 1;
        }
        // LatLngBounds.Builder.build throws when no point was included, so an empty stop list
        // still gets one fixed coordinate to centre on.
        if (marker_count == 0)
            builder.include(new LatLng(-37.817491, 144.967445));

        // newLatLngBounds with explicit width and height avoids waiting for map layout, but a zero
        // height before the flipper is measured would be invalid, so the fit is skipped and
        // flagged instead.
        if (googleMap != null && h > 0 && w > 0) {
            boundsApplied = true;
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), w, h, padding));
        }else
            boundsApplied=false;

    }

    /**
     * Works in three passes over the stops in route order. First it groups consecutive stops by
     * suburb, then it counts free-zone stops per group, then it marks runs of consecutive
     * free-zone stops with start, middle and end icons. Suburb names are compared ignoring case. A
     * suburb that reappears after a different one starts a new group; for example, A, A, B, A
     * gives three groups. setSuburb runs for every stop, so a group's name takes the spelling of
     * its last stop.
     */
    public void groupStopsBySuburb(ArrayList stops){
        suburbs = new ArrayList();
        Iterator<Stop> it = stops.iterator();
        RouteStopsBySuburb routeStopsBySuburb;
        while (it.hasNext()) {
            Stop s = it.next();
            // Only the most recent group is compared, which is what keeps groups to consecutive
            // stops rather than merging all stops of a suburb.
            if(suburbs.size()>=1){
                routeStopsBySuburb = ((RouteStopsBySuburb)suburbs.get(suburbs.size()-1));
                if (!routeStopsBySuburb.getSuburb().equalsIgnoreCase(s.getSuburb())) {
                    routeStopsBySuburb = new RouteStopsBySuburb();
                    suburbs.add(routeStopsBySuburb);
                }
            } else {
                routeStopsBySuburb = new RouteStopsBySuburb();
                suburbs.add(routeStopsBySuburb);
            }
            routeStopsBySuburb.setSuburb(s.getSuburb());
            routeStopsBySuburb.addStop(s);
        }
        //count the free tram zone stops of each suburb
        for(int i =0;i<suburbs.size();i++){
            // The count is stored on each group through setftzStopCount.
            int suburb_ftz_stops=0;
            for(int j=0;j<((RouteStopsBySuburb)suburbs.get(i)).getStops().size();j++) {
                if (((RouteStopsBySuburb)suburbs.get(i)).getStops().get(j).IsInFreeZone() )
                    suburb_ftz_stops++;
            }
            ((RouteStopsBySuburb)suburbs.get(i)).setftzStopCount(suburb_ftz_stops);
        }

        for(int i =0;i<suburbs.size();i++){

        }

        //Split each suburb's stops into runs of consecutive free tram zone stops
        ArrayList ftzs = new ArrayList();
        Range suburb_ftz_range;
        // Each non-free stop closes the run before it as Range(suburbIndex, start, length), where
        // the run may have length 0. The next run then starts just after that stop. For example,
        // flags T,T,T,F,T give Range(i,0,3) at the F and Range(i,4,1) after the loop.
        for(int i =0;i<suburbs.size();i++){
            int start=0;
            int lenght=0;
            for(int j=0;j<((RouteStopsBySuburb)suburbs.get(i)).getStops().size();j++) {
                if (((RouteStopsBySuburb)suburbs.get(i)).getStops().get(j).IsInFreeZone() )
                    lenght++;
                else{
                    suburb_ftz_range = new Range(i,start,lenght);
                    ftzs.add(suburb_ftz_range);
                    start = j+1;
                    lenght=0;
                }
            }
            // Emits the run still open at the end of the group, which would otherwise be lost when
            // the group ends on free-zone stops.
            suburb_ftz_range = new Range(i,start,lenght);
            ftzs.add(suburb_ftz_range);
        }
        // Removes runs shorter than 3. The index steps back after each removal so the element that
        // shifts into position i is still checked.
        for(int i =0; i<ftzs.size();i++){
            if(((Range)ftzs.get(i)).lenght < 3){
                ftzs.remove(i);
                i--;
            }
        }

        //mark start, middle and end icons along each run
        for(int i =0; i<ftzs.size();i++){
            int lenght = ((Range)ftzs.get(i)).lenght;
            int suburb = ((Range)ftzs.get(i)).suburbIndex;
            int location = ((Range)ftzs.get(i)).location;

            // Each run is marked with triples of start, middle and end icons, with one unmarked
            // stop between triples. The triples start at the run's first stop for lengths 3, 4, 7,
            // 8, 11, 12, 13, 15, 16, 19 and 20. They start one stop later for lengths 5, 6, 9, 10,
            // 14, 17 and 18. Runs longer than 20 match no case and get no icons.
            switch (lenght) {
                // A run of 3 fills all three stops: offsets 0, 1, 2.
                case 3:
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+1).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+2).setFtzImageId(DrawableIds.ftz_end);
                    break;
                // A run of 4 marks offsets 0 to 2 and leaves the last stop plain.
                case 4:
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+1).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+2).setFtzImageId(DrawableIds.ftz_end);
                    break;

                // A run of 5 marks offsets 1 to 3, leaving one plain stop at each end.
                case 5:

                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+1).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+2).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+3).setFtzImageId(DrawableIds.ftz_end);
                    break;
                case 6:
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+1).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+2).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+3).setFtzImageId(DrawableIds.ftz_end);
                    break;
                // A run of 7 holds two triples at offsets 0 to 2 and 4 to 6, with offset 3 left
                // plain between them.
                case 7:
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+1).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+2).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+4).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+5).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+6).setFtzImageId(DrawableIds.ftz_end);
                    break;
                case 8:
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+1).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+2).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+4).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+5).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+6).setFtzImageId(DrawableIds.ftz_end);
                    break;
                // A run of 9 shifts both triples by one: offsets 1 to 3 and 5 to 7.
                case 9:

                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+1).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+2).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+3).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+5).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+6).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+7).setFtzImageId(DrawableIds.ftz_end);
                    break;
                case 10:
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+1).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+2).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+3).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+5).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+6).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+7).setFtzImageId(DrawableIds.ftz_end);
                    break;
                // A run of 11 holds three triples at offsets 0 to 2, 4 to 6 and 8 to 10.
                case 11:
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+1).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+2).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+4).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+5).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+6).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+8).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+9).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+10).setFtzImageId(DrawableIds.ftz_end);

                    break;
                case 12:
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+1).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+2).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+4).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+5).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+6).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+8).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+9).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+10).setFtzImageId(DrawableIds.ftz_end);

                    break;
                case 13:
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+1).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+2).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+4).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+5).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+6).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+8).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+9).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+10).setFtzImageId(DrawableIds.ftz_end);
                    break;
                // A run of 14 holds three triples shifted by one: offsets 1 to 3, 5 to 7 and 9 to
                // 11.
                case 14:
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+1).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+2).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+3).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+5).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+6).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+7).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+9).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+10).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+11).setFtzImageId(DrawableIds.ftz_end);
                    break;
                // A run of 15 holds four triples starting at offsets 0, 4, 8 and 12.
                case 15:
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+1).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+2).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+4).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+5).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+6).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+8).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+9).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+10).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+12).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+13).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+14).setFtzImageId(DrawableIds.ftz_end);
                    break;
                case 16:
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+1).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+2).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+4).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+5).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+6).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+8).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+9).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+10).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+12).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+13).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+14).setFtzImageId(DrawableIds.ftz_end);


                    break;
                // A run of 17 holds four triples shifted by one, starting at offsets 1, 5, 9 and
                // 13.
                case 17:
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+1).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+2).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+3).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+5).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+6).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+7).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+9).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+10).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+11).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+13).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+14).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+15).setFtzImageId(DrawableIds.ftz_end);

                    break;
                case 18:
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+1).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+2).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+3).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+5).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+6).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+7).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+9).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+10).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+11).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+13).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+14).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+15).setFtzImageId(DrawableIds.ftz_end);
                    break;
                // A run of 19 holds five triples starting at offsets 0, 4, 8, 12 and 16, which
                // fill the run exactly.
                case 19:
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+1).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+2).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+4).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+5).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+6).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+8).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+9).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+10).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+12).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+13).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+14).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+16).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+17).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+18).setFtzImageId(DrawableIds.ftz_end);

                    break;
                // A run of 20 marks the same offsets as 19 and leaves the last stop plain.
                case 20:
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+1).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+2).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+4).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+5).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+6).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+8).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+9).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+10).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+12).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+13).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+14).setFtzImageId(DrawableIds.ftz_end);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+16).setFtzImageId(DrawableIds.ftz_start);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+17).setFtzImageId(DrawableIds.ftz_middle);
                    ((RouteStopsBySuburb)suburbs.get(suburb)).getStops().get(location+18).setFtzImageId(DrawableIds.ftz_end);
                    break;
            }
        }
    }

    /**
     * When this activity is embedded in a parent activity, the dialog is shown against the parent,
     * so it attaches to the window that is actually on screen.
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
     * Reloads everything for the route's current direction on the calling thread. The title is set
     * first, and old markers are cleared before new ones are drawn. Grouping must come before the
     * adapter is built, because it sets the free-zone icons and the suburb groups the list shows.
     * Markers and camera are handled only when the map is already ready; otherwise onMapReady
     * draws them later.
     */
    public void loadRoute() {
        // A new indeterminate, cancelable dialog replaces the field only when none is showing, so
        // repeated loads do not stack dialogs.
        if (!progressDialog.isShowing())
            progressDialog = ProgressDialog.show(getDialogContext(), "", getResources().getString(StringIds.loading), true, true);

        TextView title = (TextView) findViewById(ViewIds.route_title);
        title.setText(buildTitle());

        if (googleMap != null) {
            googleMap.clear();
        }
        TramTrackerDatabase loader = RouteLookup.getDatabase(this);
        stops = loader.getStopsOnRoute(route.getRouteNumber(), route.isUpDestination());
        // Counts the opposite direction so updateReverseVisibility can hide the reverse control
        // when that direction has no stops.
        reverseStopCount = loader.countStopsOnRoute(route.getRouteNumber(), !route.isUpDestination());
        groupStopsBySuburb(stops);
        adapter = new TimetableStopsAdapter(this,route,stops);
        stopsList.setAdapter(adapter);
        expandAllGroups();

        if (googleMap != null) {
            new StopMarkerController(this, googleMap).showStops(route, stops);
            mapView.invalidate();
            moveCameraToStops();
        }
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * An empty stop list marks a first showing. A non-empty list means the user has returned to an
     * already loaded screen, so only the saved scroll position is restored. On a first showing the
     * route comes from the intent when extras exist; otherwise the placeholder from onCreate is
     * loaded. A route whose stop list comes back empty is reloaded on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (lastLatLng != null)
            fetchLastLocation();

        if (!stops.isEmpty()) {
            stopsList.setSelectionFromTop(firstVisiblePosition, firstVisibleOffset);
            // The MapView is resumed on both paths so it keeps pace with the activity.
            mapView.onResume();
        } else {
            Bundle extras = getIntent().getExtras();

            if (extras != null)
                route = (Route) (extras.getParcelable("route_info"));

            mapView.onResume();

            loadRoute();

            // Runs after loadRoute because it reads the reverse count that loadRoute just set.
            if (route != null) {
                updateReverseVisibility(route);
            }


        }
    }

    /**
     * Saves the first visible row and the pixel offset of its top, so setSelectionFromTop in
     * onResume returns to the exact scroll position. getChildAt(0) is null for an empty list,
     * which gives an offset of 0.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

        firstVisiblePosition = stopsList.getFirstVisiblePosition();
        View firstView = stopsList.getChildAt(0);
        firstVisibleOffset = (firstView != null) ? firstView.getTop() : 0;
    }

    @Override
    public void onDestroy() {
        // The MapView is destroyed before the activity's own teardown.
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Hands the back press to the main activity's screen stack; super is not called, so this
     * activity is not finished the default way.
     */
    @Override
    public void onBackPressed() {
        TramTrackerMainActivity.getInstance().popScreen();
        return;
    }

    /**
     * No items are added; returning true still lets the menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * May run before or after loadRoute. If it runs first, stops is still the empty list, so the
     * camera falls back to the fixed point until loadRoute draws the real stops. The permission
     * check runs first so updateMyLocation, which needs the map, sees the current flag.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        requestLocationPermission();
        updateMyLocation();
        fetchLastLocation();

        if (this.googleMap != null) {
            new StopMarkerController(this, this.googleMap).showStops(route, stops);
            mapView.invalidate();
            moveCameraToStops();
        }

    }

}
