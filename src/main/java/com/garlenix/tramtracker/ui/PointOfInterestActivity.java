/*
 * Shows one point of interest: its name, description and connecting trains, trams and buses, with
 * a map button for directions. onResume takes the poi from the intent extras and binds it before
 * calling super. The ad banner is set up once in onCreate.
 */
package com.garlenix.tramtracker.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.objects.PointOfInterest;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;

public class PointOfInterestActivity extends AppCompatActivity implements OnClickListener {

	public PointOfInterest poi;
	
	private void bindPoiDetails() {
		TextView poiName = (TextView) findViewById(R.id.poi_name_label);
		TextView poiDescription = (TextView) findViewById(R.id.poi_description_label);
		TextView trains = (TextView) findViewById(R.id.connecting_trains_label);
		TextView trams = (TextView) findViewById(R.id.connecting_trams_label);
		TextView bus = (TextView) findViewById(R.id.connecting_buses_label);
		
		// Only null falls back to not_available; an empty string is shown as is, unlike the
		// whitespace check used on the stop screen.
		String trainsText = (poi.getConnectingTrains() != null) ? poi.getConnectingTrains() : getResources().getString(R.string.not_available);
		String tramsText = (poi.getConnectingTrams() != null) ? poi.getConnectingTrams() : getResources().getString(R.string.not_available);
		String busText = (poi.getConnectingBuses() != null) ? poi.getConnectingBuses() : getResources().getString(R.string.not_available);

		poiName.setText(poi.getName());
		poiDescription.setText(poi.getDescription());
		trains.setText(trainsText);
		trams.setText(tramsText);
		bus.setText(busText);
	}

	@Override
	public void onClick(View v) {
		// Reference comparison with the map button, the only view registered with this listener.
		if (v == (Button) findViewById(R.id.about_map_button)) {
			TramTrackerMainActivity.getInstance().announceForAccessibility(
					getString(R.string.about_map)
			);

			// These coordinates are already in degrees, so no division by 1e6 is applied here,
			// unlike for stops and outlets.
			LatLng coordinates = new LatLng(poi.getLatitude(), poi.getLongitude());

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

		setContentView(R.layout.poi);

		Button mapButton = (Button) findViewById(R.id.about_map_button);

		mapButton.setOnClickListener(this);

		BannerHelper.showBanner(this,
				R.id.ad_mob_view,
				FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
	}

	@Override
	protected void onResume() {
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// Without extras, poi keeps its current value, and bindPoiDetails reads it as is.
			poi = extras.getParcelable("poi_info");
		}

		bindPoiDetails();

		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}
}
