/*
 * Shows service change descriptions as rows on the PID screen, one row per ServiceChange in the
 * constructor's list, where tapping any row toggles the activity's service changes section.
 */
package com.garlenix.tramtracker.ui.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.ServiceChange;
import com.garlenix.tramtracker.ui.PIDActivity;

import java.util.ArrayList;

public class ServiceChangeAdapter2 extends ArrayAdapter<ServiceChange> {

	private final PIDActivity activity;
	private final ArrayList<ServiceChange> changes;

	public ServiceChangeAdapter2(PIDActivity context,
			ArrayList<ServiceChange> values) {
		super(context, ResourceIds.LayoutIds.SERVICE_CHANGE_ROW, values);
		this.activity = context;
		this.changes = values;
	}

	static class ServiceChangeViewHolder {
		TextView routeText;
		TextView descriptionText;
	}

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {

		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(ResourceIds.LayoutIds.SERVICE_CHANGE_ROW, parent, false);
			// configure view holder
			ServiceChangeViewHolder viewHolder = new ServiceChangeViewHolder();
			viewHolder.routeText = (TextView) rowView.findViewById(ResourceIds.ViewIds.ROUTE_TEXT);
			viewHolder.descriptionText = (TextView) rowView.findViewById(ResourceIds.ViewIds.DESCRIPTION_TEXT);
			rowView.setTag(viewHolder);
		}

		// fill data
		ServiceChangeAdapter2.ServiceChangeViewHolder holder = (ServiceChangeAdapter2.ServiceChangeViewHolder) rowView.getTag();	
		// Reads from this class's own reference to the list passed to the superclass, rather than
		// calling getItem.
		ServiceChange change = changes.get(position);
		// The route column is hidden on every row here; service change rows show only the
		// description.
		holder.routeText.setVisibility(View.GONE);

		holder.descriptionText.setText(change.getChangeDescription());
		// Neither the description nor the row is focusable, and a tap on the row calls
		// toggleServiceChangesSection on the activity.
		holder.descriptionText.setFocusable(false);
		rowView.setFocusable(false);
		
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.toggleServiceChangesSection();
			}
		});

		return rowView;
	}

}
