/*
 * Shows the details of one stop: its title, connecting trains, trams and buses, a
 * points-of-interest list, and a sliding-drawer menu for directions, nearby stops and favourites.
 * The stop and route arrive as parcelable extras that onResume reads, not onCreate, so everything
 * that depends on the stop is filled in there; onCreate only wires the views. The menu key and
 * openOptionsMenu toggle the drawer instead of showing a system menu. The timetable, favourites
 * and nearby screens are opened through TramTrackerMainActivity's tabs.
 */
package com.garlenix.tramtracker.ui;

import resources.StringIds;
import resources.ViewIds;
import resources.LayoutIds;

import app.favourites.FavouriteStore;
import app.favourites.RouteLookup;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.util.TimetableStopMenuAdapter;
import com.garlenix.tramtracker.ui.util.WrappingSlidingDrawer;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.PointsOfInterestList;

import java.util.ArrayList;

public class TimetableStopActivity
extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Set from the "stop_info" extra in onResume; every method that reads it relies on onResume
	 * having run first.
	 */
	private Stop stop;
	private Route route;
	private ArrayList pointsOfInterest;
	private LinearLayout listContainer;
	private WrappingSlidingDrawer drawer;

	/**
	 * Falls back to a resource string when text is null, empty or only whitespace, so no
	 * connection line is left blank.
	 */
	private String textOrDefault(String text) {
		if (text == null || text.trim().equals("")) {
			return this.getResources().getString(StringIds.default_connection_text);
		}
		return text;
	}

	/**
	 * Joins the number, a separator string resource and the name; for example, stop 12 named Park
	 * St gives "12", then the separator, then "Park St".
	 */
	private String buildStopTitle() {
		return "".concat(String.valueOf(this.stop.getStopNumber())).concat(this.getResources().getString(StringIds.stop_number_separator)).concat(this.stop.getStopName());
	}

	/**
	 * Needs stop set and pointsOfInterest non-null; onResume ensures both before calling this.
	 */
	private void populateDetails() {
		Button timetableButton = (Button)this.findViewById(ViewIds.timetable_button);
		TextView stopTitle = (TextView)this.findViewById(ViewIds.stop_title);
		TextView connectingTrainsRoutes = (TextView)this.findViewById(ViewIds.connecting_trains);
		TextView connectingTramsRoutes = (TextView)this.findViewById(ViewIds.connecting_trams);
		TextView connectingBusesRoutes = (TextView)this.findViewById(ViewIds.connecting_buses);
		String trains = this.textOrDefault(this.stop.getConnectingTrains());
		String trams = this.textOrDefault(this.stop.getConnectingTrams());
		String buses = this.textOrDefault(this.stop.getConnectingBuses());
		stopTitle.setText(this.buildStopTitle());
		connectingTrainsRoutes.setText(trains);
		connectingTramsRoutes.setText(trams);
		connectingBusesRoutes.setText(buses);
		// With no points of interest, the whole arrivals layout is removed.
		if (this.pointsOfInterest.size() == 0) {
			((RelativeLayout)this.findViewById(ViewIds.arrivals_layout)).setVisibility(View.GONE);
		}
		// Stops with a tracker ID of 8000 or more lose the timetable button; INVISIBLE keeps its
		// layout space, unlike GONE.
		if (this.stop.getTrackerID() >= 8000) {
			timetableButton.setVisibility(View.INVISIBLE);
		}
	}

	public void showStopOnMap() {
		this.closeOptionsMenu();
		// Coordinates are held as degrees times a million, so dividing by 1E06 gives degrees:
		// -37813600 becomes -37.8136.
		LatLng latLng = new LatLng(this.stop.getLatitudeE6() / 1E06, this.stop.getLongitudeE6() / 1E06);
		TramTrackerMainActivity.getInstance().openMapDirections(latLng);
	}

	/**
	 * Tracker IDs of 8000 or more are refused, as in populateDetails. A stop that FavouriteStore
	 * already holds gets a toast instead of a duplicate entry.
	 */
	public void addToFavourites() {
		this.closeOptionsMenu();
		if (this.stop.getTrackerID() >= 8000) {
			TramTrackerMainActivity.getInstance().showToast(this.getResources().getString(StringIds.favourite_not_allowed));
			return;
		}
		if (new FavouriteStore(this.getApplicationContext()).isFavourite(this.stop.getTrackerID())) {
			TramTrackerMainActivity.getInstance().showToast(this.getResources().getString(StringIds.already_favourite));
		} else {
			// The ActivityGroup returned for tab 1 serves as the intent's context, and showInTab
			// then shows the screen in that same tab.
			ActivityGroup parent = TramTrackerMainActivity.getInstance().prepareTabGroup(1);
			Intent intent = new Intent(parent, AddFavouriteActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("stop_info", this.stop);
			TramTrackerMainActivity.getInstance().showInTab(1, this.getResources().getString(StringIds.add_favourite_title), intent);
		}
	}

	/**
	 * Opens the nearby screen in whichever tab is current, with this stop passed as "map_centre".
	 */
	public void showNearby() {
		this.closeOptionsMenu();
		Intent intent = new Intent(this, NearbyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("map_centre", this.stop);
		TramTrackerMainActivity.getInstance().showInTab(TramTrackerMainActivity.getInstance().getCurrentTab(), this.getResources().getString(StringIds.nearby_title), intent);
	}

	@Override
	public void closeOptionsMenu() {
		this.drawer.close();
	}

	@Override
	public void onBackPressed() {
		TramTrackerMainActivity.getInstance().popScreen();
	}

	@Override
	public void onClick(View v) {
		if (v == (Button)this.findViewById(ViewIds.timetable_button)) {
			TramTrackerMainActivity.getInstance().announceForAccessibility(this.getString(StringIds.timetable_announcement));
			Intent intent = new Intent(this, TimetableActivity.class);
			// Stop and route are passed for the timetable to use.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("stop_info", this.stop);
			// Bundle.getParcelable returns null for a missing key, so route is null here when the
			// incoming intent had no "route_info".
			intent.putExtra("route_info", this.route);
			TramTrackerMainActivity.getInstance().showInTab(4, this.getResources().getString(StringIds.timetable_title), intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(LayoutIds.timetable_stop);
		((Button)this.findViewById(ViewIds.timetable_button)).setOnClickListener(this);
		this.listContainer = (LinearLayout)this.findViewById(ViewIds.list_container);
		((TextView)this.findViewById(ViewIds.link_text)).setMovementMethod(LinkMovementMethod.getInstance());
		this.drawer = (WrappingSlidingDrawer)this.findViewById(ViewIds.sliding_drawer);
		GridView grid = (GridView)this.findViewById(ViewIds.menu_grid);
		TimetableStopMenuAdapter timetableStopMenuAdapter = new TimetableStopMenuAdapter(this);
		grid.setAdapter(timetableStopMenuAdapter);
		BannerHelper.showBanner(this, ViewIds.stop_banner, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Menu key toggles the sliding drawer, back key pops the screen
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
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ViewIds.menu_add_favourite) {
			if (this.stop.getTrackerID() >= 8000) {
				TramTrackerMainActivity.getInstance().showToast(this.getResources().getString(StringIds.favourite_not_allowed));
				return true;
			}
			if (new FavouriteStore(this.getApplicationContext()).isFavourite(this.stop.getTrackerID())) {
				TramTrackerMainActivity.getInstance().showToast(this.getResources().getString(StringIds.already_favourite));
			} else {
				ActivityGroup parent = TramTrackerMainActivity.getInstance().prepareTabGroup(1);
				Intent intent = new Intent(parent, AddFavouriteActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("stop_info", this.stop);
				TramTrackerMainActivity.getInstance().showInTab(1, this.getResources().getString(StringIds.add_favourite_title), intent);
			}
			return true;
		}
		if (item.getItemId() == ViewIds.menu_nearby) {
			Intent intent = new Intent(this, NearbyActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("map_centre", this.stop);
			TramTrackerMainActivity.getInstance().showInTab(TramTrackerMainActivity.getInstance().getCurrentTab(), this.getResources().getString(StringIds.nearby_title), intent);
			return true;
		}
		if (item.getItemId() == ViewIds.menu_directions) {
			LatLng latLng = new LatLng(this.stop.getLatitudeE6() / 1E06, this.stop.getLongitudeE6() / 1E06);
			TramTrackerMainActivity.getInstance().openMapDirections(latLng);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Extras are read on every resume; if they are absent, stop keeps its earlier value, which
		// must already be set before the tracker ID is read below.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			this.stop = (Stop)extras.getParcelable("stop_info");
			this.route = (Route)extras.getParcelable("route_info");
		}
		this.pointsOfInterest = RouteLookup.findPointsOfInterest(this.stop.getTrackerID(), this);
		// findPointsOfInterest may return null; an empty list keeps the size check in populateDetails safe.
		if (this.pointsOfInterest == null) {
			this.pointsOfInterest = new ArrayList();
		}
		// Constructed only for its effect on listContainer; the instance is not kept, and a new
		// one is made on every resume.
		new PointsOfInterestList(this.listContainer, this, this.pointsOfInterest);
		// Must run after pointsOfInterest is set, since it hides their section by its size.
		this.populateDetails();
	}

	@Override
	public void openOptionsMenu() {
		this.drawer.toggle();
	}
}
