/*
 * Shows one ticket outlet: its name, its address, and three icons for whether it is open 24 hours,
 * issues cards and offers top-up. onResume reads the outlet from the intent extras and fills the
 * views before calling super. The map button opens directions to the outlet's location.
 */
package com.garlenix.tramtracker.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.objects.TicketOutlet;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;

public class OutletActivity extends AppCompatActivity implements OnClickListener {

	public TicketOutlet outlet;

	private void bindOutletDetails() {
		TextView outletName = (TextView) findViewById(R.id.outlet_name_label);
		TextView outletAddress = (TextView) findViewById(R.id.stop_facilities_label);
		ImageView is24Hours = (ImageView) findViewById(R.id.is_24_hours_icon);
		ImageView hasMykiID = (ImageView) findViewById(R.id.has_myki_card_icon);
		ImageView hasMykiTopUp = (ImageView) findViewById(R.id.has_myki_top_up_icon);

		outletName.setText(outlet.getName());
		outletAddress.setText(outlet.getAddress());

		// INVISIBLE rather than GONE keeps each icon's space, so the other icons do not shift when
		// one is hidden.
		if (outlet.isIs24Hours()) {
			is24Hours.setVisibility(View.VISIBLE);
		}
		else {
			is24Hours.setVisibility(View.INVISIBLE);
		}

		if (outlet.isHasMykiCard()) {
			hasMykiID.setVisibility(View.VISIBLE);
		}
		else {
			hasMykiID.setVisibility(View.INVISIBLE);
		}
		
		if (outlet.isHasMykiTopUp()) {
			hasMykiTopUp.setVisibility(View.VISIBLE);
		}
		else {
			hasMykiTopUp.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == (Button) findViewById(R.id.about_map_button)) {
			TramTrackerMainActivity.getInstance().announceForAccessibility(
					getString(R.string.about_map)
			);

			// Latitude and longitude are integer microdegrees, so dividing by 1e6 gives degrees
			// for LatLng; 144963000 becomes 144.963.
			LatLng coordinates = new LatLng(outlet.getLatitudeE6()/1e6, outlet.getLongitudeE6()/1e6);

			TramTrackerMainActivity.getInstance().openMapDirections(coordinates);
		}
	}

	@Override
	public void onBackPressed() {
		// Back navigation is handed to TramTrackerMainActivity's popScreen instead of the default
		// finish.
		TramTrackerMainActivity.getInstance().popScreen();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.outlet);

		Button mapButton = (Button) findViewById(R.id.about_map_button);

		mapButton.setOnClickListener(this);

		BannerHelper.showBanner(this,
				R.id.ad_mob_view,
				FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
	}

	@Override
	protected void onResume() {
		// Without extras, outlet keeps its current value, so bindOutletDetails needs an outlet
		// from this resume or an earlier one.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			outlet = extras.getParcelable("outlet_info");
		}

		bindOutletDetails();

		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}
}
