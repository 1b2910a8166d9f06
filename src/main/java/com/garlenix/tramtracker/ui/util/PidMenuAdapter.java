/*
 * Drives a six-row menu for PIDActivity. createOptions builds the list as the super argument and
 * keeps it in a static field. getView turns each entry into a row through a cached PidViewHolder,
 * and bindClickListener attaches the action chosen by the entry's ID. Every action first announces
 * the option's label through TramTrackerMainActivity's accessibility call and then calls the
 * matching PIDActivity method.
 */
package com.garlenix.tramtracker.ui.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.MenuOption;
import com.garlenix.tramtracker.ui.PIDActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;

public class PidMenuAdapter extends ArrayAdapter {

    private PIDActivity activity;
    /**
     * A class-wide list that each constructor rebuilds; getView reads from it directly by
     * position.
     */
    private static ArrayList options;

    public PidMenuAdapter(PIDActivity activity) {
        super(activity, R.layout.A, createOptions());
        this.activity = activity;
    }

    /**
     * Six options with IDs 0 to 5 in list order. The first three match OnBoardMenuAdapter, and IDs
     * 4 and 5 use the same resources as the last two entries of NearbyMenuAdapter.
     */
    private static ArrayList createOptions() {
        options = new ArrayList();
        MenuOption favouriteOption = new MenuOption(0, R.drawable.i, R.string.Q0);
        options.add(favouriteOption);

        MenuOption nearbyOption = new MenuOption(1, R.drawable.l, R.string.Y0);
        options.add(nearbyOption);

        MenuOption mapOption = new MenuOption(2, R.drawable.g, R.string.S0);
        options.add(mapOption);

        MenuOption routeFilterOption = new MenuOption(3, R.drawable.j, R.string.U0);
        options.add(routeFilterOption);

        MenuOption trackerIdSearchOption = new MenuOption(4, R.drawable.o, R.string.Z0);
        options.add(trackerIdSearchOption);

        MenuOption searchOption = new MenuOption(5, R.drawable.m, R.string.W0);
        options.add(searchOption);

        return options;
    }


    /**
     * Dispatches on the option's ID: 0 toggleFavourite, 1 openNearby, 2 showStopOnMap, 3
     * showRouteFilterDialog, 4 openSearchTrackerId and 5 openSearch. An ID outside this range
     * binds no listener, so a recycled row would keep its old one.
     */
    protected void bindClickListener(final MenuOption menuOption, View view) {
        switch (menuOption.getMenuID()) {
            case 0:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(menuOption.getMenuResourceName()));
                        activity.toggleFavourite();
                    }
                });
                break;
            case 1:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(menuOption.getMenuResourceName()));
                        activity.openNearby();
                    }
                });
                break;
            case 2:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(menuOption.getMenuResourceName()));
                        activity.showStopOnMap();
                    }
                });
                break;
            case 3:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(menuOption.getMenuResourceName()));
                        activity.showRouteFilterDialog();
                    }
                });
                break;
            case 4:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(menuOption.getMenuResourceName()));
                        activity.openSearchTrackerId();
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
        PidViewHolder holder;
        if (convertView == null) {
            // Inflated with attachToRoot false because the list view adds the returned row itself;
            // the holder then caches the icon and label views.
            convertView = activity.getLayoutInflater().inflate(R.layout.A, parent, false);
            holder = new PidViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.s1);
            holder.label = (TextView) convertView.findViewById(R.id.t1);

            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder that the branch above stored in its tag.
            holder = (PidViewHolder) convertView.getTag();
        }

        // Position 3, for example, reads the option with ID 3, and the row gets the route filter
        // action.
        MenuOption menuOption = (MenuOption) options.get(position);
        holder.icon.setImageDrawable(activity.getResources().getDrawable(menuOption.getMenuResourceIcon()));
        holder.label.setText(activity.getString(menuOption.getMenuResourceName()));
        bindClickListener(menuOption, convertView);
        // Returns false after setting the pressed state, so the touch is not consumed and the
        // click listener still fires.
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
     * Holds the row's label and icon views so that rebinding skips findViewById.
     */
    static class PidViewHolder {
        TextView label;
        ImageView icon;
    }

}
