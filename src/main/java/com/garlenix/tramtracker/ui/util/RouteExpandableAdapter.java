/*
 * Feeds an expandable list of timetable routes. Each group is a Route whose title joins its number
 * and destinations, and each child is one direction that opens that route's timetable when tapped.
 * getChildrenCount, getChild and isUpChild share one blank-means-absent rule, so a route with a
 * blank up destination shows its down destination at child 0. Binding a child writes the direction
 * into the shared Route object, and that direction drives both the background-style cache key and
 * the route passed to the timetable screen.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.ui.TimetableRouteActivity;
import com.garlenix.tramtracker.ui.TimetableRoutesActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;
import java.util.HashMap;

import com.garlenix.tramtracker.ui.util.LayoutResolver;

/**
 * Lists routes as groups with up to two children each: child 0 is the up destination when it is not
 * blank, and any other child is the down destination.
 */
public class RouteExpandableAdapter extends BaseExpandableListAdapter
{
	private TimetableRoutesActivity activity;
	private ArrayList routes;
	/**
	 * Keys are the route number concatenated with the boolean direction, so "96" with true gives
	 * "96true". Values are the Integer style from LayoutResolver, possibly null.
	 */
	private HashMap layoutCache;
	
	public RouteExpandableAdapter(TimetableRoutesActivity activity, ArrayList routes)
	{
		this.activity = activity;
		this.routes = routes;
		layoutCache = new HashMap(routes.size());
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}
	
	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
	
	/**
	 * Position 0 maps to the up destination when it is not blank; every other child maps to the down destination.
	 */
	public Object getChild(int groupPosition, int childPosition)
	{
		if (isUpChild(groupPosition, childPosition))
			return ((Route)routes.get(groupPosition)).getUpDestination();
		else
			return ((Route)routes.get(groupPosition)).getDownDestination();
	}
	
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids stay distinct while a group has fewer than ten children, which holds here since at
		// most two exist. For example, group 3, child 1 gives 31.
		return groupPosition * 10 + childPosition;
	}
	
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		final Route route = (Route)getGroup(groupPosition);
		final String destination = (String)getChild(groupPosition, childPosition);
		
		// The flag is set before the cache lookup because both the key and the chosen layout
		// depend on this child's direction.
		if (isUpChild(groupPosition, childPosition))
			route.setIsUpDestination(true);
		else
			route.setIsUpDestination(false);
		
		LayoutInflater inflater = activity.getLayoutInflater();
		
		int expandedLayoutId;
		
		// background style is looked up once per route and direction
		if (!layoutCache.containsKey(route.getRouteNumber() + route.isUpDestination()))
			layoutCache.put(route.getRouteNumber() + route.isUpDestination(), new LayoutResolver(activity).getBackgroundStyle(route.getRouteNumber(), route.isUpDestination()));
		
		Integer bgStyle = ((Integer)layoutCache.get(route.getRouteNumber() + route.isUpDestination()));
		
		// Style 0 picks the dark grey layout. Any other value, including null, picks the default
		// layout.
		if (bgStyle != null && bgStyle.intValue() == 0)
			expandedLayoutId = R.layout.route_expanded_list_entry_dark_grey;
		else
			expandedLayoutId = R.layout.route_expanded_list_entry;

		// A fresh view is inflated on every call instead of reusing convertView, which may carry
		// the other of the two layouts.
		convertView = inflater.inflate(expandedLayoutId, parent, false);
		
		ChildViewHolder holder = new ChildViewHolder();
		holder.titleView = (TextView) convertView.findViewById(R.id.expanded_route_destination_name);
		
		convertView.setTag(holder);
		
		holder.titleView.setText(withDirectionPrefix(destination));
		
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TramTrackerMainActivity.getInstance().announceForAccessibility(routeTrackingLabel(route, destination));
				// Direction 0 means up and 1 means down, recomputed from the positions at tap
				// time.
				openTimetable(route, isUpChild(groupPosition, childPosition) ? 0 : 1);
			}
		});
		
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after the pressed state is set.
				v.setPressed(true);
				return false;
			}
		});
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		Route route = (Route)routes.get(groupPosition);
		int size = 0;
		
		// Blank counts as absent. With up "" and down "B" the group has one child, and child 0 is
		// "B".
		if (route.getUpDestination() != null && route.getUpDestination().length() > 0)
			size++;
		
		if (route.getDownDestination() != null && route.getDownDestination().length() > 0)
			size++;

		return size;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return routes.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return routes.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		GroupViewHolder holder;
		
		// Group rows reuse convertView and its GroupViewHolder, so only the title text changes per
		// position.
		if (convertView == null)
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.route_list_entry, parent, false);
		
			holder = new GroupViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.route_destination_name);
		
			convertView.setTag(holder);
		}
		else
			holder = (GroupViewHolder) convertView.getTag();

		final Route route = (Route)getGroup(groupPosition);
	
		holder.titleView.setText(groupTitle(route));

		return convertView;
    }
    
    private String withDirectionPrefix(String destination)
    {    	
		return activity.getResources().getString(R.string.timetable_route_invoke_to_prefix).concat(destination);
    }
    
    private String routeTrackingLabel(Route route, String destination)
    {
    	return route.getRouteNumber().concat(activity.getString(R.string.send_track_route_message)).concat(destination);
    }
    
    private String groupTitle(Route route)
	{
		String groupTitle = route.getRouteNumber().concat(activity.getResources().getString(R.string.route_dialog_entry));
		
		// A non-null but empty up destination is still appended, while the down destination must
		// be non-blank after trimming. For example, number "96", up "A" and down " " yield "96",
		// the entry text and "A" only.
		if (route.getUpDestination() != null)
			groupTitle = groupTitle.concat(route.getUpDestination());
		
		if (route.getDownDestination() != null && !route.getDownDestination().trim().equals(""))
			groupTitle = groupTitle.concat(activity.getResources().getString(R.string.timetable_route_single_route_connect)).concat(route.getDownDestination());
		
		return groupTitle;
	}
	
	private boolean isUpChild(int groupPosition, int childPosition)
	{
		String up = ((Route)routes.get(groupPosition)).getUpDestination();
		return childPosition == 0 && up != null && up.length() > 0;
	}
	
	private void openTimetable(Route route, int direction)
    {
		// The direction is written again here because the same Route object is flipped by
		// whichever child view was bound last, which may be the other direction.
		if (direction == 0)
			route.setIsUpDestination(true);
		else
			route.setIsUpDestination(false);
		
		Intent intent = new Intent(activity, TimetableRouteActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("route_info", route);
		// The timetable screen always opens in tab index 4 under the timetables title, with the
		// route passed as "route_info".
		TramTrackerMainActivity.getInstance().showInTab(4, activity.getResources().getString(R.string.home_timetables_tab), intent);
	}
	
	static class ChildViewHolder
	{
		TextView titleView;
	}
	
	static class GroupViewHolder
	{
		TextView titleView;
	}

}
