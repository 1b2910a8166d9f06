/*
 * Builds the rows of the route filter and keeps a shared list of selection strings in step with
 * their toggles. rebuild lays out a none row at index 0, an all-routes row at index 1 and one row
 * per route after that, and the toggle loops rely on this order by starting at index 1. The list
 * holds the filterNone marker, which is independent of the rest, plus either the filterAllRoutes
 * marker or a single route number. Each toggle click edits the list, sets the other toggles and
 * announces the change for accessibility.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class RouteFilterView {

	private final Activity activity;
	
	private LinearLayout container;
	private final ArrayList routes;
	/**
	 * Same list object the caller passed in and that getSelected returns; it is edited in place
	 * and never replaced.
	 */
	private ArrayList selected;
	
	public RouteFilterView(LinearLayout container, Activity activity, ArrayList routes, ArrayList selected) {
		this.container = container;
		this.activity = activity;
		this.routes = routes;
		this.selected = selected;
		
		rebuild();
	}
	
	private boolean isAllSelected() {
		if (!selected.isEmpty()) {
			for (Iterator itt = selected.iterator(); itt.hasNext();) {
				String sel = (String) itt.next();
				if (sel.equalsIgnoreCase(activity.getResources().getString(ResourceIds.StringIds.filterAllRoutes))) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Removes every entry except filterNone markers, leaving the none choice untouched; for
	 * example [filterNone, "96"] becomes [filterNone].
	 */
	private void removeOtherSelections() {
		if (!selected.isEmpty()) {
			for (int i = 0; i < selected.size(); i++) {
				String sel = (String) selected.get(i);
				if (!sel.equalsIgnoreCase(activity.getResources().getString(ResourceIds.StringIds.filterNone))) {
					selected.remove(sel);
					// Stepping back after a removal keeps the loop from skipping the entry that
					// shifted into slot i.
					i--;
				}
			}
		}
	}
	
	private String routeLabel(Route route) {
		// Produces prefix, route number, separator and destination in that order.
		return "".concat(activity.getResources().getString(ResourceIds.StringIds.routeLabelPrefix)).concat(route.getRouteNumber()).concat(activity.getResources().getString(ResourceIds.StringIds.labelSeparator)).concat(route.getDestination());
	}

	private View buildAllRow() {
		View v = activity.getLayoutInflater().inflate(ResourceIds.LayoutIds.filterRow, null, true);
		final TextView tv = (TextView) v.findViewById(ResourceIds.ViewIds.filterRowLabel);
		final ToggleButton toggle = (ToggleButton) v.findViewById(ResourceIds.ViewIds.filterRowToggle);
		tv.setText(activity.getResources().getString(ResourceIds.StringIds.allRoutesLabel));
		
		v.setFocusable(false);
		v.setFocusableInTouchMode(false);
		
		if (isAllSelected()) {
			toggle.setChecked(true);
		} else {
			toggle.setChecked(false);
		}
		
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (toggle.isChecked()) {
	        		TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(ResourceIds.StringIds.announceAllSelected));
	        		selectAll();
	        	} else {
	        		TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(ResourceIds.StringIds.announceAllDeselected));
	        		clearAll();
	        	}
			}
		});
		
		return v;
	}
	
	private String withSuffix(String base) {
		// Spoken text for a tapped route: its label, the separator, then the announceSelected
		// string.
		return base.concat(activity.getString(ResourceIds.StringIds.labelSeparator)).concat(activity.getString(ResourceIds.StringIds.announceSelected));
	}
	
	private View buildNoneRow() {
		View v = activity.getLayoutInflater().inflate(ResourceIds.LayoutIds.filterRow, null, true);
		final TextView tv = (TextView) v.findViewById(ResourceIds.ViewIds.filterRowLabel);
		final ToggleButton toggle = (ToggleButton) v.findViewById(ResourceIds.ViewIds.filterRowToggle);
		final ImageView iv = (ImageView) v.findViewById(ResourceIds.ViewIds.filterRowIcon);
		
		tv.setText(activity.getResources().getString(ResourceIds.StringIds.noneLabel));
		iv.setVisibility(View.VISIBLE);
		
		v.setFocusable(false);
		v.setFocusableInTouchMode(false);
		
		if (isNoneSelected()) {
			toggle.setChecked(true);
		} else {
			toggle.setChecked(false);
		}
		
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        if (toggle.isChecked()) {
		        	TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(ResourceIds.StringIds.announceSelected));
		        	addNone();
		        } else {
		        	TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(ResourceIds.StringIds.announceDeselected));
		        	removeNone();
		        }
			}
		});
		
		return v;
	}
	
	/**
	 * position indexes routes, while the row ends up at container index position + 2 because of
	 * the none and all rows.
	 */
	private View buildRouteRow(int position) {
		View v = activity.getLayoutInflater().inflate(ResourceIds.LayoutIds.filterRow, null, true);
		final Route route = (Route) routes.get(position);
		final TextView tv = (TextView) v.findViewById(ResourceIds.ViewIds.filterRowLabel);
		final ToggleButton toggle = (ToggleButton) v.findViewById(ResourceIds.ViewIds.filterRowToggle);
		
		tv.setText(routeLabel(route));
		
		v.setFocusable(false);
		v.setFocusableInTouchMode(false);
		
		if (isRouteSelected(route.getRouteNumber())) {
			toggle.setChecked(true);
		} else {
			toggle.setChecked(false);
		}
		
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TramTrackerMainActivity.getInstance().announceForAccessibility(withSuffix(routeLabel(route)));
				selectRoute(route.getRouteNumber(), v);
			}
		});
		
		return v;
	}
	
	private boolean isNoneSelected() {
		if (!selected.isEmpty()) {
			for (Iterator itt = selected.iterator(); itt.hasNext();) {
				String sel = (String) itt.next();
				if (sel.equalsIgnoreCase(activity.getResources().getString(ResourceIds.StringIds.filterNone))) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	private void selectAll() {
		removeOtherSelections();
		selected.add(activity.getResources().getString(ResourceIds.StringIds.filterAllRoutes));
		
		// Starts at 1 to skip the none row, so the all row and every route row get checked.
		for (int i = 1; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			ToggleButton toggle = (ToggleButton) child.findViewById(ResourceIds.ViewIds.filterRowToggle);
			toggle.setChecked(true);
		}
	}
	
	private void addNone() {
		if (!isNoneSelected()) {
			selected.add(activity.getResources().getString(ResourceIds.StringIds.filterNone));
		}
	}
	
	/**
	 * Replaces any all marker or earlier route with routeNumber, keeping filterNone; e.g.
	 * [filterNone, "96"] with "11" gives [filterNone, "11"].
	 */
	private void selectRoute(String routeNumber, View v) {
		removeOtherSelections();
		selected.add(routeNumber);
		
		for (int i = 1; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			ToggleButton toggle = (ToggleButton) child.findViewById(ResourceIds.ViewIds.filterRowToggle);
			// Only the clicked toggle stays checked, which also unchecks the all row; tapping an
			// already checked route therefore leaves it checked and selected.
			if (toggle == v) {
				toggle.setChecked(true);
			} else {
				toggle.setChecked(false);
			}
		}
	}
	
	private boolean isRouteSelected(String routeNumber) {
		if (!selected.isEmpty()) {
			for (Iterator itt = selected.iterator(); itt.hasNext();) {
				String sel = (String) itt.next();
				// An all marker counts as selecting every route, so each route row starts checked
				// when all is chosen.
				if (sel.equalsIgnoreCase(activity.getResources().getString(ResourceIds.StringIds.filterAllRoutes)) || sel.equalsIgnoreCase(routeNumber)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	private void removeNone() {
		if (!selected.isEmpty()) {
			for (int i = 0; i < selected.size(); i++) {
				String sel = (String) selected.get(i);
				if (sel.equalsIgnoreCase(activity.getResources().getString(ResourceIds.StringIds.filterNone))) {
					// Mirror of removeOtherSelections: only filterNone entries are dropped, with
					// the same step back after each removal.
					selected.remove(sel);
					i--;
				}
			}
		}
	}
	
	/**
	 * Leaves only filterNone entries and unchecks every row from the all row on; the none row
	 * keeps its state.
	 */
	private void clearAll() {
		removeOtherSelections();
		
		for (int i = 1; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			ToggleButton toggle = (ToggleButton) child.findViewById(ResourceIds.ViewIds.filterRowToggle);
			toggle.setChecked(false);
		}
	}

	public ArrayList getSelected() {
		return selected;
	}

	/**
	 * Rebuilds all rows from routes and the current list, so toggles start in the state the list
	 * describes; the row order must stay none, all, routes for the index loops to hit the right
	 * rows.
	 */
	public void rebuild() {
		container.removeAllViews();
		
		View row = buildNoneRow();
		container.addView(row);
		row = buildAllRow();
		container.addView(row);
		
		int size = routes.size();
		for (int i = 0; i < size; i++) {
			row = buildRouteRow(i);
			container.addView(row);
		}
	}
}
