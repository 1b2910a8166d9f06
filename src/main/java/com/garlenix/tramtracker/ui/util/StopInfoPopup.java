/*
 * Fills a stop action dialog for one stop, with its number and name in the footer and its routes
 * and city direction on the first line. The main button dismisses the dialog and opens map
 * directions to the stop. The secondary button opens the stop's details screen in the current tab,
 * passing the stop as "stop_info". Each button announces its action for accessibility before
 * acting.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.StopActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

public class StopInfoPopup extends StopActionDialog {

	private Context context;
	private Stop stop;

	public StopInfoPopup(Context context, Stop stop, int mode) {
		// mode is passed straight to the base dialog.
		super(context, mode);

		this.context = context;
		this.stop = stop;
		initDialog();
	}

	private void initDialog() {
		bindStopDetails();
		setButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StopInfoPopup.this.dismiss();
				TramTrackerMainActivity.getInstance().announceForAccessibility(context.getString(resids.StringIds.announce_directions));
				// Latitude and longitude are stored as millionths of a degree, so dividing by 1e6
				// gives degrees.
				LatLng latLng = new LatLng(stop.getLatitudeE6() / 1e6, stop.getLongitudeE6() / 1e6);
				TramTrackerMainActivity.getInstance().openMapDirections(latLng);
			}
		});
		setSecondaryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StopInfoPopup.this.dismiss();
				TramTrackerMainActivity.getInstance().announceForAccessibility(context.getString(resids.StringIds.announce_stop_details));
				Intent myIntent = new Intent(context, StopActivity.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				myIntent.putExtra("stop_info", stop);
				// Opens in whichever tab is current, whereas the nearby and timetable popups use
				// fixed tab indexes.
				TramTrackerMainActivity.getInstance().showInTab(TramTrackerMainActivity.getInstance().getCurrentTab(), context.getResources().getString(resids.StringIds.tab_title_stop), myIntent);
			}
		});

		updateFavouriteButton(stop);

	}

	/**
	 * Route numbers are joined with the separator string and followed by the direction label and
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

	/**
	 * Stop 47, for example, gives "47: " followed by the stop name.
	 */
	private String titleText() {
		String result = "";
		result = result.concat(String.valueOf(stop.getStopNumber()));
		result = result.concat(": ").concat(stop.getStopName());
		return result;
	}

	private void bindStopDetails() {
		setFooterText(titleText());
		setFirstLine(routesText());
		setFreeZone(stop);
	}

}
