/*
 * Turns a list of predicted arrivals for the on-board screen into an expandable list whose groups
 * are suburbs and whose children are stops. The constructor stores the arrivals and runs
 * groupBySuburb once, which splits them into consecutive same-suburb runs; the group and child
 * accessors then read that suburbs list. getChildView binds one stop row: a route-coloured line
 * segment, the stop label, the arrival time, points of interest, and icons for connections,
 * access, zone and whether TramTrackerMainActivity reports the stop as the current one.
 * getGroupView only writes the suburb name into a header row.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.OnBoardStopsBySuburb;
import com.garlenix.tramtracker.objects.PredictedArrivalTime;
import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.OnBoardActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OnBoardStopsAdapter2 extends BaseExpandableListAdapter {

	/**
	 * Caches a child row's views so a recycled row skips findViewById; one holder is built per
	 * inflated row and stored as that row's tag.
	 */
	static class StopRowHolder {
	    TextView stopLabel;
	    TextView pointsOfInterestText;
	    TextView arrivalTimeText;
	    ImageView freeZoneIcon;
	    ImageView zone2Icon;
	    ImageView connectingTrainIcon;
	    ImageView connectingTramIcon;
	    ImageView connectingBusIcon;
	    ImageView turnTypeIcon;
	    ImageView easyAccessIcon;
	    ImageView trackedIcon;
	    ImageView colourIcon;
	    ImageView freeZoneLabelIcon;
		ImageView ftzIcon;
	}

	static class SuburbHeaderHolder {
	    TextView suburbName;
	}
	
	private Activity activity;
    /**
     * OnBoardStopsBySuburb entries, one per consecutive run of same-suburb stops in arrival order;
     * a group position is an index into this list.
     */
    private ArrayList suburbs;
    private ArrayList arrivals;
    Route route;
    /**
     * Static, so every adapter instance shares it; each constructor call repoints it at
     * OnBoardActivity.sharedValues.
     */
    public static Map stopsByKey = new HashMap();
	int lastGroupIndex = 0;
    
    /**
     * arrivals and suburbs must both be set before groupBySuburb runs, because it iterates the
     * first and appends to the second.
     */
    public OnBoardStopsAdapter2(Activity activity, ArrayList arrivals, Route currentRoute){
    	this.activity = activity;
    	this.route = currentRoute;
    	
    	this.arrivals = arrivals;
		this.suburbs = new ArrayList();
    	
    	this.groupBySuburb();
    	
		stopsByKey = OnBoardActivity.sharedValues;
    }
    
    private String formatArrivalTime(PredictedArrivalTime arrivalTime){
		Date arrivalDate = arrivalTime.getArrivalTime();
		SimpleDateFormat formatter = null;
		// The pattern follows the device's 12/24-hour setting, and a new formatter is built on
		// every call.
		if(DateFormat.is24HourFormat(activity)){
			formatter = new SimpleDateFormat(activity.getResources().getString(R.string.timeTrackerFormat24));
		} else {
			formatter = new SimpleDateFormat(activity.getResources().getString(R.string.timeTrackerFormat12));
		}
		return formatter.format(arrivalDate);
    }
    
    private PredictedArrivalTime getArrivalAt(int groupPosition, int childPosition){
    	return (PredictedArrivalTime) this.getStopsInGroup(groupPosition).get(childPosition);
    }
    
	/**
	 * Builds "number: name", for example stop 12 named Collins St gives "12: Collins St"; with a
	 * null name it logs and returns only "12".
	 */
	private String getStopLabel(Stop checkStop) {
		String desc = "";
		desc = desc.concat(String.valueOf(checkStop.getStopNumber()));
		if (checkStop.getStopName() == null) {
			Log.e("getStopDescription", "Stop name not available for trackerid = " + checkStop.getStopNumber()); 
		} else {
			desc = desc.concat(": ").concat(checkStop.getStopName());
		}
		return desc;
	}

	/**
	 * A null or unrecognised colour falls back to the gray drawables. Position 0 picks the start
	 * segment, 2 the end segment, and any other value the middle one.
	 */
	private void setColourIcon(ImageView imageView, String routeColour, int position) {
		if (routeColour == null){
			routeColour = "GRAY";
		}
		int resource;
		if (routeColour.equalsIgnoreCase("GREEN")){
			if (position == 0) resource = R.drawable.greenstart;
			else if (position == 2) resource = R.drawable.greenend;
			else resource = R.drawable.greenmid;
		} else if (routeColour.equalsIgnoreCase("CYAN")){
			if (position == 0) resource = R.drawable.cyanstart;
			else if (position == 2) resource = R.drawable.cyanend;
			else resource = R.drawable.cyanmid;
		} else if (routeColour.equalsIgnoreCase("YELLOW")){
			if (position == 0) resource = R.drawable.yellowstart;
			else if (position == 2) resource = R.drawable.yellowend;
			else resource = R.drawable.yellowmid;
		} else if (routeColour.equalsIgnoreCase("PINK")){
			if (position == 0) resource = R.drawable.pinkstart;
			else if (position == 2) resource = R.drawable.pinkend;
			else resource = R.drawable.pinkmid;
		} else if (routeColour.equalsIgnoreCase("ORANGE")){
			if (position == 0) resource = R.drawable.orangestart;
			else if (position == 2) resource = R.drawable.orangeend;
			else resource = R.drawable.orangemid;
		} else if (routeColour.equalsIgnoreCase("TEAL")){
			if (position == 0) resource = R.drawable.tealstart;
			else if (position == 2) resource = R.drawable.tealend;
			else resource = R.drawable.tealmid;
		} else {
			if (position == 0) resource = R.drawable.graystart;
			else if (position == 2) resource = R.drawable.grayend;
			else resource = R.drawable.graymid;
		}
		imageView.setImageResource(resource);
	}
	
	/**
	 * Groups are runs of adjacent stops, not a full sort: suburbs A, A, B, A give three groups (A,
	 * B, A). It appends to suburbs without clearing it, so a second call adds every arrival again.
	 */
	public void groupBySuburb(){
		OnBoardStopsBySuburb currentGroup;
		for (Iterator iterator = arrivals.iterator(); iterator.hasNext();) {
			PredictedArrivalTime arrival = (PredictedArrivalTime) iterator.next();
			if (suburbs.size() >= 1){
				currentGroup = (OnBoardStopsBySuburb) suburbs.get(suburbs.size()-1);
				// a group whose suburb is unknown takes the next stop's suburb
				try {
					// The comparison ignores case. When the stop's suburb is null and the group's
					// suburb is not, equalsIgnoreCase returns false and a new group is started.
					if (!currentGroup.getSuburb().equalsIgnoreCase(arrival.getStop().getSuburb())){
						currentGroup = new OnBoardStopsBySuburb();
						suburbs.add(currentGroup);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			} else {
				currentGroup = new OnBoardStopsBySuburb();
				suburbs.add(currentGroup);
			}
			// Runs for the group that was kept as well as for a new one, so a kept group's suburb
			// is overwritten with this stop's spelling.
			currentGroup.setSuburb(arrival.getStop().getSuburb());
			currentGroup.addStop(arrival);
		}	
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	public ArrayList getStopsInGroup(int groupPosition){
		return ((OnBoardStopsBySuburb) suburbs.get(groupPosition)).getStops();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.getArrivalAt(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs both positions into one id, e.g. group 2 child 5 gives 205; ids stay distinct
		// across groups only while every group has fewer than 100 children.
		return groupPosition * 100 + childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		PredictedArrivalTime arrival = (PredictedArrivalTime) getChild(groupPosition, childPosition);
		
		StopRowHolder holder;
		View rowView = convertView;
		// A recycled row keeps the previous stop's text and visibilities, so every field below is
		// set again on each bind.
		if (rowView == null){
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.onboard_stop_row_child, parent, false);
			
			holder = new StopRowHolder();
			holder.stopLabel = (TextView) rowView.findViewById(R.id.stop_label);
			holder.pointsOfInterestText = (TextView) rowView.findViewById(R.id.pois_label);
			holder.arrivalTimeText = (TextView) rowView.findViewById(R.id.tram_arrival_time_label);
			holder.freeZoneIcon = (ImageView) rowView.findViewById(R.id.free_zone_icon);
			holder.zone2Icon = (ImageView) rowView.findViewById(R.id.zone_2_icon);
			holder.connectingTrainIcon = (ImageView) rowView.findViewById(R.id.connecting_trains_icon);
			holder.connectingTramIcon = (ImageView) rowView.findViewById(R.id.connecting_trams_icon);
			holder.connectingBusIcon = (ImageView) rowView.findViewById(R.id.connecting_buses_icon);
			holder.turnTypeIcon = (ImageView) rowView.findViewById(R.id.turn_type_icon);
			holder.easyAccessIcon = (ImageView) rowView.findViewById(R.id.easy_access_icon);
			holder.trackedIcon = (ImageView) rowView.findViewById(R.id.tracked_icon);
			holder.colourIcon = (ImageView) rowView.findViewById(R.id.colour_icon);
			holder.freeZoneLabelIcon = (ImageView) rowView.findViewById(R.id.freezone_label_icon);
			holder.ftzIcon = (ImageView) rowView.findViewById(R.id.ftz_icon);
			rowView.setTag(holder);
		} else {
			holder = (StopRowHolder) rowView.getTag();
		}
		// Set ftz icon
		if(arrival.getStop().getFtzImageId() == 0) {
			holder.ftzIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.ftzIcon.setVisibility(View.VISIBLE);
			holder.ftzIcon.setImageResource(arrival.getStop().getFtzImageId());
			holder.ftzIcon.setBackgroundColor(Color.TRANSPARENT);
		}
		// End ftz icon
		
		int position; 
		// The end check comes first, so a route with a single stop in a single group draws the end
		// segment. Otherwise only group 0, child 0 draws the start segment, and every other row
		// draws the middle segment.
		if (isLastChild && groupPosition == (suburbs.size()-1)){
			position = 2;
		} else if (groupPosition == 0 && childPosition == 0){
			position = 0;
		} else {
			position = 1;
		}
		setColourIcon(holder.colourIcon, route.getColour(), position);
		holder.stopLabel.setText(getStopLabel(arrival.getStop()));
		if (arrival.getStop().getPointsOfInterest() != null){
			// Adds a space after each comma, e.g. "Museum,Park" becomes "Museum, Park"; with no
			// points of interest the line is GONE so the row shrinks.
			holder.pointsOfInterestText.setText(arrival.getStop().getPointsOfInterest().replace(",", ", "));
			holder.pointsOfInterestText.setVisibility(View.VISIBLE);
		} else {
			holder.pointsOfInterestText.setVisibility(View.GONE);
		}
		holder.arrivalTimeText.setText(formatArrivalTime(arrival));
		if (arrival.getStop().getConnectingTrains() != null){
			// A null list and an empty or whitespace-only list both hide the icon; the same rule
			// is applied to trams and buses below.
			if (!arrival.getStop().getConnectingTrains().trim().equalsIgnoreCase("")){
				holder.connectingTrainIcon.setVisibility(View.VISIBLE);
			} else {
				holder.connectingTrainIcon.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.connectingTrainIcon.setVisibility(View.INVISIBLE);
		}
		if (arrival.getStop().getConnectingTrams() != null){
			if (!arrival.getStop().getConnectingTrams().trim().equalsIgnoreCase("")){
				holder.connectingTramIcon.setVisibility(View.VISIBLE);
			} else {
				holder.connectingTramIcon.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.connectingTramIcon.setVisibility(View.INVISIBLE);
		}
		if (arrival.getStop().getConnectingBuses() != null){
			if (!arrival.getStop().getConnectingBuses().trim().equalsIgnoreCase("")){
				holder.connectingBusIcon.setVisibility(View.VISIBLE);
			} else {
				holder.connectingBusIcon.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.connectingBusIcon.setVisibility(View.INVISIBLE);
		}
		if (arrival.getStop().isEasyAccessStop()){
			holder.easyAccessIcon.setVisibility(View.VISIBLE);
		} else {
			holder.easyAccessIcon.setVisibility(View.INVISIBLE);
		}
		
		// GONE rather than INVISIBLE, so rows for untracked stops leave no gap where the marker
		// would be.
		if (TramTrackerMainActivity.getInstance().isCurrentStop(arrival.getStop())){
			holder.trackedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.trackedIcon.setVisibility(View.GONE);
		}
		// ICON STUFF
		Resources r = activity.getResources();
		float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 69, r.getDisplayMetrics());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)pixels);
        boolean isFreeZone = false;

		if (arrival.getStop().IsInFreeZone()) {
            isFreeZone = true;
        }

		if (isFreeZone) {        	
	        // Free-zone stops show the free-zone and label icons and never the zone 2 icon.
	        pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
            holder.freeZoneIcon.setVisibility(View.VISIBLE);
            holder.zone2Icon.setVisibility(View.INVISIBLE);
			holder.freeZoneLabelIcon.setVisibility(View.VISIBLE);
			holder.freeZoneLabelIcon.setContentDescription("Free Tram Zone");
            layoutParams.setMargins((int)pixels,0,0,0);
        } else {
        	layoutParams.setMargins(0,0,0,0);
            // A missing zone, or the literal text "null", is treated as zone 1 and written back
            // into the Stop object itself.
            if ((arrival.getStop().getZone() == null) || (arrival.getStop().getZone().equalsIgnoreCase("null"))){
            	arrival.getStop().setZone("1");
            }
            // Matching uses contains, so "1,2" counts as zone 2 and shows the zone 2 icon, while
            // "1" alone hides all three zone icons.
            if (arrival.getStop().getZone().contains("1") && (! arrival.getStop().getZone().contains("2"))){
                holder.freeZoneIcon.setVisibility(View.INVISIBLE);
				holder.freeZoneLabelIcon.setVisibility(View.INVISIBLE);
				holder.zone2Icon.setVisibility(View.INVISIBLE);
            } else if (arrival.getStop().getZone().contains("2")) {
                holder.freeZoneIcon.setVisibility(View.INVISIBLE);
				holder.freeZoneLabelIcon.setVisibility(View.INVISIBLE);
            	holder.zone2Icon.setVisibility(View.VISIBLE);
            }
        }

        if (arrival.getStop().getTurnType() != null){
        	holder.turnTypeIcon.setVisibility(View.INVISIBLE);  
        } else {
        	holder.turnTypeIcon.setVisibility(View.INVISIBLE);
        }
        // END ICON STUFF
		rowView.setOnTouchListener(new View.OnTouchListener() { 
	        public boolean onTouch(View view, MotionEvent event) { 

	                view.setPressed(true);
	            // Marks the row pressed for feedback; returning false leaves the touch unconsumed,
	            // so the list's own click handling still runs.
	            return false;
	         }
	   	});
		
		
		return rowView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.getStopsInGroup(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return suburbs.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.suburbs.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids come straight from positions; they stay stable only while the suburbs list is not
		// regrouped.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View rowView = convertView;
		SuburbHeaderHolder holder;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.onboard_stop_row_header, parent, false);
			holder = new SuburbHeaderHolder();
			holder.suburbName = (TextView) rowView.findViewById(R.id.suburb_name);
			rowView.setTag(holder);
		} else {
			holder = (SuburbHeaderHolder) rowView.getTag();
		}
		
		OnBoardStopsBySuburb group = (OnBoardStopsBySuburb) this.getGroup(groupPosition);
		// The header text is exactly the suburb string stored on the group, case included.
		holder.suburbName.setText(group.getSuburb());
		
		return rowView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
