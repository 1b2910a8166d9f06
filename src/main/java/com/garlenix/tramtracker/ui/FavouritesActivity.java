/*
 * Shows the user's saved favourite stops two ways, as an expandable list grouped by favourite
 * group and as markers on a map, with a view flipper switching between them. refreshData reloads
 * the groups from FavouriteStore and rebuilds both the list adapter and the map markers. It runs
 * on every resume, once the map is ready, and after a stop is removed through the map's stop
 * dialog. Map lifecycle calls are passed on to the MapView. Other screens open as tabs in the main
 * activity through showInTab. locationGranted gates the my-location layer and the last-location
 * lookup.
 */
package com.garlenix.tramtracker.ui;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.favourites.FavouriteStore;

import androidx.appcompat.app.AppCompatActivity;

import android.Manifest;
import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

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
import com.garlenix.tramtracker.objects.Favourite;
import com.garlenix.tramtracker.objects.FavouritesGroup;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.util.StopActionDialog;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FavouritesExpandableAdapter;
import com.garlenix.tramtracker.ui.util.FavouritesMapManager;
import com.garlenix.tramtracker.ui.util.FavouritesMenuAdapter;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.WrappingSlidingDrawer;
import permissions.PermissionChecker;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The map field stays null until onMapReady, so any code that runs earlier has to allow for a
 * missing map.
 */
public class FavouritesActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback, StopActionDialog.StopDialogListener {

    private FavouriteStore favouritesRepository;
    private ViewFlipper viewFlipper;
    private ExpandableListView expandableListView;
    private FavouritesExpandableAdapter favouritesAdapter;
    /**
     * Raw list whose elements are FavouritesGroup and are cast where iterated; it starts empty in
     * onCreate and is replaced by the store's result on each refresh.
     */
    private ArrayList favouriteGroups;
    private RelativeLayout emptyStateView;
    private MapView mapView;
    private GoogleMap map;
    private final LatLng melbourneCentre = new LatLng(-37.8181, 144.96492);
    /**
     * True while child 0, the list, is displayed; set in onCreate and changed only by
     * toggleListMap.
     */
    private boolean listShown;
    private ImageView routesButton;
    private WrappingSlidingDrawer drawer;
    /**
     * Set true only in requestLocationPermission, when both location permissions are already held.
     */
    private boolean locationGranted;
    private FusedLocationProviderClient locationClient;
    /**
     * Filled by LastLocationListener and cleared when updateMyLocation finds no permission.
     */
    private Location lastLocation;
    /**
     * Created unshown in onCreate so that refreshData can call isShowing before any loading dialog
     * has been shown.
     */
    private ProgressDialog progressDialog;

    /**
     * Uses the group count of favouriteGroups, so it must run after an adapter over that same list
     * is set, as refreshData does.
     */
    private void expandAllGroups() {
        for (int i = 0; i < favouriteGroups.size(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    /**
     * The lookup is asynchronous; the listener is scoped to this activity, so the Task API drops
     * it when the activity stops. A SecurityException from a revoked permission is logged rather
     * than thrown.
     */
    private void requestLastLocation() {
        try {
            if (locationGranted) {
                locationClient.getLastLocation().addOnCompleteListener(FavouritesActivity.this, new LastLocationListener());
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    private void requestLocationPermission() {
        // Both fine and coarse location must be held; if either is missing, both are requested
        // through the main activity with request code 1 and locationGranted keeps its value.
        if (!(PermissionChecker.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                PermissionChecker.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION))) {
            PermissionChecker.requestPermissions(TramTrackerMainActivity.getInstance(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {
            // Permission to access the location is granted
            locationGranted = true;
        }
    }

    /**
     * Groups alone do not count: true for a null or empty list and also when every group's
     * favourites are null or empty, e.g. two groups with no stops give true.
     */
    private boolean hasNoFavourites() {
        if (favouriteGroups != null) {
            for (FavouritesGroup group : (ArrayList<FavouritesGroup>) favouriteGroups) {
                if (group.getFavourites() != null && !group.getFavourites().isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    private void onRoutesClick(View v) {
        openRoutesEntry();
    }

    private void openRoutesEntry() {
        // The intent is built against the activity group returned for tab index 2, but it is shown
        // in tab 1 with the from_fav extra set.
        ActivityGroup currentGroup = TramTrackerMainActivity.getInstance().prepareTabGroup(2);

        Intent routesScreenIntent = new Intent(currentGroup, RoutesEntryActivity.class);
        routesScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        routesScreenIntent.putExtra("from_fav", true);
        TramTrackerMainActivity.getInstance().showInTab(1, getResources().getString(StringIds.routesTitle), routesScreenIntent);
    }

    private void refreshCameraBounds() {
        zoomToFavourites();
    }

    private class LastLocationListener implements OnCompleteListener {

        public LastLocationListener() {
        }

        @Override
        public void onComplete(Task task) {
            // On failure the map's my-location button is turned off; this dereferences map, so it
            // relies on the map being set by then.
            if (task.isSuccessful()) {
                // Remember the last known location of the device.
                lastLocation = (Location) task.getResult();
            } else {
                map.getUiSettings().setMyLocationButtonEnabled(false);
            }
        }
    }

    /**
     * Flips listShown and switches the flipper between its two children, keeping the two corner
     * toggles opposite. The zoom button is visible only while child 1 is displayed. Each switch is
     * announced for accessibility.
     */
    private void toggleListMap() {
        ToggleButton cornerButtonList = (ToggleButton) findViewById(ViewIds.cornerButtonList);
        ToggleButton cornerButtonMap = (ToggleButton) findViewById(ViewIds.cornerButtonMap);
        Button zoomButton = (Button) findViewById(ViewIds.zoomButton);

        if (listShown) {
            listShown = false;
            cornerButtonList.setChecked(false);
            cornerButtonMap.setChecked(true);
            zoomButton.setVisibility(Button.VISIBLE);
            viewFlipper.setDisplayedChild(1);
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.mapViewAnnouncement));
        } else {
            listShown = true;
            cornerButtonList.setChecked(true);
            cornerButtonMap.setChecked(false);
            zoomButton.setVisibility(Button.INVISIBLE);
            viewFlipper.setDisplayedChild(0);
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.listViewAnnouncement));
        }
    }

    /**
     * Called from onMapReady, where map is set; without permission it turns off both the layer and
     * the button, forgets the last location and asks again.
     */
    private void updateMyLocation() {
        try {
            if (locationGranted) {
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);

            } else {
                map.setMyLocationEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                lastLocation = null;
                requestLocationPermission();
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    private void refreshData() {
        // The dialog is indeterminate and cancelable, and it is attached to the hosting parent
        // when there is one; the reload below runs on the calling thread and the dialog is
        // dismissed at the end.
        if (progressDialog.isShowing() == false)
            progressDialog = ProgressDialog.show(FavouritesActivity.this.getActivityContext(), "", getResources().getString(StringIds.loadingMessage), true, true);

        favouriteGroups = favouritesRepository.getGroups();

        // Before onMapReady the map is null, so old markers are cleared only once it exists.
        if (map != null)
            map.clear();

        if (hasNoFavourites() == false) {
            emptyStateView.setVisibility(RelativeLayout.GONE);
            expandableListView.setVisibility(ExpandableListView.VISIBLE);
            // A new adapter is built on each refresh over the freshly loaded list, and
            // expandAllGroups then opens every group.
            favouritesAdapter = new FavouritesExpandableAdapter(this, favouriteGroups);
            expandableListView.setAdapter(favouritesAdapter);
            expandAllGroups();

            FavouritesMapManager mapManager = new FavouritesMapManager(this, map);
            mapManager.showFavourites(favouriteGroups);
            // This activity is registered as the marker listener, which is how onRemoved is called
            // back after a stop is deleted on the map.
            mapManager.setListener(this);
        } else {
            // With no favourite stops the list is hidden but keeps its previous adapter, and no
            // markers are redrawn.
            emptyStateView.setVisibility(RelativeLayout.VISIBLE);
            expandableListView.setVisibility(ExpandableListView.INVISIBLE);
        }
        requestLastLocation();
        mapView.invalidate();

        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Rounds to the nearest pixel, e.g. 30 dp at density 2.0 gives 30 * 2.0 + 0.5 = 60.5,
     * truncated to 60.
     */
    public int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Fits the camera to every favourite stop. Padding is 10% of the screen width, e.g. 1080 px
     * gives 108 px. The height is the flipper's laid-out height, so the camera does not move until
     * the flipper has been measured.
     */
    public void zoomToFavourites() {
        LatLngBounds.Builder bld = new LatLngBounds.Builder();
        int padding;
        double stops = 0;
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = viewFlipper.getHeight();

        padding = (int) (width * 0.10);

        Iterator<FavouritesGroup> groups = favouriteGroups.iterator();
        while (groups.hasNext()) {
            FavouritesGroup group = groups.next();
            // Unlike hasNoFavourites, this loop does not check getFavourites for null.
            Iterator<Favourite> favourites = group.getFavourites().iterator();
            while (favourites.hasNext()) {
                Favourite favourite = favourites.next();
                // Stop coordinates are integer millionths of a degree, e.g. 12345678 becomes
                // 12.345678.
                bld.include(new LatLng(((double) favourite.getStop().getLatitudeE6()) / 1000000d, ((double) favourite.getStop().getLongitudeE6()) / 1000000d));
                stops++;
            }
        }
        // LatLngBounds.Builder.build throws if no point was included, so with no stops one fixed
        // point is added.
        if (stops == 0)
            bld.include(new LatLng(-37.817491, 144.967445));
        if (map != null)
            if (height > 0 && width > 0) {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bld.build(), width, height, padding));
            }
    }

    /**
     * Returns the parent when this screen is embedded in an activity group; dialogs and intents
     * use it so that they attach to the visible host.
     */
    public Context getActivityContext() {
        if (getParent() != null) {
            return getParent();
        } else {
            return this;
        }
    }

    /**
     * Passes the current groups list under the favourites_list extra; with no favourite stops it
     * shows a toast instead of opening the screen.
     */
    public void openManageFavourites() {
        closeOptionsMenu();

        if (hasNoFavourites() == false) {
            Intent detailsScreenIntent = new Intent(getActivityContext(), ManageFavouritesActivity.class);
            detailsScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailsScreenIntent.putExtra("favourites_list", favouriteGroups);
            TramTrackerMainActivity.getInstance().showInTab(1, getResources().getString(StringIds.manageFavouritesTitle), detailsScreenIntent);
        } else {
            Toast.makeText(this, getResources().getString(StringIds.noFavouritesMessage), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The options menu here is the sliding drawer, so closing the menu closes the drawer and
     * openOptionsMenu toggles it.
     */
    @Override
    public void closeOptionsMenu() {
        drawer.close();
    }

    public void openSearch() {
        closeOptionsMenu();

        Intent searchScreenIntent = new Intent(getActivityContext(), SearchMainActivity.class);
        searchScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TramTrackerMainActivity.getInstance().showInTab(1, getResources().getString(StringIds.searchTitle), searchScreenIntent);
    }

    public void openTrackerIdSearch() {
        closeOptionsMenu();

        // The target is tab 4, both for the group used as the intent's context and for showInTab.
        ActivityGroup currentGroup = TramTrackerMainActivity.getInstance().prepareTabGroup(4);

        Intent trackersScreenIntent = new Intent(currentGroup, SearchTrackerIDActivity.class);
        trackersScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TramTrackerMainActivity.getInstance().showInTab(4, getResources().getString(StringIds.trackerIdSearchTitle), trackersScreenIntent);
    }

    @Override
    public void onStopChosen(Stop stop) {

    }

    /**
     * Reloads so that both the list and the markers drop the removed stop.
     */
    @Override
    public void onRemoved() {
        refreshData();
    }

    @Override
    public void onBackPressed() {
        TramTrackerMainActivity.getInstance().popScreen();
    }

    /**
     * The toggle buttons are looked up again on each click and compared by identity; both a
     * list/map switch and the zoom button re-fit the camera.
     */
    @Override
    public void onClick(View v) {
        ToggleButton cornerButtonList = (ToggleButton) findViewById(ViewIds.cornerButtonList);
        ToggleButton cornerButtonMap = (ToggleButton) findViewById(ViewIds.cornerButtonMap);
        Button zoomButton = (Button) findViewById(ViewIds.zoomButton);

        if (v == cornerButtonList || v == cornerButtonMap) {
            toggleListMap();
            refreshCameraBounds();
        } else if (v == zoomButton) {
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.zoomAnnouncement));
            refreshCameraBounds();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.favouritesScreen);

        Bundle mapViewBundle = null;
        // Restores the map view state saved by onSaveInstanceState under the same key.
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
        }

        favouritesRepository = new FavouriteStore(getApplicationContext());
        listShown = true;

        viewFlipper = (ViewFlipper) findViewById(ViewIds.viewFlipper);

        ToggleButton cornerButtonList = (ToggleButton) findViewById(ViewIds.cornerButtonList);
        cornerButtonList.setOnClickListener(this);

        ToggleButton cornerButtonMap = (ToggleButton) findViewById(ViewIds.cornerButtonMap);
        cornerButtonMap.setOnClickListener(this);

        Button zoomButton = (Button) findViewById(ViewIds.zoomButton);
        zoomButton.setOnClickListener(this);
        // Hidden at start because the list is shown first; toggleListMap shows it only on the map
        // child.
        zoomButton.setVisibility(Button.INVISIBLE);

        favouriteGroups = new ArrayList();

        expandableListView = (ExpandableListView) findViewById(ViewIds.favouritesList);

        Display display = getWindowManager().getDefaultDisplay();
        Drawable groupIndicator = getResources().getDrawable(DrawableIds.groupIndicator);

        expandableListView.setGroupIndicator(groupIndicator);
        expandableListView.setChildIndicator(null);
        // Puts the group arrow in the rightmost 30 dp of the display, e.g. a width of 1080 at
        // density 2.0 gives bounds 1020 to 1080.
        expandableListView.setIndicatorBoundsRelative(display.getWidth() - dpToPx(30), display.getWidth());

        favouritesAdapter = new FavouritesExpandableAdapter(this, favouriteGroups);
        expandableListView.setAdapter(favouritesAdapter);
        emptyStateView = (RelativeLayout) findViewById(ViewIds.emptyStateLayout);

        routesButton = (ImageView) findViewById(ViewIds.routesButton);
        routesButton.setOnClickListener(v -> onRoutesClick(v));

        mapView = (MapView) findViewById(ViewIds.mapView);
        // MapView.onCreate must come before the other lifecycle calls forwarded below; getMapAsync
        // later delivers onMapReady.
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);

        // Sets locationGranted early when the permissions are already held, so the first
        // refreshData can request the last location.
        requestLocationPermission();
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // menu
        drawer = (WrappingSlidingDrawer) findViewById(ViewIds.menuDrawer);

        GridView grid = (GridView) findViewById(ViewIds.menuGrid);
        FavouritesMenuAdapter adapter = new FavouritesMenuAdapter(this);
        grid.setAdapter(adapter);
        progressDialog = new ProgressDialog(this);

        BannerHelper.showBanner(this, ViewIds.favouritesBanner, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Unlike openManageFavourites, this path opens the screen without checking for empty
        // favourites.
        if (id == ViewIds.menuManageFavourites) {
            Intent detailsScreenIntent = new Intent(getActivityContext(), ManageFavouritesActivity.class);
            detailsScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailsScreenIntent.putExtra("favourites_list", favouriteGroups);
            TramTrackerMainActivity.getInstance().showInTab(1, getResources().getString(StringIds.manageFavouritesTitle), detailsScreenIntent);
            return true;
        } else if (id == ViewIds.menuHelp) {
            Intent detailsScreenIntent = new Intent(getActivityContext(), HelpActivity.class);
            TramTrackerMainActivity.getInstance().showInTab(1, getResources().getString(StringIds.helpTitle), detailsScreenIntent);
            return true;
        } else if (id == ViewIds.menuSearch) {
            Intent detailsScreenIntent = new Intent(getActivityContext(), SearchMainActivity.class);
            TramTrackerMainActivity.getInstance().showInTab(1, getResources().getString(StringIds.searchTitle), detailsScreenIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The menu key toggles the drawer and the back key uses the main activity's screen stack.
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
    public void openOptionsMenu() {
        drawer.toggle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * Each lifecycle callback is forwarded to the MapView, which needs all of them to load and
     * release the map.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses a nested bundle under the key that onCreate reads back.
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
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }

        // Reloads on every return to this screen, so edits made on the manage screens appear here.
        refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        // Location is set up before refreshData, so the first markers are drawn on the
        // now-available map.
        requestLocationPermission();
        updateMyLocation();
        requestLastLocation();

        refreshData();
    }
}
