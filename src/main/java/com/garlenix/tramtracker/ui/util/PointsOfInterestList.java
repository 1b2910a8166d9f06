/*
 * Fills a LinearLayout with one inflated row per PointOfInterest, each showing its name and
 * description. The constructor fills the container straight away, and populate can be called again
 * to rebuild it from the same list.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.PointOfInterest;

import java.util.ArrayList;

public class PointsOfInterestList {
	private final Activity activity;		
	private final ArrayList pointsOfInterest;
	private LinearLayout container;

	public PointsOfInterestList(LinearLayout container, Activity activity, ArrayList pointsOfInterest) {
		this.container = container;
		this.activity = activity;
		this.pointsOfInterest = pointsOfInterest;
		populate();
	}
	
	private View createInterestView(int index) {

		View pointOfInterestView = activity.getLayoutInflater()
				.inflate(ResourceIds.LayoutIds.pointOfInterestRow, null, true);
		PointOfInterest poi = (PointOfInterest)pointsOfInterest.get(index);
		TextView nameView = (TextView)pointOfInterestView.findViewById(
                ResourceIds.ViewIds.poiName);
		TextView descriptionView = (TextView)pointOfInterestView.findViewById(
                ResourceIds.ViewIds.poiDescription);
		nameView.setText(poi.getName());
		descriptionView.setText(poi.getDescription());

		// Rows cannot take focus, so they behave as static text inside the container.
		pointOfInterestView.setFocusable(false);
		pointOfInterestView.setFocusableInTouchMode(false);
		return pointOfInterestView;
	}
	
	public void populate() {
		// Clearing first means a repeated call rebuilds the rows instead of appending duplicates.
		container.removeAllViews();
		for (int i = 0; i < pointsOfInterest.size(); i++) {
			View poiView = createInterestView(i);
			container.addView(poiView);
		}
	}

}
