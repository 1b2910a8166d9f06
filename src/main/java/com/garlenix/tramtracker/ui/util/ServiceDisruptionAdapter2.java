/*
 * Renders service disruptions on the PID screen, one row per ServiceDisruption in the
 * constructor's list. Each row shows the route number unless the disruption is text-only, then the
 * description, and an info icon only when more information is on the website. Tapping the icon
 * opens DisruptionHelpActivity in the current tab, and tapping anywhere else on the row toggles
 * the activity's disruptions section.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.ServiceDisruption;
import com.garlenix.tramtracker.ui.DisruptionHelpActivity;
import com.garlenix.tramtracker.ui.PIDActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;

public class ServiceDisruptionAdapter2 extends ArrayAdapter<ServiceDisruption> {

	private final PIDActivity activity;
	private final ArrayList<ServiceDisruption> values;

	public ServiceDisruptionAdapter2(PIDActivity context,
			ArrayList<ServiceDisruption> values) {
		super(context, ResourceIds.LayoutIds.DISRUPTION_ROW, values);
		this.activity = context;
		this.values = values;
	}

	/**
	 * Caches a disruption row's views in its tag, so recycled rows skip the lookups.
	 */
	static class DisruptionViewHolder {
		TextView routeView;
		TextView descriptionView;
		ImageView infoIcon;
	}

	/**
	 * A row is inflated only when no recycled view is passed in; route visibility, icon visibility
	 * and the description are set again on every bind.
	 */
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// reuse views
		
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(ResourceIds.LayoutIds.DISRUPTION_ROW, parent, false);
			// configure view holder
			DisruptionViewHolder viewHolder = new DisruptionViewHolder();
			viewHolder.routeView = (TextView) rowView.findViewById(ResourceIds.ViewIds.DISRUPTION_ROUTE);
			viewHolder.descriptionView = (TextView) rowView.findViewById(ResourceIds.ViewIds.DISRUPTION_DESCRIPTION);
			viewHolder.infoIcon = (ImageView) rowView.findViewById(ResourceIds.ViewIds.INFO_ICON);
			rowView.setTag(viewHolder);
		}

		// fill data
		DisruptionViewHolder holder = (DisruptionViewHolder) rowView.getTag();	
		ServiceDisruption disruption = values.get(position);

		// Text-only disruptions hide the route column with GONE, so the description takes its
		// space; the rest show the route number as text.
		if (disruption.isText()) {
			holder.routeView.setVisibility(View.GONE);
		}
		else {
			holder.routeView.setVisibility(View.VISIBLE);
			holder.routeView.setText(String.valueOf(disruption.getRouteNumber()));
		}

		// The icon's listener is set only in this branch. A recycled row whose icon is then made
		// GONE keeps its old listener, but the icon cannot be tapped while gone.
		if (disruption.isHasAdditionalInfoOnWebsite()) {
			holder.infoIcon.setVisibility(View.VISIBLE);

			// Set a listener for these icons
			holder.infoIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Announces the help title for accessibility, then opens the help screen in
					// whichever tab is current, not in a fixed tab.
					TramTrackerMainActivity.getInstance()
					.announceForAccessibility(
							activity.getString(
									ResourceIds.StringIds.DISRUPTION_INFO_TITLE
							)
					);
					Intent disruptionHelpIntent = new Intent(activity, DisruptionHelpActivity.class);
					disruptionHelpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					TramTrackerMainActivity.getInstance().showInTab(
							TramTrackerMainActivity.getInstance().getCurrentTab(),
							activity.getResources().getString(ResourceIds.StringIds.DISRUPTION_HELP_TITLE),
							disruptionHelpIntent);

				}
			});

		}
		else {
			holder.infoIcon.setVisibility(View.GONE);
		}

		holder.descriptionView.setText(disruption.getDisruptionDescription());

		// A tap on the row, outside the info icon, toggles the whole disruptions section on the
		// activity.
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.toggleDisruptionsSection();

			}
		});

		return rowView;
	}
}
