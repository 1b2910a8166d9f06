package com.garlenix.tramtracker.ui.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.MenuOption;
import com.garlenix.tramtracker.ui.StopActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;

/**
 * The adapter that displays the list of options on the side menu bar
 * of the stop screen. Extends an {@link ArrayAdapter}
 */
public class StopMenuAdapter extends ArrayAdapter {

    private StopActivity activity;
    /**
     * Static and shared by all instances. Each constructor call rebuilds it, and getView reads it
     * by position.
     */
    private static ArrayList menuOptions;

    public StopMenuAdapter(StopActivity activity) {
        // createOptions is evaluated as the super argument, so the static list exists before any
        // row is drawn.
        super(activity, ResourceIds.LayoutIds.MENU_ITEM, createOptions());
        this.activity = activity;
    }

    /**
     * Populates a list of {@link MenuOption}'s that will be inserted into the
     * {@link ListView}
     * 
     * @return the list of stop menu options
     */
    private static ArrayList createOptions() {
        // The first MenuOption argument is the ID switched on in bindClickListener. Rows appear in
        // list order, with IDs 0, 1 and 2.
        menuOptions = new ArrayList();

        MenuOption add_favourite = new MenuOption(
                0, ResourceIds.DrawableIds.FAVOURITE, ResourceIds.StringIds.ADD_TO_FAVOURITES);
        menuOptions.add(add_favourite);

        MenuOption nearby = new MenuOption(
                1,
                ResourceIds.DrawableIds.ACTION_LOCATION, ResourceIds.StringIds.NEARBY_STOPS);
        menuOptions.add(nearby);

        MenuOption showOnMap = new MenuOption(
                2, ResourceIds.DrawableIds.MAP,
                ResourceIds.StringIds.VIEW_ON_MAP);
        menuOptions.add(showOnMap);

        return menuOptions;
    }

    /**
     * Binds listeners to the menu item views depending on their field values.
     * 
     * @param item the menu option
     * @param view the view
     */
    protected void bindClickListener(final MenuOption item, View view) {
        // Set on click listener depending item ID.
        switch (item.getMenuID()) {
        // Each ID needs a case. Otherwise a recycled row keeps the listener bound for its previous
        // item.
        case 0:
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is announced for accessibility before the StopActivity action is
                    // called.
                    TramTrackerMainActivity.getInstance().announceForAccessibility(
                            activity.getString(item.getMenuResourceName()));
                    activity.addStopToFavourites();
                }
            });
            break;
        case 1:
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TramTrackerMainActivity.getInstance().announceForAccessibility(
                            activity.getString(item.getMenuResourceName()));
                    activity.showNearbyStops();
                   
                }
            });
            break;
        case 2:
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TramTrackerMainActivity.getInstance().announceForAccessibility(
                            activity.getString(item.getMenuResourceName()));
                    activity.showStopOnMap();
                    
                }
            });
            break;
        }
    }

    /**
     * Static class that holds and optimise the menu item views
     * 
     */
    static class StopMenuViewHolder {

        ImageView icon;
        TextView label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StopMenuViewHolder holder = null;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    ResourceIds.LayoutIds.MENU_ITEM, parent, false);
            // use holder pattern
            holder = new StopMenuViewHolder();
            holder.icon = (ImageView) convertView
                    .findViewById(ResourceIds.ViewIds.ICON);
            holder.label = (TextView) convertView
                    .findViewById(ResourceIds.ViewIds.LABEL);

            // tag
            convertView.setTag(holder);
        } else {
            // Reused rows always come from this method, so the tag is always a StopMenuViewHolder.
            holder = (StopMenuViewHolder) convertView.getTag();
        }

        // Reads the static list, which holds the same options as the list given to super.
        final MenuOption current = (MenuOption) menuOptions.get(position);

        // set values
        holder.icon.setImageDrawable(activity.getResources().getDrawable(
                current.getMenuResourceIcon()));
        holder.label.setText(activity.getString(current
                .getMenuResourceName()));
        // bind listener
        bindClickListener(current, convertView);
        
         // Rebound on every call. Any touch sets the pressed state, and returning false lets the
         // click listener still fire.
         convertView.setOnTouchListener(new View.OnTouchListener() {
          
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            
            v.setPressed(true);
            return false; // Let the views background handle clicks
          }
        });

        return convertView;
    }

}
