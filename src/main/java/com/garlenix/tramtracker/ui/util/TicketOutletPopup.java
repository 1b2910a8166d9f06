/*
 * Fills a StopActionDialog with one ticket outlet's name, address and distance and wires its two
 * buttons. The constructor stores the outlet before addClickListeners binds the text, so the
 * outlet must be set first. The main button dismisses and opens map directions to the outlet; the
 * secondary button dismisses and shows OutletActivity in a tab with the outlet passed as the
 * "outlet_info" extra.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.garlenix.tramtracker.objects.NearbyTicketOutlet;
import com.garlenix.tramtracker.ui.OutletActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.text.DecimalFormat;

public class TicketOutletPopup extends StopActionDialog {

	private NearbyTicketOutlet outlet;
	private Context context;

	public TicketOutletPopup(Context context, NearbyTicketOutlet outlet) {
		super(context);
		
		this.context = context;
		this.outlet = outlet;
		
		addClickListeners();
	}
	
	private void addClickListeners() {
		bindOutlet();
		
		setButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				
				TramTrackerMainActivity.getInstance().announceForAccessibility(context.getString(ResourceIds.StringIds.announceOpeningDirections));
									
				// Open directions to the outlet (coordinates are stored in microdegrees)
				LatLng latLng = new LatLng((double) outlet.getTicketOutlet().getLatitudeE6() / 1000000d, (double) outlet.getTicketOutlet().getLongitudeE6() / 1000000d);
				TramTrackerMainActivity.getInstance().openMapDirections(latLng);
			}
		});
		
		setSecondaryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				
				TramTrackerMainActivity.getInstance().announceForAccessibility(context.getString(ResourceIds.StringIds.announceOpeningOutlet));
										
				// Pass the outlet info as an extra to the intent
				// and show it in a tab.
				Intent intent = new Intent(context, OutletActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP reuses an OutletActivity already in the task, closing
				// the activities above it, rather than stacking another.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("outlet_info", outlet.getTicketOutlet());
				TramTrackerMainActivity.getInstance().showInTab(0, context.getResources().getString(ResourceIds.StringIds.outletTabTitle), intent);
			}
		});
	}
	
	private String formatDistance() {
		String distanceText;
		
		// Below 1000 the distance is shown as whole metres, e.g. 850 plus the metres suffix.
		if (outlet.getIntDistance() < 1000) {
			distanceText = String.valueOf(outlet.getIntDistance()).concat(context.getResources().getString(ResourceIds.StringIds.metresSuffix));
		} else {
			double kilometres = (double) outlet.getIntDistance() / 1000d;
			// The pattern keeps one decimal, rounding half-even by DecimalFormat's default: 1234
			// gives "1.2", 1250 gives "1.2" and 1260 gives "1.3".
			distanceText = new DecimalFormat("##.0").format(kilometres).concat(context.getResources().getString(ResourceIds.StringIds.kilometresSuffix));
		}
		
		return distanceText;
	}
	
	private void bindOutlet() {
		setFooterText(outlet.getTicketOutlet().getName());
		setFirstLine(getAddress());
		setSecondLine(formatDistance());
	}

	public String getAddress() {
		return outlet.getTicketOutlet().getAddress();
	}
}
