/*
 * Feeds an expandable list in which each group is a route from the given list, headed by its
 * number and destinations, and each child is one travel direction of that route. A route has up to
 * two children: the up destination, when non-empty, comes first, followed by the non-empty down
 * destination. getChildrenCount and getChild apply the same emptiness checks, so positions line
 * up. Binding a child sets the route's up flag and picks one of two row layouts through a cache
 * keyed by route and direction. Tapping a child opens the routes screen for that route in a tab.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.ui.RoutesActivity;
import com.garlenix.tramtracker.ui.RoutesEntryActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import com.garlenix.tramtracker.ui.util.LayoutResolver;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteDirectionsAdapter extends BaseExpandableListAdapter {

    static class DirectionViewHolder {
        TextView titleText;
    }

    static class GroupViewHolder {
        TextView titleText;
    }

    private RoutesEntryActivity activity;
    /**
     * Maps the route number joined with the up flag, such as "86true", to the style returned by
     * LayoutResolver, so each route and direction is resolved only once; initial capacity is the
     * route count.
     */
    private HashMap layoutStyleCache;

    private ArrayList routes;

    public RouteDirectionsAdapter(RoutesEntryActivity context, ArrayList routes) {
        activity = context;
        this.routes = routes;
        layoutStyleCache = new HashMap(routes.size());
    }

    /**
     * Builds the accessibility announcement for a tapped direction: route number, separator, then
     * destination.
     */
    private String routeHeading(Route route, String destination) {
    	String title = "";
    	title = title.concat(route.getRouteNumber());
    	title = title.concat(activity.getString(ResourceIds.StringIds.routeDestinationSeparator));
    	title = title.concat(destination);
    	return title;
    }

    private String directionHeading(String destination) {
    	String title = activity.getResources().getString(ResourceIds.StringIds.directionPrefix);
        title = title.concat(destination);
        return title;
    }

    /**
     * Route "35", matched ignoring case, gets a fixed description resource. Any other route gets
     * its up destination appended whenever it is non-null, even if empty. The down destination and
     * its separator are added only when the down destination is non-blank after trimming.
     */
    private String getRouteDescription(Route route) {
        String description = route.getRouteNumber();

        description = description.concat(activity.getResources().getString(ResourceIds.StringIds.routeDescriptionSeparator));

        // special case for the 35
        if (route.getRouteNumber().equalsIgnoreCase("35")) {
            description = description.concat(activity.getResources().getString(ResourceIds.StringIds.route35Description));
        } else {
            if (route.getUpDestination() != null) {
                description = description.concat(route.getUpDestination());
            }

            if (route.getDownDestination() != null && !route.getDownDestination().trim().equals("")) {
                description = description.concat(activity.getResources().getString(ResourceIds.StringIds.destinationSeparator));
                description = description.concat(route.getDownDestination());
            }
        }

        return description;
    }

    /**
     * Child position 0 marks the route as up. With an empty up destination, the flag keeps the
     * value last set while binding.
     */
    private void openRoute(Route route, int childPosition) {
        if (route.getUpDestination() != null && !route.getUpDestination().isEmpty()) {
            route.setIsUpDestination((childPosition == 0) ? true : false);
        }

        Intent BaseIntent = new Intent(activity, RoutesActivity.class);
        // When coming from favourites, the intent is rebuilt on tab group 2 and shown in tab 1;
        // otherwise it uses the activity as context and goes to tab 2.
        int tab = 1;

        // load up the tab view if the from favourites flag is set
        if (activity.fromFavourites) {
            ActivityGroup group = TramTrackerMainActivity.getInstance().prepareTabGroup(2);
            BaseIntent = new Intent(group, RoutesActivity.class);
        } else {
            tab = 2;
        }

        BaseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        BaseIntent.putExtra("from_fav", activity.fromFavourites);
        BaseIntent.putExtra("route_info", route);
        TramTrackerMainActivity.getInstance().showInTab(tab, activity.getResources().getString(ResourceIds.StringIds.routeScreenTitle), BaseIntent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child 0 is the up destination when it is set, and any other child the down destination.
        if (childPosition == 0 && ((Route) routes.get(groupPosition)).getUpDestination() != null
                && ((Route) routes.get(groupPosition)).getUpDestination().length() > 0) {
            return ((Route) routes.get(groupPosition)).getUpDestination();
        }

        return ((Route) routes.get(groupPosition)).getDownDestination();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Each group has at most two children, so groupPosition * 10 + childPosition is distinct
        // for every row; for example, group 3 child 1 gives 31. hasStableIds depends on this.
        return (groupPosition * 10) + childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        final DirectionViewHolder holder;

        final Route route = (Route) getGroup(groupPosition);
        final String destination = (String) getChild(groupPosition, childPosition);

        // Both child rows share this Route object, so the flag reflects whichever child was bound
        // last. It is true only for child 0 when an up destination exists.
        route.setIsUpDestination((childPosition == 0 && route.getUpDestination() != null
                && route.getUpDestination().length() > 0) ? true : false);

        LayoutInflater inflator = activity.getLayoutInflater();

        // The key concatenates the number with "true" or "false", so the up and down rows of one
        // route are cached separately.
        if (!layoutStyleCache.containsKey(route.getRouteNumber()+route.isUpDestination())) {
            layoutStyleCache.put(route.getRouteNumber()+route.isUpDestination(), new LayoutResolver(activity).getLayoutStyle(route.getRouteNumber(), route.isUpDestination()));
        }

        int layoutStyle = (Integer) layoutStyleCache.get(route.getRouteNumber()+route.isUpDestination());

        // Style 0 selects the standard row layout and any other value the alternate one. A new row
        // is inflated on every call, and convertView is not reused.
        if (layoutStyle == 0) {
        	view = inflator.inflate(ResourceIds.LayoutIds.routeDirectionItem, parent, false);
        } else {
        	view = inflator.inflate(ResourceIds.LayoutIds.routeDirectionItemAlternate, parent, false);
        }

        holder = new DirectionViewHolder();

        holder.titleText = (TextView) view.findViewById(ResourceIds.ViewIds.directionText);
        holder.titleText.setText(directionHeading(destination));

        // Listeners are attached on every bind and capture this call's route, destination and
        // child position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	TramTrackerMainActivity.getInstance().announceForAccessibility(routeHeading(route, destination));
                openRoute(route, childPosition);
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Marks the row pressed and returns false, so the touch still reaches the click
				// listener.
				v.setPressed(true);
				return false;
			}
		});

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Route parent = (Route) routes.get(groupPosition);
        int count = 0;

        // Gives 0, 1 or 2. A route with only a down destination has one child, which getChild
        // resolves to the down destination.
        if (parent.getUpDestination() != null && parent.getUpDestination().length() > 0) {
            count++;
        }

        if (parent.getDownDestination() != null && parent.getDownDestination().length() > 0) {
            count++;
        }

        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return routes.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return routes.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        View view = convertView;
        final GroupViewHolder holder;

        // A recycled group row carries its holder in the tag, so findViewById runs only when the
        // row is first inflated.
        if ( convertView == null ) {
            LayoutInflater inflator = activity.getLayoutInflater();
            view = inflator.inflate(ResourceIds.LayoutIds.routeDirectionGroup, parent, false);

            holder = new GroupViewHolder();
            holder.titleText = (TextView) view
                    .findViewById(ResourceIds.ViewIds.groupTitleText);

            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        Route group = (Route) getGroup(groupPosition);
        holder.titleText.setText(getRouteDescription(group));
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
