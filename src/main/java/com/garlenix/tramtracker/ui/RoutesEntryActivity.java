/*
 * Shows every tram route from the local route database as an expandable list with all groups open,
 * and opens the network map in another tab from a button. The first resume with an empty list
 * loads routes behind a progress dialog; later resumes only restore the scroll position saved in
 * onPause. When started with the from_fav extra, with location permission and a provider on, a
 * nearby prompt appears. Tapping it takes the last known location, asks the database for nearby
 * route numbers, trims the shown list to those and reveals a footer that brings the full list
 * back.
 */
package com.garlenix.tramtracker.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.RouteDirectionsAdapter;

import app.favourites.RouteLookup;
import app.favourites.TramTrackerDatabase;
import permissions.PermissionChecker;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class RoutesEntryActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Replaced by ProgressDialog.show in loadRoutes; the first instance only serves the isShowing
     * check there.
     */
    private ProgressDialog progressDialog;
    /**
     * Shared with the adapter: showNearbyRoutes filters this very list in place, so the adapter
     * must hold the same object.
     */
    private ArrayList routes;
    private ExpandableListView routesList;
    private RouteDirectionsAdapter routesAdapter;
    private TramTrackerDatabase routeStore;

    private View footerView;
    private TextView footerText;
    private FusedLocationProviderClient locationClient;
    private RelativeLayout locationContainer;
    private TextView locationHint;
    private LinearLayout nearbyContainer;
    /**
     * Read from the intent on every resume; showLocationPrompt only proceeds when it is true.
     */
    public boolean fromFavourites;

    /**
     * Adapter position and pixel offset of the top row, saved in onPause and applied in onResume.
     */
    private int savedPosition;
    private int savedOffset;

    /**
     * Returns the hosting parent activity when this screen is embedded in one, otherwise itself;
     * used as the progress dialog's context.
     */
    public Context getActivityContext() {
        return (getParent() != null) ? getParent() : this;
    }

    @Override
    public void onBackPressed() {
        TramTrackerMainActivity.getInstance().popScreen();
    }

    @Override
    public void onClick(View v) {

        // Only the network map button is handled; clicks from any other view do nothing.
        Button button = (Button) findViewById(ViewIds.networkMapButton);
        if (v == button) {
            TramTrackerMainActivity.getInstance()
                    .announceForAccessibility(getString(StringIds.networkMapAnnouncement));

            Intent intent = new Intent(this, NetworkMapActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Opens the map in tab index 2 with CLEAR_TOP, so an existing map activity in that
            // stack is brought forward rather than stacked again.
            TramTrackerMainActivity.getInstance().showInTab(2, getResources().getString(StringIds.networkMapTitle), intent);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.routesScreen);

        View button = findViewById(ViewIds.networkMapButton);
        locationContainer = (RelativeLayout) findViewById(ViewIds.locationContainer);
        locationHint = (TextView) findViewById(ViewIds.locationHint);
        nearbyContainer = (LinearLayout) findViewById(ViewIds.nearbyRoutesContainer);

        button.setOnClickListener(this);

        routes = new ArrayList();

        routesList = (ExpandableListView) findViewById(ViewIds.routesList);

        // List view footer
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent and added to the list once, in loadRoutes.
        footerView = inflater.inflate(LayoutIds.routesFooter, null);
        footerText = (TextView) footerView.findViewById(ViewIds.routesFooterText);

        routesList.setFooterDividersEnabled(false);

        routeStore = RouteLookup.getDatabase(this);

        Display display = getWindowManager().getDefaultDisplay();

        Drawable groupIndicator = getResources().getDrawable(DrawableIds.groupIndicator);
        routesList.setGroupIndicator(groupIndicator);

        routesList.setChildIndicator(null);

        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // Places the group indicator in the rightmost 30 dp: on a 1080 px wide display at density
        // 3, dpToPx(30) is 90 and the bounds are 990 to 1080.
        routesList.setIndicatorBoundsRelative(display.getWidth() - dpToPx(30), display.getWidth());
        savedPosition = 0;
        savedOffset = 0;

        // Starts with an empty adapter; onResume then sees routes empty and triggers the real
        // load.
        routesAdapter = new RouteDirectionsAdapter(this, routes);
        routesList.setAdapter(routesAdapter);

        progressDialog = new ProgressDialog(this);

        BannerHelper.showBanner(this, ViewIds.routesBanner, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 30 dp at density 2.625 is
        // 78.75, plus 0.5 is 79.25, giving 79.
        return (int) (dp * density + 0.5f);
    }

    private void expandAllGroups() {
        // Treats each entry in routes as one group, matching how the adapter is built from that
        // list.
        for (int i = 0; i < routes.size(); i++) {
            routesList.expandGroup(i);
        }
    }

    public void loadRoutes() {
        if (!progressDialog.isShowing()) {
            // Indeterminate and cancelable; the load below runs on the calling thread, so the
            // dialog is dismissed at the end of this same call.
            progressDialog = ProgressDialog.show(this.getActivityContext(),
                    "",
                    getResources().getString(StringIds.loading),
                    true,
                    true
            );
        }

        // getRoutes hands back a list that replaces the field, so the adapter is rebuilt around it
        // rather than notified.
        routes = routeStore.getRoutes();
        routesAdapter = new RouteDirectionsAdapter(this, routes);
        routesList.setAdapter(routesAdapter);

        // Guards against adding the footer again on later reloads.
        if (routesList.getFooterViewsCount() == 0) {
            routesList.addFooterView(footerView);
        }
        // Hidden until a nearby filter is applied.
        footerView.setVisibility(View.GONE);

        expandAllGroups();

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Save position for later
        savedPosition = routesList.getFirstVisiblePosition();
        // Offset of the first visible child's top edge, negative when it is partly scrolled off,
        // and 0 when the list has no children.
        View v = routesList.getChildAt(0);
        savedOffset = (v == null) ? 0 : v.getTop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // See if the activity was started from favourites or not
        this.fromFavourites = getIntent().getBooleanExtra("from_fav", false);

        // Restore the scroll position if the routes are already loaded
        if (!routes.isEmpty()) {
            // A non-empty routes list means a load already happened, so only the saved scroll
            // position is reapplied.
            routesList.setSelectionFromTop(savedPosition, savedOffset);
        } else {
            // The prompt check runs before the load and depends on fromFavourites, which is read
            // just above.
            showLocationPrompt();
            loadRoutes();
        }
    }

    private void showLocationPrompt() {
        LocationManager mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Returns early unless every condition holds: opened from favourites, fine location
        // granted, a location manager available, and the GPS or network provider enabled.
        if (!this.fromFavourites || !PermissionChecker.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION) || mgr == null ||
                (!mgr.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                        !mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            return;
        }

        locationHint.setVisibility(View.VISIBLE);
        nearbyContainer.setVisibility(View.VISIBLE);
        // Swaps the general location area for the tappable nearby control.
        locationContainer.setVisibility(View.GONE);

        nearbyContainer.setOnClickListener(view -> onLocationClicked(view));
    }

    private void onLocationClicked(View view) {
        requestNearbyRoutes();
    }

    private void requestNearbyRoutes() {
        try {
            // Both fine and coarse permissions are needed; if either is missing, the tap does
            // nothing.
            if (PermissionChecker.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                    PermissionChecker.isGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Binding the listener to this activity ties it to the activity's lifecycle, so
                // callbacks are dropped once it stops.
                this.locationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        // No last known location yields a null result, in which case nothing is
                        // shown.
                        if (task != null && task.isSuccessful() && task.getResult() != null) {
                            Location currentLocation = (Location) task.getResult();
                            TramTrackerDatabase db = RouteLookup.getDatabase(getApplicationContext());
                            showNearbyRoutes(db.getRoutesNearby(currentLocation));
                        }
                    }
                });

            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    private void showNearbyRoutes(Set routeNumbers) {
        // A null or empty set shows a toast and leaves the full list untouched.
        if (routeNumbers == null || routeNumbers.size() <= 0) {
            Toast.makeText(this, "No Nearby Routes", Toast.LENGTH_LONG).show();
            return;
        }

        // Remove all routes from view that are not in the routeNumbers set
        Iterator<Route> it = this.routes.iterator();
        while (it.hasNext()) {
            Route r = it.next();
            // Matching uses contains with the value from getRouteNumber, so the set must hold
            // route numbers of that same type.
            if (!routeNumbers.contains(r.getRouteNumber())) {
                it.remove();
            }
        }

        // The adapter holds this same list, so a change notification is enough here.
        this.routesAdapter.notifyDataSetChanged();

        this.footerView.setVisibility(View.VISIBLE);
        // The footer text restores the full list through onShowRoutesClicked.
        footerText.setOnClickListener(view -> onShowRoutesClicked(view));

        this.nearbyContainer.setVisibility(View.GONE);
    }

    private void onShowRoutesClicked(View view) {
        this.footerView.setVisibility(View.GONE);
        // Reloads the full list from the database, since the filtered list was trimmed in place
        // and no longer holds the other routes.
        this.routes = this.routeStore.getRoutes();
        this.nearbyContainer.setVisibility(View.VISIBLE);
        this.routesAdapter = new RouteDirectionsAdapter(this, routes);
        this.routesList.setAdapter(routesAdapter);
        expandAllGroups();
    }
}
