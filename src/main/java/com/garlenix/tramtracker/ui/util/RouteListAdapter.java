/*
 * Lists route names as checkable rows and keeps the checked routes in DisruptionsPreference, so
 * each row's checkmark shows whether its route number is stored there. getView reuses row views
 * through RouteViewHolder, sets each row's check state from the stored routes, and attaches a
 * click handler that toggles the check and adds or removes the route. extractRouteNumber cuts the
 * route number from the display text, and "3a" is stored and looked up as "4" in every path, so
 * adding, removing and checking agree. When a click leaves at least one route stored and the
 * activity is on tooltip step 1, the next tooltip is shown.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.garlenix.tramtracker.ui.DisruptionsActivity;

import java.util.ArrayList;

import resources.LayoutIds;
import resources.ViewIds;

public class RouteListAdapter extends ArrayAdapter {
    Activity activity;
    /**
     * Display texts in list order; the same list object is also passed to ArrayAdapter.
     */
    ArrayList routeNames;
    DisruptionsPreference disruptionsPrefs;
    /**
     * The view last bound at position 1; each such bind overwrites it.
     */
    View rowView;

    public RouteListAdapter(Activity a, ArrayList items) {
        super(a, LayoutIds.routeListItem, items);
        this.activity = a;
        this.routeNames = items;

        this.disruptionsPrefs = new DisruptionsPreference(a);
        DebugLog.log("Routes adapter setup");

    }

    static class RouteViewHolder {
        CheckedTextView checkedText;
    }

    private void bindHolder(View row, RouteViewHolder holder) {
        holder.checkedText = (CheckedTextView) row.findViewById(ViewIds.routeCheckedText);
    }

    /**
     * Takes the text before the first dash, drops the character just before the dash, then trims:
     * in "96 - Park Rd" the dash is at index 3, which gives "96". The text must contain a dash at
     * index 1 or later.
     */
    public String extractRouteNumber(String route) {
        int dashLocation = route.indexOf("-");
        return route.substring(0, dashLocation - 1).trim();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final RouteViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.routeListItem, parent, false);
            viewHolder = new RouteViewHolder();
            bindHolder(convertView, viewHolder);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RouteViewHolder) convertView.getTag();
        }

        viewHolder.checkedText.setText((CharSequence) routeNames.get(position));
        // A new listener is set on every bind because it captures position and viewHolder, and a
        // recycled row shows a different route.
        viewHolder.checkedText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("-- selected route: " + extractRouteNumber((String) routeNames.get(position)));

                // The view's current checked state decides whether the route is removed or added.
                if (viewHolder.checkedText.isChecked()) {
                    viewHolder.checkedText.setChecked(false);

                    String toRemove = extractRouteNumber((String) routeNames.get(position));
                    if (toRemove.equals("3a"))
                        toRemove = "4";
                    disruptionsPrefs.removeRoute(toRemove);
                } else {
                    viewHolder.checkedText.setChecked(true);
                    String toAdd = extractRouteNumber((String) routeNames.get(position));
                    if (toAdd.equals("3a"))
                        toAdd = "4";
                    disruptionsPrefs.addRoute(toAdd);
                }

                System.out.println("-- routes in array: " + disruptionsPrefs.getRoutesJson());

                if (disruptionsPrefs.getRoutes() != null && disruptionsPrefs.getRoutes().size() > 0) {
                    // The cast requires a DisruptionsActivity to host this adapter whenever a
                    // click leaves routes stored.
                    if (((DisruptionsActivity) activity).tooltipIndex == 1) {
                        ((DisruptionsActivity) activity).showNextTooltip();
                    }
                }
            }
        });

        // The stored routes are read on every bind, so rows stay in step with
        // DisruptionsPreference after clicks on other rows.
        final ArrayList routes = disruptionsPrefs.getRoutes();
        if (routes != null) {
            String routeNumber = extractRouteNumber((String) routeNames.get(position));
            if (routeNumber.equals("3a"))
                routeNumber = "4";

            if (routes.contains(routeNumber)) {
                viewHolder.checkedText.setChecked(true);
            } else {
                viewHolder.checkedText.setChecked(false);
            }
        }

        if (position == 1) {
            rowView = convertView;
        }
        return convertView;
    }

}
