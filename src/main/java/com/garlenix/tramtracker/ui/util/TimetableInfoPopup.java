/*
 * Fills a stop action dialog for one stop on a timetable route: its number and name in the footer,
 * its routes and city direction on the first line, and its suburb on the second. The primary
 * action dismisses the dialog and opens map directions to the stop. The secondary action opens the
 * timetable screen for the stop and route in tab 4, passing them as "stop_info" and "route_info".
 * Both actions announce themselves for accessibility first.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.TimetableStopActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

public class TimetableInfoPopup extends StopActionDialog {

	private Context context;
	private Stop stop;
	/**
	 * Passed on to the timetable screen only; it does not change the text shown.
	 */
	private Route route;


	public TimetableInfoPopup(Context context, Route route, Stop stop, int mode) {
		super(context, mode);

		this.context = context;
		this.stop = stop;
		this.route = route;

		initDialog();
	}

	private void initDialog() {
		bindStopDetails();
		setPrimaryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimetableInfoPopup.this.dismiss();
				TramTrackerMainActivity.getInstance().announceForAccessibility(context.getString(resids.StringIds.announce_directions));
				// Coordinates are stored as millionths of a degree, so dividing by 1e6 gives
				// degrees.
				LatLng latLng = new LatLng(stop.getLatitudeE6() / 1e6, stop.getLongitudeE6() / 1e6);
				TramTrackerMainActivity.getInstance().openMapDirections(latLng);
			}
		});
		setSecondaryAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimetableInfoPopup.this.dismiss();
				TramTrackerMainActivity.getInstance().announceForAccessibility(context.getString(resids.StringIds.announce_stop_details));
				Intent myIntent = new Intent(context, TimetableStopActivity.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				myIntent.putExtra("stop_info", stop);
				myIntent.putExtra("route_info", route);
				TramTrackerMainActivity.getInstance().showInTab(4, context.getResources().getString(resids.StringIds.tab_title_timetable), myIntent);
			}
		});
		updateFavouriteButton(stop);
	}

	private String routesText() {
		// Any failure while building the text, including a missing resource or an empty route
		// array, is logged and yields an empty first line, so the dialog is still built.
		try {
			String result = context.getResources().getString(resids.StringIds.routes_label);
			String[] mRoutesNumbers;
			// Stops without route numbers get them from the route lookup
			if (stop.getRoutes()[0] != null) {
				mRoutesNumbers = stop.getRoutes();
			} else {
				mRoutesNumbers = app.favourites.RouteLookup.getDatabase(context).getMainRouteNumbers(stop);
			}
			for (int i = 0; i < mRoutesNumbers.length; i++) {
				result = result.concat(mRoutesNumbers[i]);
				if (i < mRoutesNumbers.length - 1) {
					result = result.concat(context.getResources().getString(resids.StringIds.routes_separator));
				}
			}
			result = result.concat(context.getResources().getString(resids.StringIds.direction_label)).concat(stop.getCityDirection());
			return result;
		} catch (Resources.NotFoundException ex) {
			Log.e("Exception: ", ex.getMessage());
			return "";
		} catch (Exception ex) {
			Log.e("Exception: ", ex.getMessage());
			return "";
		}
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

	/**
	 * The suburb label followed by the stop's suburb; unlike routesText, this has no exception
	 * handling.
	 */
	private String suburbText() {
		String result = "";
		result = result.concat(context.getResources().getString(resids.StringIds.suburb_label));
		result = result.concat(stop.getSuburb());
		return result;
	}

	private void bindStopDetails() {
		setFooterText(titleText());
		setFirstLine(routesText());
		setSecondLine(suburbText());
		setFreeZone(stop);
	}

}
