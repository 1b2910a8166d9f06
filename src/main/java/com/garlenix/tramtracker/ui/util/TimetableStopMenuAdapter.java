package com.garlenix.tramtracker.ui.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.MenuOption;
import com.garlenix.tramtracker.ui.TimetableStopActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;

/**
 * The adapter that displays the list of options on the side menu bar
 * of the timetable stop screen. Extends an {@link ArrayAdapter}
 */
public class TimetableStopMenuAdapter extends ArrayAdapter {

    private TimetableStopActivity activity;
    /**
     * Shared across instances. A new adapter rebuilds it, and getView indexes it directly.
     */
    private static ArrayList menuOptions;

    public TimetableStopMenuAdapter(TimetableStopActivity activity) {
        // createOptions runs inside the super call, so the static list is ready before the first
        // getView.
        super(activity, ResourceIds.LayoutIds.MENU_ITEM, createOptions());
        this.activity = activity;
    }

    /**
     * Populates a list of {@link MenuOption}'s that will be inserted into the
     * {@link ListView}
     * 
     * @return the list of timetable stop menu options
     */
    private static ArrayList createOptions() {
        // MenuOption IDs here (0 to 2) drive the switch in bindClickListener. Rows keep list
        // order.
        menuOptions = new ArrayList();
        // Add to favourites
        MenuOption addFav = new MenuOption(
                0, ResourceIds.DrawableIds.FAVOURITE,
                ResourceIds.StringIds.ADD_TO_FAVOURITES);
        menuOptions.add(addFav);
        // Nearby
        MenuOption location = new MenuOption(
                1,
                ResourceIds.DrawableIds.ACTION_LOCATION, ResourceIds.StringIds.NEARBY_STOPS);
        menuOptions.add(location);
        // Map
        MenuOption map = new MenuOption(
                2,
                ResourceIds.DrawableIds.MAP, ResourceIds.StringIds.VIEW_ON_MAP);
        menuOptions.add(map);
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
        
        // An ID without a case binds nothing, and a reused row then keeps the listener of its
        // earlier item.
        case 0:
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	 // The option label is spoken for accessibility first, then the
                	 // TimetableStopActivity action runs.
                	 TramTrackerMainActivity.getInstance().announceForAccessibility(
                	          activity.getString(item.getMenuResourceName()));
                     activity.addToFavourites();
                }
            });
            break;
        
        case 1:
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	 TramTrackerMainActivity.getInstance().announceForAccessibility(
                	          activity.getString(item.getMenuResourceName()));
                    // The Nearby option calls showNearby on the timetable activity.
                    activity.showNearby();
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
    static class TimetableStopMenuViewHolder {

        ImageView icon;
        TextView label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TimetableStopMenuViewHolder holder = null;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    ResourceIds.LayoutIds.MENU_ITEM, parent, false);
            // use holder pattern
            holder = new TimetableStopMenuViewHolder();
            holder.icon = (ImageView) convertView
                    .findViewById(ResourceIds.ViewIds.ICON);
            holder.label = (TextView) convertView
                    .findViewById(ResourceIds.ViewIds.LABEL);
            // tag
            convertView.setTag(holder);
        } else {
            // Every row is inflated here with its holder tagged, so the cast always holds for
            // reused views.
            holder = (TimetableStopMenuViewHolder) convertView.getTag();
        }

        // position indexes the static list, ordered like the list handed to super.
        final MenuOption current = (MenuOption) menuOptions.get(position);

        // set values
        holder.icon.setImageDrawable(activity.getResources().getDrawable(
                current.getMenuResourceIcon()));
        holder.label.setText(activity.getString(current
                .getMenuResourceName()));
        // bind listener
        bindClickListener(current, convertView);
        
         // Reattached on each bind. Touches mark the row pressed, and returning false keeps click
         // handling working.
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
