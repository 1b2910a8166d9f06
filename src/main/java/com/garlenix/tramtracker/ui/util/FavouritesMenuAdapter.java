/*
 * Supplies the three rows of a favourites menu list, where each row shows a MenuOption's icon and
 * label and a tap first announces the label for accessibility and then calls a FavouritesActivity
 * method. The constructor builds the option list through createOptions, which also keeps it in a
 * static field. getView reads that field by position, fills a new or recycled row through a view
 * holder, and then has bindClickListener attach the action chosen by the option's ID.
 */
package com.garlenix.tramtracker.ui.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.MenuOption;
import com.garlenix.tramtracker.ui.FavouritesActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;

public class FavouritesMenuAdapter extends ArrayAdapter {

    private FavouritesActivity activity;
    /**
     * Static, so all instances share it and each constructor call replaces it; createOptions
     * always builds the same list, so a position maps to the same option either way.
     */
    private static ArrayList options;

    public FavouritesMenuAdapter(FavouritesActivity activity) {
        super(activity, R.layout.A, createOptions());
        this.activity = activity;
    }

    /**
     * Must be static because its result is the super argument, and Java allows no instance calls
     * there. IDs 0 to 2 equal the list positions and select the cases in bindClickListener.
     */
    private static ArrayList createOptions() {
        options = new ArrayList();
        MenuOption manageFavouritesOption = new MenuOption(0, R.drawable.k, R.string.V0);
        options.add(manageFavouritesOption);

        MenuOption trackerIdSearchOption = new MenuOption(1, R.drawable.o, R.string.Z0);
        options.add(trackerIdSearchOption);

        MenuOption searchOption = new MenuOption(2, R.drawable.m, R.string.W0);
        options.add(searchOption);

        return options;
    }


    /**
     * Chooses the action by menu ID rather than position; an ID with no case sets no listener, so
     * a recycled row would keep the one it had.
     */
    protected void bindClickListener(final MenuOption menuOption, View view) {
        switch (menuOption.getMenuID()) {
            case 0:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(menuOption.getMenuResourceName()));
                        activity.openManageFavourites();
                    }
                });
                break;
            case 1:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(menuOption.getMenuResourceName()));
                        activity.openTrackerIdSearch();
                    }
                });
                break;
            case 2:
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
        FavouritesViewHolder holder;
        // A fresh row stores its holder as the view tag so that later reuse of the row skips the
        // findViewById lookups.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.A, parent, false);
            holder = new FavouritesViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.s1);
            holder.label = (TextView) convertView.findViewById(R.id.t1);
            convertView.setTag(holder);
        } else {
            holder = (FavouritesViewHolder) convertView.getTag();
        }

        MenuOption menuOption = (MenuOption) options.get(position);
        holder.icon.setImageDrawable(activity.getResources().getDrawable(menuOption.getMenuResourceIcon()));
        holder.label.setText(activity.getString(menuOption.getMenuResourceName()));
        // Rebound on every call because a recycled row may now show a different option.
        bindClickListener(menuOption, convertView);
        // Marks the row pressed on any touch and returns false, so the event is not consumed and
        // the click listener still fires.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setPressed(true);
                return false;
            }
        });

        return convertView;
    }


    static class FavouritesViewHolder {
        TextView label;
        ImageView icon;
    }

}
