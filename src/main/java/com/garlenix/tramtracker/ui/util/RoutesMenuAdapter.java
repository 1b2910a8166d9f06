/*
 * Builds and shows the six-option side menu of the routes screen. createOptions fills a static
 * list that is both passed to ArrayAdapter and read directly in getView. Each row shows its
 * option's icon and string. bindClickListener maps the option's numeric ID to a RoutesActivity
 * action, announcing the option's label for accessibility first. Row views are recycled through a
 * holder kept in the view's tag.
 */
package com.garlenix.tramtracker.ui.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.MenuOption;
import com.garlenix.tramtracker.ui.RoutesActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;

/**
 * The adapter that displays the list of options on the side menu bar
 * of the routes screen. Extends an {@link ArrayAdapter}
 */
public class RoutesMenuAdapter extends ArrayAdapter {

    private RoutesActivity activity;
    /**
     * Static and reassigned by every construction, so all instances read the list built most
     * recently; its contents are the same each time.
     */
    private static ArrayList menuOptions;

    /**
     * createOptions runs inside the super call's arguments, so the static list exists before
     * ArrayAdapter receives it.
     */
    public RoutesMenuAdapter(RoutesActivity activity) {
        super(activity, ResourceIds.LayoutIds.MENU_ITEM, createOptions());
        this.activity = activity;
    }

    /**
     * Populates a list of {@link MenuOption}'s that will be inserted into the
     * {@link ListView}
     * 
     * @return the list of routes menu options
     */
    private static ArrayList createOptions() {
        // A new list is made on every call; appending to the old one would repeat the rows.
        menuOptions = new ArrayList();
        // All Stops
        MenuOption allStops = new MenuOption(
                0, ResourceIds.DrawableIds.ALL_STOPS,
                ResourceIds.StringIds.ALL_STOPS);
        // The first MenuOption argument is the ID that bindClickListener switches on. IDs 0 to 5
        // here match its cases, and list order matches row position.
        menuOptions.add(allStops);
        // Shelter stops
        MenuOption sheltersOnly = new MenuOption(
                1,
                ResourceIds.DrawableIds.SHELTER_STOPS, ResourceIds.StringIds.SHELTER_MENU);
        menuOptions.add(sheltersOnly);
        // Easy access
        MenuOption easyAccess = new MenuOption(
                2,
                ResourceIds.DrawableIds.EASY_ACCESS, ResourceIds.StringIds.EASY_ACCESS_STOPS);
        menuOptions.add(easyAccess);
        // Location
        MenuOption location = new MenuOption(
                3,
                ResourceIds.DrawableIds.ACTION_LOCATION, ResourceIds.StringIds.NEARBY_STOPS);
        menuOptions.add(location);
        // Tracker
        MenuOption tracker = new MenuOption(4,
                ResourceIds.DrawableIds.TRACKER_ICON, ResourceIds.StringIds.TRACKER_ID_SEARCH);
        menuOptions.add(tracker);
        // Search
        MenuOption search = new MenuOption(5,
                ResourceIds.DrawableIds.SEARCH, ResourceIds.StringIds.SEARCH);
        menuOptions.add(search);
        // Returns the same instance stored in the static field.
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
        // An ID with no case gets no new listener, so a recycled view would keep its previous one.
        case 0:
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each case announces the option's label string before running its action.
                    TramTrackerMainActivity.getInstance().announceForAccessibility(
                            activity.getString(item.getMenuResourceName()));
                    activity.showAllStops();
                }
            });
            break;
        case 1:
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TramTrackerMainActivity.getInstance().announceForAccessibility(
                            activity.getString(item.getMenuResourceName()));
                    activity.showShelterStops();
                }
            });
            break;
        case 2:
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TramTrackerMainActivity.getInstance().announceForAccessibility(
                            activity.getString(item.getMenuResourceName()));
                    activity.showEasyAccessStops();
                }
            });
            break;
        case 3:
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TramTrackerMainActivity.getInstance().announceForAccessibility(
                            activity.getString(item.getMenuResourceName()));
                    // ID 3 runs showSuburbView.
                    activity.showSuburbView();
                }
            });
            break;
        case 4:
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TramTrackerMainActivity.getInstance().announceForAccessibility(
                            activity.getString(item.getMenuResourceName()));
                    // ID 4 opens the tracker ID search, and ID 5 below opens the general search.
                    activity.openTrackerIdSearch();
                }
            });
            break;
        case 5:
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TramTrackerMainActivity.getInstance().announceForAccessibility(
                            activity.getString(item.getMenuResourceName()));
                    activity.openSearch();
                }
            });
            break;
        }
    }

    /**
     * Static class that holds and optimise the menu item views
     * 
     */
    static class RoutesMenuViewHolder {

        ImageView icon;
        TextView label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RoutesMenuViewHolder holder = null;

        // A null convertView gets a freshly inflated row with its icon and label cached in a
        // holder; a recycled row reuses the holder from its tag.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    ResourceIds.LayoutIds.MENU_ITEM, parent, false);
            // use holder pattern
            holder = new RoutesMenuViewHolder();
            holder.icon = (ImageView) convertView
                    .findViewById(ResourceIds.ViewIds.ICON);
            holder.label = (TextView) convertView
                    .findViewById(ResourceIds.ViewIds.LABEL);
            // tag
            convertView.setTag(holder);
        } else {
            holder = (RoutesMenuViewHolder) convertView.getTag();
        }

        // Reads the static list directly by position; position and index agree because the same
        // list backs the ArrayAdapter.
        final MenuOption current = (MenuOption) menuOptions.get(position);

        // set values
        holder.icon.setImageDrawable(activity.getResources().getDrawable(
                current.getMenuResourceIcon()));
        holder.label.setText(activity.getString(current
                .getMenuResourceName()));      
        // bind listener
        bindClickListener(current, convertView);
        
         // The click listener is rebound on every call because recycled rows may carry another
         // option's listener. This touch listener only marks the row pressed and returns false, so
         // the click still fires.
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
