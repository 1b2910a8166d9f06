/*
 * Shows mixed search results (stops, ticket outlets and points of interest) in one list. getView
 * inflates or recycles a row, then picks a binder by the item's runtime type. Each binder fills
 * the title and subtitle, sets the type icon and attaches a row click listener. That listener
 * announces the name for accessibility and opens the matching detail screen through
 * TramTrackerMainActivity.showInTab. The SearchResult holds the shelter and accessibility filters
 * that decide which stop icon is drawn.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.PointOfInterest;
import com.garlenix.tramtracker.objects.SearchResult;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.objects.TicketOutlet;
import com.garlenix.tramtracker.ui.OutletActivity;
import com.garlenix.tramtracker.ui.PointOfInterestActivity;
import com.garlenix.tramtracker.ui.SearchResultsActivity;
import com.garlenix.tramtracker.ui.StopActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;

public class SearchResultsAdapter extends ArrayAdapter{
    /**
     * Cached row views stored as the row's tag; rowView is kept so the binders can attach click
     * listeners to the whole row.
     */
    static class ResultRowHolder {
		View rowView;
	    TextView titleText;
	    TextView subtitleText;
	    TextView extraText;
	    ImageView typeIcon;
	    ImageView freeZoneIcon;
	}
	
	private final SearchResultsActivity activity;
	private SearchResult searchResult;
	/**
	 * The same list given to ArrayAdapter; getView reads items from it by position.
	 */
	private ArrayList results;
	
	public SearchResultsAdapter(SearchResultsActivity activity, SearchResult searchResult, ArrayList results){
		super(activity, R.layout.search_results_row, results);
		this.activity = activity;
		this.searchResult = searchResult;
		this.results = results;
	}
	
	/**
	 * Outlet rows show the name over the address with the plain pushpin and an empty third line.
	 * The outlet is final so the click listener can capture it.
	 */
	private void bindOutlet(ResultRowHolder rowViewHolder, final TicketOutlet outlet){
		String tertiaryText = "";
		setRowText(rowViewHolder, outlet.getName(), this.getOutletAddress(outlet), tertiaryText);
		rowViewHolder.typeIcon.setImageResource(R.drawable.pushpin);
		rowViewHolder.typeIcon.setPadding(10, 0, 10, 0);
    	
	    OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				TramTrackerMainActivity.getInstance().announceForAccessibility(outlet.getName());
				openOutlet(outlet);
			}
		};
		rowViewHolder.rowView.setOnClickListener(listener);
    }
	
	/**
	 * Same layout as outlet rows, with the description as subtitle and the star icon.
	 */
	private void bindPoi(ResultRowHolder rowViewHolder, final PointOfInterest poi){
		String tertiaryText = "";
		setRowText(rowViewHolder, poi.getName(), poi.getDescription(), tertiaryText);
		rowViewHolder.typeIcon.setImageResource(R.drawable.star);
		rowViewHolder.typeIcon.setPadding(10, 0, 10, 0);
    	
	    OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				TramTrackerMainActivity.getInstance().announceForAccessibility(poi.getName());
				openPoi(poi);
			}
		};
		rowViewHolder.rowView.setOnClickListener(listener);
    }
	
	/**
	 * Joins the route numbers with the separator, then appends the direction prefix and city
	 * direction. For routes {"1","6"} the result is
	 * prefix+"1"+separator+"6"+directionPrefix+direction. A null route array gives only the
	 * prefix, and an empty array gives the prefix followed by the direction part.
	 */
	private String getRoutesDescription(Stop checkStop) {
		String desc = activity.getResources().getString(R.string.routes_prefix);
        String[] routes = checkStop.getRoutes();
		if (routes != null) {
	        for (int i = 0; i < routes.length; i++) {
	        	desc = desc.concat(routes[i]);
	        	if (i < (routes.length - 1)) {
	        		desc = desc.concat(activity.getResources().getString(R.string.routes_separator));
	        	}
	        }
	        desc = desc.concat(activity.getResources().getString(R.string.direction_prefix)).concat(checkStop.getCityDirection());
		}
		return desc;
	}
    
    private String getStopTitle(Stop checkStop){
		String desc = "";
		desc = desc.concat(String.valueOf(checkStop.getStopNumber())).concat(": ").concat(checkStop.getStopName());
		return desc;
	}
	
    /**
     * The free-zone label is only ever made visible here, which is why getView hides it before
     * every bind.
     */
    private void bindStop(ResultRowHolder rowViewHolder, final Stop stop) {
    	setStopIcon(rowViewHolder.typeIcon, stop);
		setRowText(rowViewHolder, getStopTitle(stop), getRoutesDescription(stop), "");
		if (stop.IsInFreeZone()){
			rowViewHolder.freeZoneIcon.setVisibility(View.VISIBLE);
		} 
	    
	    OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				TramTrackerMainActivity.getInstance().announceForAccessibility(getStopTitle(stop));
   				openStop(stop);
			}
		};
		rowViewHolder.rowView.setOnClickListener(listener);   	
	}
    
	/**
	 * Opens the outlet screen with CLEAR_TOP in the tab returned by getCurrentTab; the stop and
	 * point-of-interest openers below follow the same pattern with their own extra keys.
	 */
	private void openOutlet(TicketOutlet outlet){
	    Intent intent = new Intent(activity, OutletActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.putExtra("outlet_info", outlet);
	    TramTrackerMainActivity.getInstance().showInTab(TramTrackerMainActivity.getInstance().getCurrentTab(), activity.getResources().getString(R.string.outlet_screen), intent);
	}
	
	private void openPoi(PointOfInterest poi){
	    Intent intent = new Intent(activity, PointOfInterestActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.putExtra("poi_info", poi);
	    TramTrackerMainActivity.getInstance().showInTab(TramTrackerMainActivity.getInstance().getCurrentTab(), activity.getResources().getString(R.string.poi_screen), intent);
	}
	
	private void openStop(Stop stop){	
	    Intent intent = new Intent(activity, StopActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.putExtra("stop_info", stop);
	    TramTrackerMainActivity.getInstance().showInTab(TramTrackerMainActivity.getInstance().getCurrentTab(), activity.getResources().getString(R.string.stop_screen), intent);		
	}
	
	/**
	 * Checked from most to least specific: a stop that is both accessible and sheltered gets the
	 * combined icon only when both filters are on. If only the shelter filter is on, it gets
	 * pushpin_shelter.
	 */
	private void setStopIcon(ImageView typeIcon, Stop stop){
		if ((stop.isEasyAccessStop()) && (stop.isHasShelter())
				&& (searchResult.isSearchAccessible()) && (searchResult
						.isSearchShelter())) {
			typeIcon.setImageResource(R.drawable.pushpin_access_shelter);
			typeIcon.setPadding(10, 0, 10, 0);
		} else if ((stop.isHasShelter()) && (searchResult.isSearchShelter())) {
			typeIcon.setImageResource(R.drawable.pushpin_shelter);
			typeIcon.setPadding(10, 0, 10, 0);
		} else if ((stop.isEasyAccessStop()) && (searchResult.isSearchAccessible())) {
			typeIcon.setImageResource(R.drawable.pushpin_access);
			typeIcon.setPadding(10, 0, 10, 0);
		} else {
			// The platform pushpin gets 16 pixels of left padding instead of 10.
			typeIcon.setImageResource(R.drawable.pushpin_platform);
			typeIcon.setPadding(16, 0, 10, 0);
		}
	}
    
    private void setRowText(ResultRowHolder rowViewHolder, String titleText, String subtitleText, String extraText){
	    rowViewHolder.titleText.setText(titleText);
	    rowViewHolder.subtitleText.setText(subtitleText);
	    rowViewHolder.extraText.setText(extraText);    	
    }
    
    public String getOutletAddress(TicketOutlet outlet){
		return (outlet.getAddress());
	}
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	ResultRowHolder rowViewHolder;
    	
    	if (convertView == null) {
	      LayoutInflater inflater = activity.getLayoutInflater();
	      convertView = inflater.inflate(R.layout.search_results_row, parent, false);
	      
	      rowViewHolder = new ResultRowHolder();
		  rowViewHolder.rowView = convertView;
	      rowViewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
	      rowViewHolder.subtitleText = (TextView) convertView.findViewById(R.id.subtitle);
	      rowViewHolder.extraText = (TextView) convertView.findViewById(R.id.extra);
	      rowViewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.type_icon);
	      rowViewHolder.freeZoneIcon = (ImageView) convertView.findViewById(R.id.freezone_label_icon);
	      // New rows start with the free-zone label hidden, since bindStop can only show it.
	      rowViewHolder.freeZoneIcon.setVisibility(View.GONE);
	      convertView.setTag(rowViewHolder);

    	} else {
    		rowViewHolder = (ResultRowHolder) convertView.getTag();
    		// A recycled row may still show the label from an earlier free-zone stop, so it is
    		// hidden again before binding.
    		rowViewHolder.freeZoneIcon.setVisibility(View.GONE);
    	}
    	
    	Object item = results.get(position);
    	
    	// The dispatch is by runtime class, so the results list may hold all three kinds at once;
    	// an item of any other type is not bound.
    	if (item instanceof Stop){
    		Stop stop = (Stop) item;
    		bindStop(rowViewHolder, stop);
    	} else if (item instanceof TicketOutlet){
    		TicketOutlet outlet = (TicketOutlet) item;
    		bindOutlet(rowViewHolder, outlet);
    	} else if (item instanceof PointOfInterest){
    		PointOfInterest poi = (PointOfInterest) item;
    		bindPoi(rowViewHolder, poi);
    	}
    	
		convertView.setOnTouchListener(new View.OnTouchListener() { 
	        public boolean onTouch(View view, MotionEvent event) { 
	        	// Gives pressed feedback and returns false so the row's click listener still
	        	// fires.
	        	view.setPressed(true);	            
	            return false;
	         }
	   	});
	   	return convertView;
	}

}
