/*
 * Builds a stop action dialog for one point of interest, with its name in the footer and its
 * description in the first line. Each of the two buttons dismisses the dialog, announces an
 * accessibility message and then acts through the main activity singleton. The primary button asks
 * for map directions to the point's coordinates. The secondary button opens the point's detail
 * screen in the current tab.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.objects.PointOfInterest;
import com.garlenix.tramtracker.ui.PointOfInterestActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

public class PointOfInterestDialog extends StopActionDialog
{
	private Context context;
	private PointOfInterest poi;
	
	public PointOfInterestDialog(Context context, PointOfInterest poi)
	{
		super(context);
		// The fields are assigned before setUpListeners runs because the listeners and the title
		// text read poi and context.
		this.context = context;
		this.poi = poi;
	
		setUpListeners();
	}
	
	private void setUpListeners()
	{
		populateTitleAndMessage();
		
		setButtonListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				dismiss();
				TramTrackerMainActivity.getInstance().announceForAccessibility(context.getString(R.string.alert_message_directions));
				
				//open the map application
				LatLng poiLocation = new LatLng(poi.getLatitude(), poi.getLongitude()); 
				
				TramTrackerMainActivity.getInstance().openMapDirections(poiLocation);
			}
		});
		
		setSecondaryListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				dismiss();
				TramTrackerMainActivity.getInstance().announceForAccessibility(context.getString(R.string.alert_message_view_poi_details));
				
				//open view details activity
				Intent intent = new Intent(context, PointOfInterestActivity.class);
				// The point travels as the "poi_info" extra. showInTab reuses the current tab
				// index under the point-of-interest title.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("poi_info", poi);
				TramTrackerMainActivity.getInstance().showInTab(TramTrackerMainActivity.getInstance().getCurrentTab(), context.getResources().getString(R.string.point_of_interest_tab_title), intent);
			}
		});
	}
	
	private void populateTitleAndMessage()
	{
		setFooterText(poi.getName());
		setFirstLine(poi.getDescription());
	}
}
