/*
 * Fills a stop action dialog for one nearby stop: the footer shows its number and name, the first
 * line its routes and city direction, and the second line its distance. The main button dismisses
 * the dialog and opens map directions to the stop. The secondary button opens the stop's PID
 * screen in tab 0, passing the stop as "stop_info". Both buttons announce their action for
 * accessibility first.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.garlenix.tramtracker.objects.NearbyStop;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.PIDActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.text.DecimalFormat;

public class NearbyInfoPopup extends StopActionDialog {

	private Context context;
	private NearbyStop nearbyStop;
	private Stop stop;

	public NearbyInfoPopup(Context context, NearbyStop nearbyStop) {
		super(context);
		this.context = context;
		this.nearbyStop = nearbyStop;
		// Text and actions come from the wrapped Stop; the NearbyStop is read only for its
		// distance.
		this.stop = nearbyStop.getStop();
		initDialog();
	}

	private void initDialog() {
		bindStopDetails();
		setButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NearbyInfoPopup.this.dismiss();
				TramTrackerMainActivity.getInstance().announceForAccessibility(context.getString(resids.StringIds.announce_directions));

				// Coordinates are stored as millionths of a degree; for example, a latitude of
				// -37813600 becomes -37.8136.
				LatLng latLng = new LatLng(stop.getLatitudeE6() / 1e6, stop.getLongitudeE6() / 1e6);

				TramTrackerMainActivity.getInstance().openMapDirections(latLng);
			}
		});

		setSecondaryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NearbyInfoPopup.this.dismiss();
				TramTrackerMainActivity.getInstance().announceForAccessibility(context.getString(resids.StringIds.announce_pid));

				Intent myIntent = new Intent(context, PIDActivity.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				myIntent.putExtra("stop_info", stop);

				TramTrackerMainActivity.getInstance().showInTab(0, context.getResources().getString(resids.StringIds.tab_title_pid), myIntent);
			}
		});
		updateFavouriteButton(stop);
	}

	/**
	 * Below 1000 the distance is shown in metres, e.g. 850 followed by the metres unit; from 1000
	 * up it is shown in kilometres with one decimal place, e.g. 1234 becomes "1.2" and 12000
	 * becomes "12.0", followed by the kilometres unit.
	 */
	private String distanceText() {
		String result = "";
		if (nearbyStop.getIntDistance() < 1000) {
			result = String.valueOf(nearbyStop.getIntDistance()).concat(context.getResources().getString(resids.StringIds.metres_unit));
		} else {
			double kms = (double) (nearbyStop.getIntDistance()) / 1000.0;
			DecimalFormat df = new DecimalFormat("##.0");
			result = df.format(kms).concat(context.getResources().getString(resids.StringIds.kilometres_unit));
		}
		return result;
	}

	/**
	 * Routes {"1", "6"} give the routes label, "1", the separator, "6", the direction label and
	 * the city direction; an empty route array leaves only the labels and the direction.
	 */
	private String routesText() {
		String result = context.getResources().getString(resids.StringIds.routes_label);
		String[] mRoutesNumbers = stop.getRoutes();
		for (int i = 0; i < mRoutesNumbers.length; i++) {
			result = result.concat(mRoutesNumbers[i]);
			if (i < mRoutesNumbers.length - 1) {
				result = result.concat(context.getResources().getString(resids.StringIds.routes_separator));
			}
		}
		result = result.concat(context.getResources().getString(resids.StringIds.direction_label)).concat(stop.getCityDirection());
		return result;
	}

	private String titleText() {
		String result = "";
		// Stop 47, for example, gives "47: " followed by the stop name.
		result = result.concat(String.valueOf(stop.getStopNumber()));
		result = result.concat(": ").concat(stop.getStopName());
		return result;
	}

	private void bindStopDetails() {
		setFooterText(titleText());
		setFirstLine(routesText());
		setSecondLine(distanceText());
		setFreeZone(stop);
	}
}
