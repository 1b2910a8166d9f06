/*
 * Builds a stop action dialog for one predicted arrival. The footer shows the stop number and
 * name, the first line shows the routes and city direction, and the second line shows the
 * formatted arrival time or a departed or no-time message. Both constructors store the arrival,
 * its stop and the prediction list, then call setupButtons, which binds the text before wiring the
 * buttons. The primary button dismisses the dialog and opens map directions to the stop. The
 * secondary button dismisses it and opens the on-board screen in tab 3, passing the stop and all
 * predictions.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.garlenix.tramtracker.objects.PredictedArrivalTime;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.OnBoardStopActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import app.favourites.RouteLookup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Stop action dialog for a predicted arrival, offering map directions and
 * the on-board view.
 */
public class ArrivalActionDialog extends StopActionDialog {

    /**
     * Used for string resources, the device's 24-hour setting, the route lookup and the on-board
     * intent.
     */
    private Context context;
    private Stop stop;
    private PredictedArrivalTime arrival;
    /**
     * Passed unchanged to the on-board screen as the "predicted_info" extra.
     */
    private ArrayList predictions;
    /**
     * When true, the second line shows the departed text whatever the arrival time is.
     */
    private boolean showDeparted;

    public ArrivalActionDialog(Context context, PredictedArrivalTime arrival, ArrayList predictions, int theme) {
        super(context, 0);

        this.context = context;
        this.arrival = arrival;
        this.stop = arrival.getStop();
        this.predictions = predictions;
        this.showDeparted = false;

        setupButtons();
    }

    public ArrivalActionDialog(Context context, PredictedArrivalTime arrival, ArrayList predictions, int theme, boolean showDeparted) {
        super(context, 0);

        this.context = context;
        this.arrival = arrival;
        this.stop = arrival.getStop();
        this.predictions = predictions;
        this.showDeparted = showDeparted;

        setupButtons();
    }

    private void bindViews() {
        setFooterText(getStopTitle());

        setFirstLine(getRoutesText());
        setSecondLine(getArrivalTimeText());

        setFreeZone(stop);
    }

    private void setupButtons() {
        bindViews();

        setPrimaryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                TramTrackerMainActivity.getInstance().announceForAccessibility(context.getString(ResourceIds.StringIds.directionsAnnouncement));
                // Stop coordinates are held as integer microdegrees, so dividing by 1E6 gives
                // degrees; for example, -37813600 becomes -37.8136.
                LatLng point = new LatLng(stop.getLatitudeE6() / 1E6, stop.getLongitudeE6() / 1E6);
                TramTrackerMainActivity.getInstance().openMapDirections(point);
            }
        });

        setSecondaryAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                TramTrackerMainActivity.getInstance().announceForAccessibility(context.getString(ResourceIds.StringIds.onBoardAnnouncement));
                Intent BaseIntent = new Intent(context, OnBoardStopActivity.class);
                BaseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                BaseIntent.putExtra("stop_info", arrival.getStop());
                BaseIntent.putExtra("predicted_info", predictions);
                TramTrackerMainActivity.getInstance().showInTab(3, context.getResources().getString(ResourceIds.StringIds.onBoardScreenTitle), BaseIntent);
            }
        });

        updateFavouriteButton(stop);
    }

    private String getArrivalTimeText() {
    	Date time = arrival.getArrivalTime();

    	// The departed check runs before the null check, so a departed arrival shows the departed
    	// text even when it has a time.
    	if (showDeparted) {
    		return context.getResources().getString(ResourceIds.StringIds.departedText);
    	}

        if (time == null) {
            return context.getResources().getString(ResourceIds.StringIds.noArrivalTimeText);
        }

        SimpleDateFormat formatter;

        // The pattern string is taken from resources according to the device's 24-hour setting, so
        // the same time prints in either style.
        if (DateFormat.is24HourFormat(context)) {
            formatter = new SimpleDateFormat(context.getResources().getString(ResourceIds.StringIds.timeFormat24Hour));
        } else {
            formatter = new SimpleDateFormat(context.getResources().getString(ResourceIds.StringIds.timeFormat12Hour));
        }

        return formatter.format(time);
    }

    /**
     * For routes {"86", "96"} the result is the prefix, "86", the route separator, "96", the city
     * separator and the city direction. A missing resource or any other exception, such as a null
     * or empty routes array when index 0 is read, is logged and gives an empty string.
     */
    private String getRoutesText() {
        try {
            String title = context.getResources().getString(ResourceIds.StringIds.routesPrefix);

            String[] routes;

            // fall back to the route lookup when the stop carries no routes
            if (stop.getRoutes()[0] != null) {
                routes = stop.getRoutes();
            } else {
                routes = RouteLookup.getDatabase(context).getMainRouteNumbers(stop);
            }

            for (int i = 0; i < routes.length; i++) {
                title = title.concat(routes[i]);
                // The separator goes only between routes, never after the last one.
                if (i < routes.length - 1) {
                    title = title.concat(context.getResources().getString(ResourceIds.StringIds.routeSeparator));
                }
            }

            return title.concat(context.getResources().getString(ResourceIds.StringIds.cityDirectionSeparator)).concat(stop.getCityDirection());
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 
     * @return the stop number and stop name, separated by a colon
     */
    private String getStopTitle() {
		String title = "";

		// add the stop number
		title = title.concat(String.valueOf(stop.getStopNumber()));

		title = title.concat(": ");

		// add the street name
		title = title.concat(stop.getStopName());

		return title;
	}

    /**
     * Stores the listener in the field inherited from StopActionDialog; StopMarkerManager calls
     * this after constructing the dialog and before showing it.
     */
    public void setListener(StopActionDialog.StopDialogListener stopDialogListener) {
        this.listener = stopDialogListener;
    }
}
