/*
 * Shows one tram stop: its name, the connecting trains, trams and buses, and a list of nearby
 * points of interest, with a map button and a sliding drawer menu. onResume reads the stop from
 * the intent and looks up its points of interest by tracker id. It passes them with the container
 * to PointsOfInterestList, then fills the labels and hides the banner area when there are none.
 * Adding a favourite, opening the nearby screen and opening directions are reached from the
 * options menu and also from public methods that close the drawer first. Navigation goes through
 * TramTrackerMainActivity's tab and screen methods.
 */
package com.garlenix.tramtracker.ui;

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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.OnBoardMenuAdapter;
import com.garlenix.tramtracker.ui.util.PointsOfInterestList;
import com.garlenix.tramtracker.ui.util.WrappingSlidingDrawer;

import java.util.ArrayList;

public class OnBoardStopActivity extends AppCompatActivity implements OnClickListener {

	public Stop stop;
	private ArrayList pointsOfInterest;
	public ArrayList predictedTrains;

	private LinearLayout container;
	private WrappingSlidingDrawer drawer;

	/**
	 * Null, empty or whitespace-only text becomes the not_available string, so no label is left
	 * blank.
	 */
	private String textOrDefault(String value) {
		if (value == null || value.trim().equals("")) {
			return getResources().getString(R.string.not_available);
		}
		return value;
	}

	private void bindStopDetails() {
		TextView stopName = (TextView) findViewById(R.id.stop_name_label);
		TextView connectingTrains = (TextView) findViewById(R.id.connecting_trains_label);
		TextView connectingTrams = (TextView) findViewById(R.id.connecting_trams_label);
		TextView connectingBuses = (TextView) findViewById(R.id.connecting_buses_label);
		String trainsText = textOrDefault(stop.getConnectingTrains());
		String tramsText = textOrDefault(stop.getConnectingTrams());
		String busesText = textOrDefault(stop.getConnectingBuses());

		stopName.setText(stop.getStopName());
		connectingTrains.setText(trainsText);
		connectingTrams.setText(tramsText);
		connectingBuses.setText(busesText);

		// With no points of interest, the whole banner layout is hidden rather than showing an
		// empty section.
		if (pointsOfInterest.size() == 0) {
			RelativeLayout atwBannerLayout = (RelativeLayout) findViewById(R.id.atw_banner_layout);
			atwBannerLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the map button registers this listener, and the reference comparison keeps any
		// other view from opening directions.
		if (v == (Button) findViewById(R.id.about_map_button)) {
			TramTrackerMainActivity.getInstance().announceForAccessibility(
					getString(R.string.about_map)
			);

			// Coordinates are stored as integer microdegrees, so dividing by 1e6 gives degrees;
			// for example, 144963000 becomes 144.963.
			LatLng coordinates = new LatLng(stop.getLatitudeE6()/1e6, stop.getLongitudeE6()/1e6);

			TramTrackerMainActivity.getInstance().openMapDirections(coordinates);
		}
	}

	@Override
	public void onBackPressed() {
		TramTrackerMainActivity.getInstance().popScreen();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.on_board_stop);

		Button mapButton = (Button) findViewById(R.id.about_map_button);

		mapButton.setOnClickListener(this);

		container = (LinearLayout) findViewById(R.id.container);
		TextView footer = (TextView) findViewById(R.id.footer);
		footer.setMovementMethod(LinkMovementMethod.getInstance());

		drawer = (WrappingSlidingDrawer) findViewById(R.id.drawer);

		GridView menu = ((GridView) findViewById(R.id.gridview));
        menu.setAdapter(new OnBoardMenuAdapter(this));

		BannerHelper.showBanner(this,
				R.id.adMobView,
				FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
	}

	@Override
	protected void onResume() {
		super.onResume();

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// Without extras, stop keeps whatever value it already had and is used as is below.
			stop = extras.getParcelable("stop_info");
			predictedTrains = extras.getParcelableArrayList("predicted_info");
		}

		//find points of interest for the stop
		pointsOfInterest = RouteLookup.findPointsOfInterest(stop.getTrackerID(), this);

		// A null result from findPointsOfInterest becomes an empty list, so the size check in
		// bindStopDetails can run.
		if (pointsOfInterest == null) {
			pointsOfInterest = new ArrayList();
		}

		// The list object is not kept; its constructor receives the container and the data.
		PointsOfInterestList poiList = new PointsOfInterestList(container, this, pointsOfInterest);

		bindStopDetails();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_add) {
			// Tracker ids of 8000 and above are refused with the inbound toast rather than saved
			// as favourites.
			if (stop.getTrackerID() >= 8000) {
				TramTrackerMainActivity.getInstance().showToast(
						getResources().getString(R.string.inbound_add_toast));
				return true;
			}
			FavouriteStore db = new FavouriteStore(
					getApplicationContext());
			if (db.isFavourite(stop.getTrackerID())) {
				TramTrackerMainActivity.getInstance().showToast(
						(getResources()
								.getString(R.string.fav_stop_already_exists)));
			} else {
				// Tab index 1 is prepared as a tab group and the add screen is shown there. The
				// stop extra and CLEAR_TOP carry the stop to AddFavouriteActivity.
				int favPos = 1;

				final ActivityGroup parent = TramTrackerMainActivity.getInstance()
						.prepareTabGroup(favPos);

				Intent intent = new Intent(parent, AddFavouriteActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("stop_info", stop);

				TramTrackerMainActivity.getInstance().showInTab(favPos,
						getResources().getString(R.string.add_fav_title), intent);
			}
			return true;

		} else if (item.getItemId() == R.id.menu_nearby) {

			// The nearby screen opens in whichever tab is current, centred on this stop through
			// the map_centre extra.
			Intent i = new Intent(this, NearbyActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("map_centre", stop);

			TramTrackerMainActivity
					.getInstance()
					.showInTab(
							TramTrackerMainActivity.getInstance()
									.getCurrentTab(),
							getResources().getString(R.string.nearby_title), i);

			return true;
		} else if (item.getItemId() == R.id.menu_map) {

			LatLng coordinates = new LatLng(stop.getLatitudeE6()/1e6, stop.getLongitudeE6()/1e6);

			TramTrackerMainActivity.getInstance().openMapDirections(coordinates);

			return true;

		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {

			// The hardware menu key toggles the drawer, and back goes through onBackPressed so it
			// reaches popScreen. Other keys are passed to the superclass's key-down handling.
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				openOptionsMenu();
				return true;
			} else if(keyCode == KeyEvent.KEYCODE_BACK) {
				onBackPressed();
				return true;
			} else {
				return super.onKeyDown(keyCode, msg);
			}
	}


		/**
		 * Does the same as the menu_map option, but closes the drawer first.
		 */
		public void showStopOnMap() {
			closeOptionsMenu();

			LatLng coordinates = new LatLng(stop.getLatitudeE6()/1e6, stop.getLongitudeE6()/1e6);

			TramTrackerMainActivity.getInstance().openMapDirections(coordinates);
		}

	/**
	 * Applies the same checks and navigation as the menu_add option, after closing the drawer.
	 */
	public void addFavourite()
	{
		closeOptionsMenu();
		if(stop.getTrackerID() >= 8000)
		{
			TramTrackerMainActivity.getInstance().showToast(getResources().getString(R.string.inbound_add_toast));
		}
		else
		{
			FavouriteStore db = new FavouriteStore(
					getApplicationContext());
			if (db.isFavourite(stop.getTrackerID()))
			{
				TramTrackerMainActivity.getInstance().showToast(
						(getResources().getString(R.string.fav_stop_already_exists)));
			}
			else
			{
				int favPos = 1;

				final ActivityGroup parent = TramTrackerMainActivity.getInstance()
						.prepareTabGroup(favPos);

				Intent intent = new Intent(parent, AddFavouriteActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("stop_info",stop);

				TramTrackerMainActivity.getInstance().showInTab(favPos,getResources().getString(R.string.add_fav_title), intent);
			}
		}
	}

	/**
	 * Opens the same nearby screen as the menu_nearby option, after closing the drawer.
	 */
	public void showNearby()
	{
		closeOptionsMenu();
		Intent i = new Intent(this, NearbyActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("map_centre", stop);

		TramTrackerMainActivity.getInstance().showInTab(TramTrackerMainActivity.getInstance().getCurrentTab(),
				getResources().getString(R.string.nearby_title), i);
	}

	/**
	 * These overrides make the sliding drawer stand in for the system options menu, so
	 * openOptionsMenu and closeOptionsMenu act on the drawer.
	 */
	public void openOptionsMenu()
	{
		drawer.toggle();
	}

	public void closeOptionsMenu()
	{
		drawer.close();
	}
}
