/*
 * Shows SpecialEvent change descriptions as list rows for either PIDActivity or OnBoardActivity.
 * Rows are recycled through a holder kept in the view tag, and tapping any row tells the hosting
 * activity to toggle its events section. The adapter reads items from the same list it hands to
 * ArrayAdapter.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.SpecialEvent;
import com.garlenix.tramtracker.ui.OnBoardActivity;
import com.garlenix.tramtracker.ui.PIDActivity;

import java.util.ArrayList;

public class SpecialEventAdapter extends ArrayAdapter<Object> {
	private final Activity activity;
	private final ArrayList events;

	public SpecialEventAdapter(Activity activity, ArrayList events) {
		// The same list goes to ArrayAdapter, which supplies getCount, and is kept here for
		// getView to read items by position.
		super(activity, ResourceIds.LayoutIds.specialEventRow, events);
		this.activity = activity;
		this.events = events;
	}	
	
	static class EventViewHolder {
		TextView hiddenView;
		TextView descriptionView;
	}
	
	/**
	 * The host must be PIDActivity or OnBoardActivity; any other activity fails the
	 * OnBoardActivity cast when a row is tapped.
	 */
	private void onEventClicked(View view) {
		if (activity instanceof PIDActivity) {
			((PIDActivity) activity).toggleSpecialEventsSection();			
		} else {
			((OnBoardActivity) activity).toggleEventsPanel();
		}

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		EventViewHolder holder = null;
		View rowView = view;
	    
		// Inflate and look up the views only for new rows; recycled rows bring their holder in the
		// tag.
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(ResourceIds.LayoutIds.specialEventRow, parent, false);
			holder = new EventViewHolder();
			holder.hiddenView = (TextView) rowView.findViewById(
                    ResourceIds.ViewIds.eventHeader);
			holder.descriptionView = (TextView) rowView.findViewById(
                    ResourceIds.ViewIds.eventDescription);
			rowView.setTag(holder);
		} else {
			holder = (EventViewHolder) rowView.getTag();
		}
		
		SpecialEvent event = (SpecialEvent)events.get(position);
		
		// The header view is always hidden, so only the description is shown for every event.
		holder.hiddenView.setVisibility(View.GONE);
		holder.descriptionView.setText(event.getChangeDescription());
		// Keeping the row and its text non-focusable lets the row's click listener get the tap.
		holder.descriptionView.setFocusable(false);
		rowView.setFocusable(false);
		
		rowView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onEventClicked(view);
			}
		});
		
	    return rowView;
	}

}
