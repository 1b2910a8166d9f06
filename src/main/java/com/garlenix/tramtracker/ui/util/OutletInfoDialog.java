/*
 * Action dialog for a ticket outlet, built on StopActionDialog. The constructor stores the outlet
 * first, because setupButtons fills the header from it and both button listeners capture it. The
 * main button dismisses the dialog and opens map directions to the outlet. The secondary button
 * dismisses the dialog and opens the outlet detail screen.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.garlenix.tramtracker.objects.TicketOutlet;
import com.garlenix.tramtracker.ui.OutletActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

public class OutletInfoDialog extends StopActionDialog {
	private Context context;
	private TicketOutlet outlet;
	
	public OutletInfoDialog(Context context, TicketOutlet outlet){
		super(context);
		this.context = context;
		this.outlet = outlet;
		
		setupButtons();
	}
	
	private void setupButtons(){
		populateHeader();
		setButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				TramTrackerMainActivity.getInstance().announceForAccessibility(context.getString(R.string.new_description_1_get_directions_to_stop));
				// Stored coordinates are millionths of a degree, so dividing by 1E6 gives degrees;
				// for example, -37813600 becomes -37.8136.
				LatLng latLng = new LatLng((outlet.getLatitudeE6() / 1E6), (outlet.getLongitudeE6() / 1E6));
			    TramTrackerMainActivity.getInstance().openMapDirections(latLng);
			}
		});
		
		setSecondaryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			    TramTrackerMainActivity.getInstance().announceForAccessibility(context.getString(R.string.outlet_info));
			    Intent intent = new Intent(context, OutletActivity.class);
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    intent.putExtra("outlet_info", outlet);
			    // This always opens in tab index 2, with the outlet passed under the "outlet_info"
			    // extra.
			    TramTrackerMainActivity.getInstance().showInTab(2, context.getResources().getString(R.string.outlet_screen), intent);				
			}		
		});
	}
	
	private void populateHeader(){
		setFooterText(outlet.getName());
		setFirstLine(getAddress());
	}
	
	public String getAddress(){
		return outlet.getAddress();
	}

}
