/*
 * Shows each ServiceDisruption as a row with an optional route number, a description and an
 * optional info icon, reusing recycled rows through a cached view holder. Tapping the row toggles
 * the disruptions panel on the owning OnBoardActivity. Tapping the info icon opens
 * DisruptionHelpActivity in the current tab. Each visibility is set in both branches of its check,
 * so a recycled row carries no visibility state over from its previous item.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.ServiceDisruption;
import com.garlenix.tramtracker.ui.DisruptionHelpActivity;
import com.garlenix.tramtracker.ui.OnBoardActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;

public class ServiceDisruptionAdapter extends ArrayAdapter {

	private final OnBoardActivity activity;
	private final ArrayList disruptions;

	public ServiceDisruptionAdapter(OnBoardActivity p, ArrayList disruptionsList) {
		super(p, ResourceIds.LayoutIds.serviceDisruptionRow, disruptionsList);
		activity = p;
		disruptions = disruptionsList;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
        ServiceDisruptionViewHolder holder;
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(ResourceIds.LayoutIds.serviceDisruptionRow, parent, false);
            holder = new ServiceDisruptionViewHolder();
            holder.routeNumberView = (TextView) rowView.findViewById(ResourceIds.ViewIds.routeNumberView);
            holder.descriptionView = (TextView) rowView.findViewById(ResourceIds.ViewIds.disruptionDescriptionView);
            holder.infoIcon = (ImageView) rowView.findViewById(ResourceIds.ViewIds.infoIcon);
            rowView.setTag(holder);
		}
		else{
            holder = (ServiceDisruptionViewHolder) rowView.getTag();
        }

		ServiceDisruption disruption = (ServiceDisruption) disruptions.get(position);
        // Text-only disruptions have no route, so the number view is GONE and takes no space;
        // otherwise the route number is shown as text.
        if (disruption.isText()) {
            holder.routeNumberView.setVisibility(View.GONE);
        }
        else{
            holder.routeNumberView.setVisibility(View.VISIBLE);
            holder.routeNumberView.setText(String.valueOf(disruption.getRouteNumber()));
        }

        if (disruption.isHasAdditionalInfoOnWebsite()) {
            // if there is additional info to show, show the info icon
            holder.infoIcon.setVisibility(View.VISIBLE);
            // Announces the additional-info message for accessibility, then shows the help page in
            // whichever tab is current rather than a fixed tab.
            holder.infoIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(ResourceIds.StringIds.additionalInfoMessage));
					Intent intent = new Intent(activity, DisruptionHelpActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					TramTrackerMainActivity.getInstance().showInTab(TramTrackerMainActivity.getInstance().getCurrentTab(),
							activity.getResources().getString(ResourceIds.StringIds.disruptionHelpTitle), intent);
				}
			});
		} else {
			// otherwise, hide the icon
			holder.infoIcon.setVisibility(View.GONE);
		}

        holder.descriptionView.setText(disruption.getDisruptionDescription());

		// Replaced on every bind; any tap on the row toggles the panel rather than selecting the
		// item.
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.toggleDisruptionsPanel();
			}
		});
		return rowView;
	}

	static class ServiceDisruptionViewHolder{
		TextView routeNumberView;
		TextView descriptionView;
		ImageView infoIcon;
	}
	
}
