/*
 * Shows a dialog for one ticket outlet, with the outlet's name and address in its header and two
 * actions. The main button closes the dialog and asks the main activity for map directions to the
 * outlet. The secondary button closes it and opens the outlet's detail screen in the current tab.
 * Both actions make an accessibility announcement before they act.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.garlenix.tramtracker.objects.TicketOutlet;
import com.garlenix.tramtracker.ui.OutletActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import res.StringIds;

public class TicketOutletDialog extends StopActionDialog {

	/** The outlet */
	private TicketOutlet outlet;

	/** The context */
	private Context context;

	public TicketOutletDialog(Context context, TicketOutlet outlet) {
		super(context);
		// Both fields must be set before setupButtons runs. The header is filled from the outlet
		// at once, and the listeners read the context and outlet later when tapped.
		this.context = context;
		this.outlet = outlet;
		setupButtons();
	}

	/** Prepares the view and sets listeners. */
	private void setupButtons() {

		populateHeader();

		setButtonListener(new View.OnClickListener() {
			public void onClick(View v) {
				TicketOutletDialog.this.dismiss();
				TramTrackerMainActivity.getInstance().announceForAccessibility(context.getString(StringIds.outletDirections));
				// Coordinates are stored as integers in millionths of a degree, so dividing by
				// 1000000 turns 37500000 into 37.5.
				LatLng outletLocation = new LatLng((double) outlet.getLatitudeE6() / 1000000, (double) outlet.getLongitudeE6() / 1000000);
				TramTrackerMainActivity.getInstance().openMapDirections(outletLocation);
			}
		});

		setSecondaryListener(new View.OnClickListener() {
			public void onClick(View v) {
				TicketOutletDialog.this.dismiss();
				TramTrackerMainActivity.getInstance().announceForAccessibility(context.getString(StringIds.outletDetails));
				Intent intent = new Intent(context, OutletActivity.class);
				// CLEAR_TOP is set and the outlet travels as the "outlet_info" extra; showInTab
				// places the screen in whichever tab is current, not a fixed one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("outlet_info", outlet);
				TramTrackerMainActivity.getInstance().showInTab(TramTrackerMainActivity.getInstance().getCurrentTab(), context.getResources().getString(StringIds.outletTitle),
						intent);
			}
		});
	}

	/** Sets the dialog header details */
	private void populateHeader() {
		setFirstLine(outlet.getName());
		setSecondLine(getOutletAddress());
	}
	

	
	public String getOutletAddress() {
		return outlet.getAddress();
	}

}
