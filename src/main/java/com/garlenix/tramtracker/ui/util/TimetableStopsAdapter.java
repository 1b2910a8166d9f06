/*
 * Feeds an expandable list with a route's stops, grouped under suburb headings. The constructor
 * runs buildSuburbGroups once, which splits the stop list into runs of consecutive stops that
 * share a suburb. The group and child methods then index into those runs. Each child row gets a
 * route-colour line segment, a favourite marker, a "number: name" label, transport, access and
 * zone icons, and a click handler. The click handler records the selection in static fields of
 * ScheduleDepartureActivity and opens the stop's timetable in tab 4.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.favourites.FavouriteStore;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.objects.RouteStopsBySuburb;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.ScheduleDepartureActivity;
import com.garlenix.tramtracker.ui.TimetableRouteActivity;
import com.garlenix.tramtracker.ui.TimetableStopActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Provides a list adapter for the stops tables
 */
public class TimetableStopsAdapter extends BaseExpandableListAdapter {

	/** The activity */
	private TimetableRouteActivity activity;

	/** The route */
	private Route route;
	
	/** The list of stops */
	private ArrayList stops;
	
	/** The suburbs */
	private ArrayList suburbs;

	/** The favourites store used to determine whether a stop is saved. */
	private final FavouriteStore favourites;

	/** Provides the cached view layout. */
	static class ChildViewHolder {
		
		/** The stop name */
		TextView stopNameView;

		/** The points of interest */
		TextView pointsOfInterestView;
		
		/** The zone 1 icon */
		ImageView zone1Icon;
		
		/** The zone 2 icon */
		ImageView zone2Icon;
		
		/** The train icon */
		ImageView trainIcon;
		
		/** The tram icon */
		ImageView tramIcon;
		
		/** The bus icon */
		ImageView busIcon;
		
		/** The easy access icon */
		ImageView easyAccessIcon;
		
		/** The colour icon */
		ImageView colourIcon;
		
		/** The divider icon */
		ImageView dividerIcon;

		/** Favourite indicator icon */
		ImageView favouriteIcon;
		
		/** The free zone icon */
		ImageView freeZoneIcon;
		
		/** The FTZ icon */
		ImageView ftzIcon;
		
	}
	
	/**
	 * Provides a cached holder for the group records.
	 */
	static class GroupViewHolder {

		/** The suburb name */
		TextView suburbNameView;

	}
	
	/**
	 * Constructor
	 * 	
	 * @param activity
	 *            the parent activity
	 * @param route
	 *            the route
	 * @param stops 
	 *            the list of stops          
	 * 
	 */
	public TimetableStopsAdapter(TimetableRouteActivity activity, Route route, ArrayList stops) {
		// The stops list is read in its given order; grouping depends on that order, so it should
		// already follow the route.
		this.activity = activity;
		this.route = route;
		this.stops = stops;
		this.suburbs = new ArrayList();
		// One store serves every row, and getChildView asks it per stop, so a favourite added
		// elsewhere shows the next time a row is rebound.
		this.favourites = new FavouriteStore(activity);

		// Must run after suburbs is created, since it appends the groups to that list.
		buildSuburbGroups();
	}
	
	/**
	 * Retrieves the stop at the given indexes.
	 */
	private Stop getStop(int groupPosition, int childPosition) {
		// Throws if either index is out of range, because both lookups are plain list gets.
		return (Stop) getStopsInSuburb(groupPosition).get(childPosition);
	}
	
	/**
	 * Builds the "number: name" label for the stop.
	 */
	private String formatStopLabel(Stop stop) {
		// A stop numbered 12 named "Park St" gives "12: Park St". The same text is both shown in
		// the row and announced on click.
		return "".concat(String.valueOf(stop.getStopNumber()))
						.concat(": ")
						.concat(stop.getStopName());
	}
	
	/**
	 * Opens the stop timetable screen for the selected stop.
	 */
	private void openStopTimetable(Stop stop) {
		Intent intent = new Intent(activity, TimetableStopActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		intent.putExtra("stop_info", stop);
		intent.putExtra("route_info", route);
		// Always opens in tab 4, unlike the outlet dialog, which uses the current tab.
		TramTrackerMainActivity.getInstance().showInTab(4, activity.getResources().getString(StringIds.timetableStopTitle), intent);
	}
	
	/**
	 * Sets the colour icon depending on which is specified in the passed in line colour.
	 * The path value is used to determine if it is the start,
	 * end or mid colour icon that should be shown.
	 * 
	 * @param view
	 *            the imageview to set the icon for
	 * @param routeColour
	 *            the route colour to use
	 * @param path
	 *            the route path to determine which icon to use
	 *            - start, midpoint or end
	 */
	private void setColourIcon(ImageView view, String routeColour, int path) {
		
		int routeColourIcon;
		// A null colour is treated as gray. Any colour name not matched below also falls through
		// to gray, so an unknown value never leaves the view without an icon.
		if (routeColour == null)
			routeColour = "GRAY";
		
		// Colour names are compared ignoring case, so "green" and "GREEN" pick the same set.
		// Within each colour, path 0 picks the start piece, 2 picks the end piece, and any other
		// value picks the middle.
		if (routeColour.equalsIgnoreCase("GREEN")) {
			if (path == 0)
				routeColourIcon = DrawableIds.greenStart;
			else
				if (path == 2)
					routeColourIcon = DrawableIds.greenEnd;
				else
					routeColourIcon = DrawableIds.greenMid;
				
		} else if (routeColour.equalsIgnoreCase("CYAN")) {
			if (path == 0)
				routeColourIcon = DrawableIds.cyanStart;
			else
				if (path == 2)
					routeColourIcon = DrawableIds.cyanEnd;
				else
					routeColourIcon = DrawableIds.cyanMid;
				
		} else if (routeColour.equalsIgnoreCase("YELLOW")) {
			if (path == 0) {
				routeColourIcon = DrawableIds.yellowStart;
			} else if (path == 2) {
				routeColourIcon = DrawableIds.yellowEnd;
			} else {
				routeColourIcon = DrawableIds.yellowMid;
			}	
			
		} else if (routeColour.equalsIgnoreCase("PINK")) {
			if (path == 0)
				routeColourIcon = DrawableIds.pinkStart;
			else
				if (path == 2)
					routeColourIcon = DrawableIds.pinkEnd;
				else
					routeColourIcon = DrawableIds.pinkMid;
				
		} else if (routeColour.equalsIgnoreCase("ORANGE")) {
			if (path == 0)
				routeColourIcon = DrawableIds.orangeStart;
			else
				if (path == 2)
					routeColourIcon = DrawableIds.orangeEnd;
				else
					routeColourIcon = DrawableIds.orangeMid;
				
		} else if (routeColour.equalsIgnoreCase("TEAL")) {
			if (path == 0)
				routeColourIcon = DrawableIds.tealStart;
			else
				if (path == 2)
					routeColourIcon = DrawableIds.tealEnd;
				else
					routeColourIcon = DrawableIds.tealMid;
				
		} else {
			if (path == 0) {
				routeColourIcon = DrawableIds.grayStart;
			} else if (path == 2) {
				routeColourIcon = DrawableIds.grayEnd;
			} else {
				routeColourIcon = DrawableIds.grayMid;
			}
		}
		
		view.setImageResource(routeColourIcon);
	}
	
	
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * Walks the stops once and starts a new group whenever a stop's suburb differs, ignoring case,
	 * from the last group's suburb. Only neighbours are merged. Suburbs X, X, Y, X give three
	 * groups (X with two stops, Y, X again), not two.
	 */
	public void buildSuburbGroups() {

		Iterator i = stops.iterator();
		while (i.hasNext()) {

			Stop stop = (Stop) i.next();
			RouteStopsBySuburb suburbList;
			
			// The first stop always opens a new group. Its suburb is set just below, so later
			// comparisons have a name to check against.
			if (suburbs.size() < 1) {
				suburbList = new RouteStopsBySuburb();
				suburbs.add(suburbList);
			} else {
				suburbList = (RouteStopsBySuburb) suburbs.get(suburbs.size() - 1);
				if (!suburbList.getSuburb().equalsIgnoreCase(stop.getSuburb())) {
					suburbList = new RouteStopsBySuburb();
					suburbs.add(suburbList);
				}
			}
			
			// Each stop rewrites the group's suburb with its own spelling, so a group keeps the
			// casing of its last stop.
			suburbList.setSuburb(stop.getSuburb());
			suburbList.addStop(stop);
			
		}
		
	}

	public ArrayList getStopsInSuburb(int position) {
		return ((RouteStopsBySuburb) suburbs.get(position)).getStops();
	}
	
	public Object getChild(int groupPosition, int childPosition) {
		return getStop(groupPosition, childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Encodes the pair as group times 100 plus child: group 2, child 5 gives 205. hasStableIds
		// relies on these ids.
		return groupPosition * 100 + childPosition;
	}

	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		ChildViewHolder holder;

		// Rows are recycled. A new view is inflated and its subviews looked up once into a holder
		// kept in the tag, and a recycled view reuses that holder. For this reason every branch
		// below sets each icon's state explicitly.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(LayoutIds.timetableStopItem, parent, false);

			holder = new ChildViewHolder();
			holder.stopNameView = (TextView) convertView.findViewById(ViewIds.stopName);
			holder.pointsOfInterestView = (TextView) convertView.findViewById(ViewIds.pointsOfInterest);
			holder.zone1Icon = (ImageView) convertView.findViewById(ViewIds.zone1Icon);
			holder.zone2Icon = (ImageView) convertView.findViewById(ViewIds.zone2Icon);
			holder.trainIcon = (ImageView) convertView.findViewById(ViewIds.trainIcon);
			holder.tramIcon = (ImageView) convertView.findViewById(ViewIds.tramIcon);
			holder.busIcon = (ImageView) convertView.findViewById(ViewIds.busIcon);
			holder.easyAccessIcon = (ImageView) convertView.findViewById(ViewIds.easyAccessIcon);
			holder.colourIcon = (ImageView) convertView.findViewById(ViewIds.colourIcon);
			holder.dividerIcon = (ImageView) convertView.findViewById(ViewIds.dividerIcon);
			holder.favouriteIcon = (ImageView) convertView.findViewById(ViewIds.favouriteIcon);
			holder.freeZoneIcon = (ImageView) convertView.findViewById(ViewIds.freeZoneIcon);
			holder.ftzIcon = (ImageView) convertView.findViewById(ViewIds.ftzIcon);

			convertView.setTag(holder);
			
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		
		final Stop stop = (Stop) getChild(groupPosition, childPosition);

		// An image id of 0 means no FTZ image, so the icon is hidden but still takes its space.
		if (stop.getFtzImageId() == 0) {
			holder.ftzIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.ftzIcon.setVisibility(View.VISIBLE);
			holder.ftzIcon.setImageResource(stop.getFtzImageId());
			// Transparent background behind the FTZ icon
			holder.ftzIcon.setBackgroundColor(Color.TRANSPARENT);
		}

		// Picks the route-line piece. The last stop of the last group is the end (2), the very
		// first stop is the start (0), and all others are middle (1). The end check comes first,
		// so a route with a single stop shows the end piece.
		int path = 1;
		if (isLastChild && groupPosition == (suburbs.size() - 1))
			path = 2;
		else if (groupPosition == 0 && childPosition == 0)
			path = 0;

		setColourIcon(holder.colourIcon, route.getColour(), path);
		
		// GONE frees the icon's space when the stop is not a favourite, whereas the transport
		// icons below use INVISIBLE and keep their slot.
		if (favourites.isFavourite(stop.getTrackerID())) {
			holder.favouriteIcon.setVisibility(View.VISIBLE);
		} else {
			holder.favouriteIcon.setVisibility(View.GONE);
		}
		
		holder.stopNameView.setText("".concat(formatStopLabel(stop)));

		// A null value hides the points-of-interest line entirely; an empty string still shows it.
		if (stop.getPointsOfInterest() == null) {
			holder.pointsOfInterestView.setVisibility(View.GONE);
		} else {
			holder.pointsOfInterestView.setText(stop.getPointsOfInterest());
			holder.pointsOfInterestView.setVisibility(View.VISIBLE);
		}
				
		// Each connection icon shows only when its text is non-null and not blank after trimming.
		// Null, "" and "   " all hide it.
		if (stop.getConnectingTrains() != null) {
			if (!stop.getConnectingTrains().trim().equalsIgnoreCase("")) {
				holder.trainIcon.setVisibility(View.VISIBLE);
			} else {
				holder.trainIcon.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.trainIcon.setVisibility(View.INVISIBLE);
		}
		
		if (stop.getConnectingTrams() != null) {
			if (!stop.getConnectingTrams().trim().equalsIgnoreCase("")) {
				holder.tramIcon.setVisibility(View.VISIBLE);
			} else {
				holder.tramIcon.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.tramIcon.setVisibility(View.INVISIBLE);
		}
		
		if (stop.getConnectingBuses() != null) {
			if (!stop.getConnectingBuses().trim().equalsIgnoreCase("")) {
				holder.busIcon.setVisibility(View.VISIBLE);
			} else {
				holder.busIcon.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.busIcon.setVisibility(View.INVISIBLE);
		}
		
		
		if (stop.isEasyAccessStop()) {
			holder.easyAccessIcon.setVisibility(View.VISIBLE);
		} else {
			holder.easyAccessIcon.setVisibility(View.INVISIBLE);
		}
		
		// Free-zone stops show the zone 1 and free-zone icons and hide zone 2, whatever their zone
		// text says.
		if (stop.IsInFreeZone()) {
			holder.zone1Icon.setVisibility(View.VISIBLE);
			holder.zone2Icon.setVisibility(View.INVISIBLE);
			holder.freeZoneIcon.setVisibility(View.VISIBLE);
		} else {
			
			// A missing zone, or the literal text "null", is written back onto the Stop as "1", so
			// later reads of the same object see "1".
			if (stop.getZone() == null || stop.getZone().equalsIgnoreCase("null"))
				stop.setZone("1");
			
			// A zone containing "1" but not "2" hides all zone icons. A zone containing "2", such
			// as "1,2", shows only the zone 2 icon.
			if (stop.getZone().contains("1") && !stop.getZone().contains("2")) {
				holder.zone1Icon.setVisibility(View.INVISIBLE);
				holder.freeZoneIcon.setVisibility(View.INVISIBLE);
				holder.zone2Icon.setVisibility(View.INVISIBLE);
			} else if (stop.getZone().contains("2")) {
				holder.zone1Icon.setVisibility(View.INVISIBLE);
				holder.freeZoneIcon.setVisibility(View.INVISIBLE);
				holder.zone2Icon.setVisibility(View.VISIBLE);	
			}
		}

		holder.dividerIcon.setVisibility(View.VISIBLE);
		
		// A new listener is attached on every bind. It captures this row's positions and stop, so
		// a recycled view never opens the stop it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The selection is shared through static fields, so the timetable screen can read
				// the chosen group, child and stop number without extras.
				ScheduleDepartureActivity.selectedGroup = groupPosition;
				ScheduleDepartureActivity.selectedChild = childPosition;
				ScheduleDepartureActivity.stopNumber = stop.getStopNumber();
				TramTrackerMainActivity.getInstance().announceForAccessibility(formatStopLabel(stop));
				openStopTimetable(stop);
			}
		});

		convertView.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        v.setPressed(true);
		        // Returning false lets the event go on to the click listener; the handler only
		        // forces the pressed state so the row highlights at once.
		        return false;
		    }
		});
		
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return getStopsInSuburb(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		// Groups are RouteStopsBySuburb entries in build order, so the position matches the order
		// in which the suburbs first appear in each run.
		return (RouteStopsBySuburb) suburbs.get(groupPosition);
	}

	public int getGroupCount() {
		return suburbs.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupViewHolder holder;
		
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(LayoutIds.timetableSuburbItem, parent, false);
			holder = new GroupViewHolder();
			holder.suburbNameView = (TextView) convertView.findViewById(ViewIds.suburbName);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		RouteStopsBySuburb suburb = (RouteStopsBySuburb) getGroup(groupPosition);
		
		holder.suburbNameView.setText(suburb.getSuburb());

		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	/**
	 * All rows accept taps, though navigation is driven by the row's own click listener.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
