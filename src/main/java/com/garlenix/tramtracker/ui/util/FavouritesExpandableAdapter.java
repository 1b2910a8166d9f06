/*
 * Adapts a list of FavouritesGroup objects to an ExpandableListView. Each group row shows the
 * group name, and each child row shows one Favourite: its name, a "number: name" stop label, its
 * route text, and flag and free-zone icons. Child rows open PIDActivity for their stop in tab 1.
 * Row views are recycled through holder objects kept in the view tag, so every bind must reset
 * every field and listener. routesFiltered is shared state that carries a result from
 * getDisplayRoutes to buildRoutesText for the row being bound.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.Favourite;
import com.garlenix.tramtracker.objects.FavouritesGroup;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.FavouritesActivity;
import com.garlenix.tramtracker.ui.PIDActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;

public class FavouritesExpandableAdapter extends BaseExpandableListAdapter {
	private FavouritesActivity activity;
	/**
	 * Raw list of FavouritesGroup; each group's getFavourites() holds Favourite objects, which are
	 * cast on access.
	 */
	private ArrayList groups;
    /**
     * Cleared by buildRoutesText for each row, then set by getDisplayRoutes.
     */
    private boolean routesFiltered;

	public FavouritesExpandableAdapter(FavouritesActivity activity, ArrayList groups) {
		this.activity = activity; this.groups = groups;
	}
	
	private Favourite getFavouriteAt(int group, int position) {
		return (Favourite) getGroupAt(group).getFavourites().get(position);
	}
	
	private FavouritesGroup getGroupAt(int group) {
		return (FavouritesGroup) groups.get(group);
	}
	
	private String buildRoutesText(Favourite favourite) {
		String[] routes = null;
		// Reset here because the field outlives each row; without it, a favourite with no route
		// list would inherit the previous row's "selected routes" prefix.
		routesFiltered = false;
		if (favourite.getAlRoutes() == null) {
			routes = favourite.getStop().getRoutes();			
		} else {
			routes = getDisplayRoutes(favourite);
		}		
		String desc = routesFiltered
				? activity.getResources().getString(ResourceIds.StringIds.selectedRoutesPrefix)
				: activity.getResources().getString(ResourceIds.StringIds.routesPrefix);
		
		// Joins routes with the separator between entries only; e.g. ["86","96"] gives prefix +
		// "86" + separator + "96" before the direction is appended.
		for (int i = 0; i < routes.length; i++) {
			desc = desc.concat(routes[i]);
			boolean isLast = i == (routes.length - 1);
			if (!isLast) {
				desc = desc.concat(activity.getResources().getString(ResourceIds.StringIds.routeSeparator));
			}
		}
		
		return desc
				.concat(activity.getResources().getString(ResourceIds.StringIds.directionSeparator)).concat(favourite.getStop().getCityDirection());
	}

    // All stop routes when the favourite holds the "all routes" entry; otherwise
    // the chosen routes without the flag entry.
    private String[] getDisplayRoutes(Favourite favourite) {
        // An "all routes" entry wins wherever it appears and returns every route of the stop. Flag
        // entries are never listed. If the list holds only flag entries, the result is empty and
        // routesFiltered stays false.
        ArrayList displayRoutes = new ArrayList();
        for (String route : favourite.getAlRoutes()) {
            if (route.equalsIgnoreCase(
                    activity.getResources().getString(ResourceIds.StringIds.allRoutesValue))) {
                routesFiltered = false;
                return favourite.getStop().getRoutes();
            } else if (!route.equalsIgnoreCase(
                    activity.getResources().getString(ResourceIds.StringIds.flagRouteValue))) {
                routesFiltered = true;
                displayRoutes.add(route);
            }
        }
        return (String[]) displayRoutes.toArray(new String[0]);
    }
	
	/**
	 * Produces "stopNumber: stopName", e.g. stop 12 named "Flinders St" gives "12: Flinders St".
	 */
	private String buildStopLabel(Stop stopInfo) {
        return "".concat(String.valueOf(stopInfo.getStopNumber()))
                .concat(": ").concat(stopInfo.getStopName());
    }
	
	public boolean areAllItemsEnabled() { return true; }

	public Object getChild(int group, int position) { return getFavouriteAt(group, position); }

	/**
	 * Packs group and position into one id, e.g. group 2, position 5 gives 205.
	 */
	public long getChildId(int group, int position) { return group * 100 + position; }

    public View getChildView(int group, int position, boolean isLast, View view, ViewGroup parent) {
    	ChildViewHolder holder = null;
    	View v = view;
    	// A null view means nothing is being recycled, so the row is inflated and its child views
    	// are looked up once and cached in a holder; recycled rows reuse that holder from the tag.
    	if (v == null) {
    		v = activity.getLayoutInflater().inflate(ResourceIds.LayoutIds.favouriteChildRow, parent, false);
    		holder = new ChildViewHolder();
    		holder.nameText = (TextView) v.findViewById(ResourceIds.ViewIds.favouriteName);
    		holder.stopText = (TextView) v.findViewById(ResourceIds.ViewIds.stopLabel);
    		holder.routesText = (TextView) v.findViewById(ResourceIds.ViewIds.routesText);
    		holder.favouriteIcon = (ImageView) v.findViewById(ResourceIds.ViewIds.flagIcon);    		
    		holder.freeZoneIcon = (ImageView) v.findViewById(ResourceIds.ViewIds.freeZoneIcon);    		
    		v.setTag(holder);
    	} else {
    		holder = (ChildViewHolder) v.getTag();
    	}
    	
    	// Final so the click listener below can capture the favourite for this particular bind.
    	final Favourite favourite = (Favourite) getChild(group, position);

    	holder.nameText.setText(favourite.getName());
    	holder.stopText.setText(buildStopLabel(favourite.getStop()));
    	holder.routesText.setText(buildRoutesText(favourite));
    	// INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not the
    	// flag is shown.
    	if (hasAllRoutesFlag(favourite)) {
    		holder.favouriteIcon.setVisibility(View.VISIBLE);
    	} else {
    		holder.favouriteIcon.setVisibility(View.INVISIBLE);
    	}
    	if (favourite.getStop().IsInFreeZone()) {
    		holder.freeZoneIcon.setVisibility(View.VISIBLE);
    	} else {
    		holder.freeZoneIcon.setVisibility(View.INVISIBLE);
    	}

    	// Set again on every bind, because a recycled view still holds the listener for the
    	// favourite it showed before.
    	v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
                TramTrackerMainActivity.getInstance()
                        .announceForAccessibility(buildStopLabel(favourite.getStop()));
				openStopInfo(favourite); 
			}
		});

        // Marks the row pressed for visual feedback and returns false, so the touch is not
        // consumed and the click listener still fires.
        v.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.setPressed(true);
                return false;
            }
        });

    	return v;
    }
    
    /**
     * Same launch as the dialog's secondary button: CLEAR_TOP, the stop under "stop_info", and tab
     * 1 with the stop-information title.
     */
    private void openStopInfo(Favourite favourite) {
		Intent intent = new Intent(activity, PIDActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("stop_info", favourite.getStop());
		TramTrackerMainActivity.getInstance()
				.showInTab(1, 
                        activity.getResources().getString(ResourceIds.StringIds.pidTitle), intent);
    }
    
    /**
     * True if any route entry equals the flag value, ignoring case; a null list yields false.
     */
    private boolean hasAllRoutesFlag(Favourite favourite) {
    	boolean flag = false;
    	if (favourite.getAlRoutes() != null) {
    		for (String routeNum : favourite.getAlRoutes()) {
    			if (routeNum.equalsIgnoreCase(
                        activity.getResources().getString(ResourceIds.StringIds.flagRouteValue))) {
    				flag = true;
    				break;
    			}
    		}
    	}    	
    	return flag;
    }
    
    public int getChildrenCount(int group) { return getGroupAt(group).getFavourites().size(); }

    public Object getGroup(int position) { return getGroupAt(position); }

    public int getGroupCount() { return groups.size(); }

    public long getGroupId(int position) { return position; }

    public View getGroupView(int group, boolean isExpanded, View view, ViewGroup parent) {
    	GroupViewHolder holder = null;
    	View v = view;
    	if (v == null) {
    		v = activity.getLayoutInflater().inflate(ResourceIds.LayoutIds.favouriteGroupRow, parent, false);
    		holder = new GroupViewHolder();
    		holder.titleText = (TextView) v.findViewById(ResourceIds.ViewIds.groupTitle);
    		v.setTag(holder);
    	} else {
    		holder = (GroupViewHolder) v.getTag();
    	}
    	
    	FavouritesGroup favouriteGroup = (FavouritesGroup) getGroup(group);
    	
    	holder.titleText.setText(favouriteGroup.getName());
    	
    	return v;
    }

    /**
     * Reports stable ids, which come from the position formulas above.
     */
    public boolean hasStableIds() { return true; }

    public boolean isChildSelectable(int group, int position) {
    	return true;
    }
    
	/**
	 * Caches the child row's views so recycled rows skip findViewById.
	 */
	static class ChildViewHolder {
    	TextView nameText;
    	TextView stopText;
    	TextView routesText;
    	ImageView favouriteIcon;
    	ImageView freeZoneIcon;
    }
    
    static class GroupViewHolder {
    	TextView titleText;    	
    }
	
}
