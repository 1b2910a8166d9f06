/*
 * Shows one tram stop's details: its title, its connecting trains, trams and buses, and its points
 * of interest. From there the user can open its departure times, add or edit it as a favourite,
 * find nearby stops or get map directions. onResume reads the stop from the launching intent's
 * extras and loads its points of interest, then binds the views and the favourite icon, so the
 * other methods rely on currentStop having been set there. Navigation goes through the
 * TramTrackerMainActivity singleton, which shows screens inside its tabs and pops a tab's screen
 * stack on back. A sliding drawer with a grid takes the place of the options menu.
 */
package com.garlenix.tramtracker.ui;

import app.favourites.FavouriteStore;
import app.favourites.RouteLookup;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.garlenix.tramtracker.objects.Favourite;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.util.StopMenuAdapter;
import com.garlenix.tramtracker.ui.util.WrappingSlidingDrawer;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.PointsOfInterestList;

import java.util.ArrayList;

public class StopActivity extends AppCompatActivity
        implements View.OnClickListener
{
    /**
     * The stop being shown, read from the "stop_info" extra in onResume; the handlers below all
     * read it after onResume has set it.
     */
    private Stop currentStop;
    /**
     * Read from the "reverse_stop_info" extra and passed on unchanged to the departures screen;
     * this class does nothing else with it.
     */
    private Stop reverseStop;
    /**
     * Points of interest for the stop; onResume replaces a null lookup result with an empty list,
     * so this is non-null once bound.
     */
    private ArrayList pointsOfInterest;
    private FavouriteStore favourites;
    private LinearLayout routeContainer;
    private WrappingSlidingDrawer drawer;
    /**
     * Value of the "from_fav" extra, false when absent; forwarded to the departures and
     * add-favourite screens.
     */
    private boolean fromFavourite;
    private ImageView favouriteIcon;

    /**
     * Fills the header views from currentStop. Connection fields with no text show the
     * no-connections string instead of a blank, and the routes section is hidden when the stop has
     * no points of interest.
     */
    private void bindStopDetails() {
        Button btnShowTimetable = (Button) findViewById(ViewIds.pid_button);
        TextView txtStopTitle = (TextView) findViewById(ViewIds.stop_title);
        TextView txtTrains = (TextView) findViewById(ViewIds.connecting_trains);
        TextView txtTrams = (TextView) findViewById(ViewIds.connecting_trams);
        TextView txtBuses = (TextView) findViewById(ViewIds.connecting_buses);
        String trains = orDefault(currentStop.getConnectingTrains());
        String trams = orDefault(currentStop.getConnectingTrams());
        String buses = orDefault(currentStop.getConnectingBuses());
        txtStopTitle.setText(stopTitle());
        txtTrains.setText(trains);
        txtTrams.setText(trams);
        txtBuses.setText(buses);
        if (pointsOfInterest.size() == 0) {
            RelativeLayout routeLayout = (RelativeLayout) findViewById(ViewIds.routes_layout);
            routeLayout.setVisibility(View.GONE);
        }
        // Stops with a tracker ID of 8000 or more get an INVISIBLE timetable button, which still
        // takes its layout space; the same threshold blocks adding them as favourites.
        if (currentStop.getTrackerID() >= 8000) {
            btnShowTimetable.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the favourite state once and bakes it into the click listener, so the listener is
     * stale after the state changes and this must run again after any save, as onResume and
     * onFavouriteDialogClick do. The selected state and the accessibility description follow the
     * same value.
     */
    private void updateFavouriteButton() {
        final boolean isFavourite = favourites.isFavourite(this.currentStop.getTrackerID());
        final Favourite favourite = favourites.getFavourite(this.currentStop.getTrackerID());
        favouriteIcon.setOnClickListener((View view) -> { StopActivity.this.onFavouriteToggled(isFavourite, favourite, view); });
        if (isFavourite) {
            this.favouriteIcon.setSelected(true);
            this.favouriteIcon.setContentDescription(this.getString(StringIds.favourite_selected_description));
        } else {
            this.favouriteIcon.setSelected(false);
            this.favouriteIcon.setContentDescription(this.getString(StringIds.favourite_unselected_description));
        }
    }

    /**
     * Dialogs are built on the embedding parent activity when there is one, otherwise on this
     * activity.
     */
    private Context dialogContext() {
        return getParent() != null ? getParent() : this;
    }

    /**
     * Maps null, empty or whitespace-only text such as "  " to the no-connections string; any
     * other value is returned as given, untrimmed.
     */
    private String orDefault(String value) {
        if (value == null || value.trim().equals("")) {
            return getResources().getString(StringIds.no_connections);
        }
        return value;
    }

    /**
     * Joins the stop number, the separator resource and the name, so stop 12 named "Park St"
     * becomes "12", then the separator, then "Park St".
     */
    private String stopTitle() {
        return "".concat(String.valueOf(currentStop.getStopNumber()))
                .concat(getResources().getString(StringIds.stop_name_separator)).concat(currentStop.getStopName());
    }

    /**
     * A stop that is not yet a favourite opens the add screen; an existing one opens the dialog
     * titled with the favourite's name.
     */
    private void onFavouriteToggled(boolean isFavourite, Favourite favourite, View view) {
        if (!isFavourite) {
            openAddFavourite();
        } else {
            showFavouriteDialog(favourite);
        }
    }

    private void onFavouriteDialogClick(Favourite favourite, DialogInterface dialog, int which) {
        // The negative button shares this listener and does nothing. The icon is refreshed only
        // when save reports true.
        if (which == DialogInterface.BUTTON_POSITIVE && favourites.save(null, favourite)) {
            updateFavouriteButton();
        }
    }

    /**
     * Closes the drawer, then refuses with a toast when the tracker ID is 8000 or more or the stop
     * is already saved, checked against a fresh FavouriteStore. Otherwise it prepares tab 1's
     * activity group and shows the add-favourite screen there, without the "from_fav" extra that
     * openAddFavourite sends.
     */
    public void addStopToFavourites() {
        closeOptionsMenu();
        if (currentStop.getTrackerID() >= 8000) {
            TramTrackerMainActivity parent = TramTrackerMainActivity.getInstance();
            String str = getResources().getString(StringIds.favourite_not_allowed);
            parent.showToast(str);
        } else {
            FavouriteStore store = new FavouriteStore(getApplicationContext());
            int trackerId = currentStop.getTrackerID();
            if (store.isFavourite(trackerId)) {
                TramTrackerMainActivity parent = TramTrackerMainActivity.getInstance();
                String str = getResources().getString(StringIds.favourite_exists);
                parent.showToast(str);
            } else {
                ActivityGroup tab = TramTrackerMainActivity.getInstance().prepareTabGroup(1);
                Intent intent = new Intent(tab, AddFavouriteActivity.class);
                // setFlags replaces any flags set earlier instead of adding to them.
                intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("stop_info", currentStop);
                TramTrackerMainActivity parent = TramTrackerMainActivity.getInstance();
                int pos = 1;
                String str = getResources().getString(StringIds.add_favourite_title);
                parent.showInTab(pos, str, intent);
            }
        }
    }

    /**
     * Used when the favourite icon is tapped on a stop that is not saved. It opens the same screen
     * in tab 1 as addStopToFavourites and also passes fromFavourite, but does not repeat the
     * tracker ID or existing-favourite checks.
     */
    private void openAddFavourite() {
        ActivityGroup tab = TramTrackerMainActivity.getInstance().prepareTabGroup(1);
        Intent intent = new Intent(tab, AddFavouriteActivity.class);
        intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("stop_info", currentStop);
        intent.putExtra("from_fav", fromFavourite);
        TramTrackerMainActivity parent = TramTrackerMainActivity.getInstance();
        int pos = 1;
        String str = getResources().getString(StringIds.add_favourite_title);
        parent.showInTab(pos, str, intent);
    }

    /**
     * The drawer stands in for the options menu, so closing the menu closes the drawer; the public
     * menu actions here call this first.
     */
    @Override
    public void closeOptionsMenu() {
        drawer.close();
    }

    /**
     * Both buttons share one listener, and onFavouriteDialogClick tells them apart by its which
     * argument.
     */
    public void showFavouriteDialog(Favourite favourite) {
        DialogInterface.OnClickListener listener = (dialog, which) ->
                StopActivity.this.onFavouriteDialogClick(favourite, dialog, which);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext())
                .setMessage(getResources().getString(StringIds.favourite_dialog_message))
                .setPositiveButton(getResources().getString(StringIds.favourite_dialog_positive), listener)
                .setNegativeButton(getResources().getString(StringIds.favourite_dialog_negative), listener);
        builder.setTitle(favourite.getName()).show();
    }

    /**
     * Opens the nearby-stops screen centred on this stop, in whichever tab is current rather than
     * a fixed one.
     */
    public void showNearbyStops() {
        closeOptionsMenu();
        Intent intent = new Intent(this, NearbyActivity.class);
        TramTrackerMainActivity instance;
        intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("map_centre", currentStop);
        instance = TramTrackerMainActivity.getInstance();
        String str = getResources().getString(StringIds.nearby_title);
        instance.showInTab(TramTrackerMainActivity.getInstance().getCurrentTab(), str, intent);
    }

    /**
     * Coordinates are stored as integer millionths of a degree, so dividing by 1000000.0 gives
     * degrees: 37500000 becomes 37.5.
     */
    public void showStopOnMap() {
        closeOptionsMenu();
        LatLng latLng = new LatLng(currentStop.getLatitudeE6() / 1000000.0, currentStop.getLongitudeE6() / 1000000.0);
        TramTrackerMainActivity.getInstance().openMapDirections(latLng);
    }

    /**
     * Back pops the main activity's screen stack instead of finishing this activity.
     */
    @Override
    public void onBackPressed() {
        TramTrackerMainActivity.getInstance().popScreen();
    }

    /**
     * The timetable button is the only view registered with this listener. After an accessibility
     * announcement, the departures screen opens in the current tab with the stop, reverseStop and
     * the favourite flag.
     */
    @Override
    public void onClick(View view) {
        Button btnShowTimetable = (Button) findViewById(ViewIds.pid_button);
        if (view == btnShowTimetable) {
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.pid_announcement));
            Intent intent = new Intent(this, PIDActivity.class);
            intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("stop_info", currentStop);
            intent.putExtra("reverse_stop_info", reverseStop);
            intent.putExtra("from_fav", fromFavourite);
            TramTrackerMainActivity currentInstance = TramTrackerMainActivity.getInstance();
            int pos = TramTrackerMainActivity.getInstance().getCurrentTab();
            String str = getResources().getString(StringIds.pid_title);
            currentInstance.showInTab(pos, str, intent);
        }
    }

    /**
     * Wires up the views once; stop data is read only in onResume, so the views get their content
     * there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_stop);
        Button btnShowTimetable = (Button) findViewById(ViewIds.pid_button);
        this.favouriteIcon = (ImageView) findViewById(ViewIds.favourite_icon);
        this.favourites = new FavouriteStore(this.getApplicationContext());
        btnShowTimetable.setOnClickListener(this);
        routeContainer = (LinearLayout) findViewById(ViewIds.content_list);
        TextView headerView = (TextView) findViewById(ViewIds.link_text);
        headerView.setMovementMethod(LinkMovementMethod.getInstance());
        drawer = (WrappingSlidingDrawer) findViewById(ViewIds.menu_drawer);
        GridView menuGrid = (GridView) findViewById(ViewIds.menu_grid);
        menuGrid.setAdapter(new StopMenuAdapter(this));
        // The banner helper is given the ads-enabled preference, read with the main activity
        // instance.
        BannerHelper.showBanner(this, ViewIds.banner_container, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
    }

    /**
     * Adds no items but returns true, which Android requires for the menu to be displayed; the
     * actions themselves come from the drawer grid.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // KEYCODE_MENU toggles the drawer. KEYCODE_BACK pops the tab's screen stack instead of
        // finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            openOptionsMenu();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Applies the same rules as addStopToFavourites, showNearbyStops and showStopOnMap for the
     * matching item IDs, but without closing the drawer; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.menu_add_favourite) {
            if (currentStop.getTrackerID() >= 8000) {
                TramTrackerMainActivity.getInstance().showToast(getResources().getString(StringIds.favourite_not_allowed));
                return true;
            } else {
                FavouriteStore store = new FavouriteStore(getApplicationContext());
                int trackerId = currentStop.getTrackerID();
                if (store.isFavourite(trackerId)) {
                    TramTrackerMainActivity.getInstance().showToast(getResources().getString(StringIds.favourite_exists));
                    return true;
                } else {
                    ActivityGroup tab = TramTrackerMainActivity.getInstance().prepareTabGroup(1);
                    Intent intent = new Intent(tab, AddFavouriteActivity.class);
                    intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("stop_info", currentStop);
                    TramTrackerMainActivity.getInstance().showInTab(1, getResources().getString(StringIds.add_favourite_title), intent);
                    return true;
                }
            }
        }
        if (item.getItemId() == ViewIds.menu_nearby) {
            Intent intent = new Intent(this, NearbyActivity.class);
            intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("map_centre", currentStop);
            TramTrackerMainActivity instance = TramTrackerMainActivity.getInstance();
            instance.showInTab(TramTrackerMainActivity.getInstance().getCurrentTab(), getResources().getString(StringIds.nearby_title), intent);
            return true;
        }
        if (item.getItemId() == ViewIds.menu_directions) {
            LatLng latLng = new LatLng(currentStop.getLatitudeE6() / 1000000.0, currentStop.getLongitudeE6() / 1000000.0);
            TramTrackerMainActivity.getInstance().openMapDirections(latLng);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggling means a second menu press closes the drawer again.
     */
    @Override
    public void openOptionsMenu() {
        drawer.toggle();
    }

    /**
     * Runs on every return to the screen, so the stop, its points of interest and the favourite
     * state are reloaded each time; when there are no extras, the previous stops are kept.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            currentStop = (Stop) bundle.getParcelable("stop_info");
            reverseStop = (Stop) bundle.getParcelable("reverse_stop_info");
        }
        fromFavourite = getIntent().getBooleanExtra("from_fav", false);
        // Points of interest have to be loaded before bindStopDetails, because it reads their
        // count. A null result becomes an empty list, so that check hides the routes section
        // instead of failing.
        pointsOfInterest = RouteLookup.findPointsOfInterest(currentStop.getTrackerID(), this);
        if (pointsOfInterest == null) {
            pointsOfInterest = new ArrayList();
        }
        // Built with routeContainer and the list so the points of interest appear in the
        // container; no reference to it is kept.
        new PointsOfInterestList(routeContainer, this, pointsOfInterest);
        bindStopDetails();
        // Run last so the icon reflects favourites saved on another screen before the user
        // returned.
        updateFavouriteButton();
    }
}
