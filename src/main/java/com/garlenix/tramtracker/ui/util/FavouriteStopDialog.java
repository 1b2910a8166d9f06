/*
 * Shows one saved favourite in the favourite-stop dialog. The footer holds the stop number and
 * name, the first line holds its routes and city direction, and the second line holds its name;
 * the flag and free-zone icons are set as well. The constructor fills all of this and wires both
 * buttons in one pass, because the superclass constructor has already inflated the layout. The
 * primary button opens map directions to the stop, and the secondary button opens PIDActivity in
 * tab 1. The favourite icon uses the shared superclass logic, and a removal also tells the
 * optional listener before the dialog closes.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.garlenix.tramtracker.objects.Favourite;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.PIDActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;

public class FavouriteStopDialog extends StopActionDialog {
    /**
     * Written only by getDisplayRoutes and read by buildRoutesText to choose its prefix; keeps its
     * default false when the favourite has no route list.
     */
    private boolean routesFiltered;
	private Context context;
	private Favourite favourite;
	private Stop stop;

	public FavouriteStopDialog(Context context, Favourite favourite) {
		// Type 1 selects the favourite-stop layout and is the only type for which setIconVisible
		// touches the flag icon.
		super(context, 1);
		this.context = context;
		this.favourite = favourite;
		this.stop = favourite.getStop();
		setupButtons();
	}
	
	/**
	 * Each setter writes into contentView, which the superclass built before this constructor body
	 * ran.
	 */
	private void refreshContent() {
		setFooterText(buildStopLabel());
		setFirstLine(buildRoutesText());
		setSecondLine(buildNameText());
		setIconVisible(hasAllRoutesFlag());
		setFreeZone(stop);
	}
	
	private void setupButtons() {

		refreshContent();
		setButtonListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
                TramTrackerMainActivity.getInstance()
                        .announceForAccessibility(context.getString(ResourceIds.StringIds.directionsAnnouncement));
				// Coordinates are kept as integer micro-degrees; dividing by 1E6 gives degrees,
				// e.g. -37813600 becomes -37.8136.
				LatLng destination = new LatLng(stop.getLatitudeE6() / 1E6, 
						stop.getLongitudeE6() / 1E6);
				TramTrackerMainActivity.getInstance().openMapDirections(destination);
			}
		});
		setSecondaryListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
                TramTrackerMainActivity.getInstance()
                        .announceForAccessibility(context.getString(ResourceIds.StringIds.pidAnnouncement));
				Intent intent = new Intent(context, PIDActivity.class);
				// CLEAR_TOP brings an existing PIDActivity in the task to the top instead of
				// stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("stop_info", stop);
				TramTrackerMainActivity.getInstance().showInTab(1, 
	            		context.getResources()
                        .getString(ResourceIds.StringIds.pidTitle), intent);			
			}
		});
        // Sets the favourite icon from the store's current state, so it shows the remove action
        // for a stop that is already saved.
        updateFavouriteButton(stop);
	}
	
	private String buildNameText() {
		return "".concat(context.getResources()
                .getString(ResourceIds.StringIds.favouriteNamePrefix))
				.concat(favourite.getName());
	}
	
	private String buildRoutesText() {
        // getDisplayRoutes runs before the ternary below on purpose, because it sets
        // routesFiltered, which picks the "selected routes" or the plain routes prefix.
        String[] routes = favourite.getAlRoutes() == null ? stop.getRoutes() : getDisplayRoutes();
        String desc = routesFiltered
                ? context.getResources().getString(ResourceIds.StringIds.selectedRoutesPrefix)
                : context.getResources().getString(ResourceIds.StringIds.routesPrefix);

        // The separator goes only between entries, so ["19","57"] becomes prefix + "19" +
        // separator + "57"; an empty array leaves just the prefix.
        for (int i = 0; i < routes.length; i++) {
            desc = desc.concat(routes[i]);
            boolean isLast = i == (routes.length - 1);
            if (!isLast) {
                desc = desc.concat(context.getResources().getString(ResourceIds.StringIds.routeSeparator));
            }
        }

		return desc
				.concat(context.getResources().getString(ResourceIds.StringIds.directionSeparator))
				.concat(stop.getCityDirection());
	}

    // All stop routes when the favourite holds the "all routes" entry; otherwise
    // the chosen routes without the flag entry.
    private String[] getDisplayRoutes() {
        ArrayList displayRoutes = new ArrayList();
        for (String route : favourite.getAlRoutes()) {
            if (route.equalsIgnoreCase(
                    context.getResources().getString(ResourceIds.StringIds.allRoutesValue))) {
                routesFiltered = false;
                return stop.getRoutes();
            } else if (!route.equalsIgnoreCase(
                    context.getResources().getString(ResourceIds.StringIds.flagRouteValue))) {
                routesFiltered = true;
                displayRoutes.add(route);
            }
        }

        return (String[]) displayRoutes.toArray(new String[0]);
    }
	
	private String buildStopLabel() {
        return "".concat(String.valueOf(stop.getStopNumber()))
                .concat(": ").concat(stop.getStopName());
    }
	
	/**
	 * True when any stored route entry matches the flag value, ignoring case; a null route list
	 * gives false.
	 */
	private boolean hasAllRoutesFlag() {

    	boolean flag = false;
    	if (favourite.getAlRoutes() != null) {
    		for (String routeNum : favourite.getAlRoutes()) {
    			if (routeNum.equalsIgnoreCase(
                        context.getResources().getString(ResourceIds.StringIds.flagRouteValue))) {
    				flag = true;
    				break;
    			}
    		}
    	}    	
    	return flag;
    }
	
	public void setListener(StopDialogListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The superclass removeFavourite calls this after deleting the stop and refreshing the icon,
	 * so the listener hears of the removal and the dialog closes.
	 */
	@Override
	public void showRemovedToast() {
		super.showRemovedToast();
		if (listener != null) { listener.onRemoved(); }
		dismiss();
	}

}
