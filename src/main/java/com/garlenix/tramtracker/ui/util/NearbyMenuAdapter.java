/*
 * Backs a six-row nearby menu: each row shows an icon and label taken from a MenuOption, and a tap
 * announces the label through TramTrackerMainActivity's accessibility call and then runs one
 * NearbyActivity action. createOptions builds the list during the super call and also stores it
 * statically. getView reads that static list by position rather than through ArrayAdapter's own
 * item lookup. Each getView call fills a new or recycled row through NearbyViewHolder and rebinds
 * its click handler with bindClickListener.
 */
package com.garlenix.tramtracker.ui.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.MenuOption;
import com.garlenix.tramtracker.ui.NearbyActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;

public class NearbyMenuAdapter extends ArrayAdapter {

    private NearbyActivity activity;
    /**
     * Shared by every NearbyMenuAdapter; each construction replaces it with an identical list, so
     * getView positions still line up with the list handed to super.
     */
    private static ArrayList options;

    public NearbyMenuAdapter(NearbyActivity activity) {
        super(activity, R.layout.A, createOptions());
        this.activity = activity;
    }

    /**
     * Runs as the super argument, before the activity field is set, so it is static and touches no
     * instance state; IDs run 0 to 5 in list order.
     */
    private static ArrayList createOptions() {
        options = new ArrayList();
        MenuOption stopsOption = new MenuOption(0, R.drawable.f, R.string.R0);
        options.add(stopsOption);

        MenuOption routeStopsOption = new MenuOption(1, R.drawable.n, R.string.X0);
        options.add(routeStopsOption);

        MenuOption trackerStopsOption = new MenuOption(2, R.drawable.h, R.string.T0);
        options.add(trackerStopsOption);

        MenuOption outletsOption = new MenuOption(3, R.drawable.l, R.string.Y0);
        options.add(outletsOption);

        // Entries 4 and 5 use the same icon and label resources as the search entries in
        // FavouritesMenuAdapter.
        MenuOption trackerIdSearchOption = new MenuOption(4, R.drawable.o, R.string.Z0);
        options.add(trackerIdSearchOption);

        MenuOption searchOption = new MenuOption(5, R.drawable.m, R.string.W0);
        options.add(searchOption);

        return options;
    }

    /**
     * Maps the ID to an action: 0 showStops, 1 showRouteStops, 2 showTrackerStops, 3 showOutlets,
     * 4 openTrackerIdSearch and 5 openSearch. The announcement always comes before the action, and
     * an ID outside 0 to 5 binds nothing, so the view keeps any listener it had.
     */
    protected void bindClickListener(final MenuOption menuOption, View view) {

        switch (menuOption.getMenuID()) {
            case 0:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(menuOption.getMenuResourceName()));
                        activity.showStops();
                    }
                });
                break;
            case 1:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(menuOption.getMenuResourceName()));
                        activity.showRouteStops();
                    }
                });
                break;
            case 2:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(menuOption.getMenuResourceName()));
                        activity.showTrackerStops();
                    }
                });
                break;
            case 3:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(menuOption.getMenuResourceName()));
                        activity.showOutlets();
                    }
                });
                break;
            case 4:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(menuOption.getMenuResourceName()));
                        activity.openTrackerIdSearch();
                    }
                });
                break;
            case 5:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(menuOption.getMenuResourceName()));
                        activity.openSearch();
                    }
                });
                break;

        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NearbyViewHolder holder;
        // Only a newly inflated row looks up its ImageView and TextView; the holder goes into the
        // view tag so that reuse reads it back.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.A, parent, false);
            holder = new NearbyViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.s1);
            holder.label = (TextView) convertView.findViewById(R.id.t1);
            convertView.setTag(holder);
        } else {
            holder = (NearbyViewHolder) convertView.getTag();
        }

        // Because IDs equal positions, position 2 yields the option with ID 2, and the row and its
        // click action agree.
        MenuOption menuOption = (MenuOption) options.get(position);
        holder.icon.setImageDrawable(activity.getResources().getDrawable(menuOption.getMenuResourceIcon()));
        holder.label.setText(activity.getString(menuOption.getMenuResourceName()));
        // Set afresh on each call, since the recycled row may have shown another option.
        bindClickListener(menuOption, convertView);
        // Returning false leaves the touch unconsumed, so the row shows its pressed state and the
        // click listener still runs.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setPressed(true);
                return false;
            }
        });

        return convertView;
    }


    /**
     * Caches the two child views of a row, so rebinding a recycled row needs no lookups.
     */
    static class NearbyViewHolder {
        TextView label;
        ImageView icon;
    }

}
