/*
 * Backs the expandable favourites list, where groups are the parent rows and each group's
 * favourites are its child rows, all read from one ArrayList of FavouritesGroup. Drag-and-drop
 * moves arrive in onDrop, which moves the favourite within or between groups and renumbers only
 * the affected tail of each touched group in the FavouriteStore. Each child row shows the stop
 * title and a route summary from describeRoutes, which passes the routesFiltered flag to and from
 * resolveRoutes; an icon appears when the all-routes marker is present. Delete goes through a
 * confirmation dialog to deleteFavourite, and edit opens AddFavouriteActivity in a tab.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.favourites.FavouriteStore;
import com.garlenix.tramtracker.objects.Favourite;
import com.garlenix.tramtracker.objects.FavouritesGroup;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.AddFavouriteActivity;
import com.garlenix.tramtracker.ui.ManageFavouritesActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;

public class FavouritesAdapter extends BaseExpandableListAdapter
		implements DragNDropExpandableListView.RemoveListener, DragNDropExpandableListView.DropListener {

	private ManageFavouritesActivity activity;
	private ArrayList<FavouritesGroup> groups;

	private FavouriteStore dataStore;
	/**
	 * Working flag that describeRoutes resets and resolveRoutes may set during one call, to choose
	 * the routes header; it has no meaning between calls.
	 */
	private boolean routesFiltered;
	private DragNDropExpandableListView listView;
	/**
	 * Caches a child row's views in its tag, so recycled rows skip the lookups.
	 */
	static class ChildViewHolder {
		TextView nameView;
		TextView stopView;
		TextView routesView;
		ImageView iconView;
		Button deleteButton;
		Button addButton;
	}
	static class FavouriteGroupViewHolder {
		TextView nameView;
	}
	/**
	 * Hides the dragged row and its drag icon with the DRAG_NORMAL colour, then restores both with
	 * the highlight colour when the drag ends.
	 */
	private DragNDropExpandableListView.DragListener dragListener = new DragNDropExpandableListView.DragListener() {

		@Override
		public void onDragStart(View itemView) {
			itemView.setVisibility(View.INVISIBLE);
			itemView.setBackgroundColor(activity.getResources().getColor(ResourceIds.ColorResources.DRAG_NORMAL));
			ImageView img = (ImageView)itemView.findViewById(ResourceIds.ViewIds.DRAG_ICON);
			if (img != null) { img.setVisibility(View.INVISIBLE); }
		}

		@Override
		public void onDragMove(int x, int y, DragNDropExpandableListView listView) {
		}

		@Override
		public void onDragEnd(View itemView) {
			itemView.setVisibility(View.VISIBLE);
			itemView.setBackgroundColor(activity.getResources().getColor(ResourceIds.ColorResources.DRAG_HIGHLIGHT));
			ImageView img = (ImageView)itemView.findViewById(ResourceIds.ViewIds.DRAG_ICON);
			if (img != null) { img.setVisibility(View.VISIBLE); }
		}
	};

	/**
	 * dragListener is set by its field initialiser before this body runs, so the list view
	 * receives a non-null listener.
	 */
	public FavouritesAdapter(DragNDropExpandableListView listView, ManageFavouritesActivity activity,
			ArrayList<FavouritesGroup> newGroups) {

		this.activity = activity;
		this.groups = newGroups;
		
		this.listView = listView; // Drag-and-drop listener
		this.listView.setDragListener(dragListener);
		this.listView.setDropListener(this);
		this.listView.setRemoveListener(this);
		
		this.dataStore = new FavouriteStore(this.activity);

	}

	/**
	 * The favourite is removed locally before renumbering, so the remaining favourites get orders
	 * 0..n-1 with no gap; deleting the second of four gives 0, 1, 2. Every remaining favourite is
	 * rewritten in the store, then the favourite is deleted there, then the activity refreshes.
	 */
	private void deleteFavourite(Favourite favourite,
			FavouritesGroup group) {

		// Remove the favourite from the group locally
		group.getFavourites().remove(favourite);
		// Since we've deleted an element, we must renumber all the
		// following items
		renumberFavourites(group);
		// Remove the favourite from the data store
		dataStore.deleteFavourite(group, favourite);
		// Update the favourites list
		activity.refreshFavourites();
		

	}
	
	/**
	 * Returns the PREFIX_LABEL string with text appended directly, with no separator.
	 */
	private String prefixWithLabel(String text) {
		return activity
				.getString(ResourceIds.StringIds.PREFIX_LABEL)
				.concat(text);
		
	}

	/**
	 * Puts the favourite under favourite_info and its group under group_info, then hands the
	 * intent to the main activity for tab 1 with the add-favourite title.
	 */
	private void editFavourite(Favourite favourite,
			FavouritesGroup group) {

		Intent addFavouriteIntent = new Intent(activity,
				AddFavouriteActivity.class);
		addFavouriteIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		addFavouriteIntent.putExtra("favourite_info", favourite);
		addFavouriteIntent.putExtra("group_info", group);
		TramTrackerMainActivity.getInstance().showInTab(
				1,
				activity.getResources().getString(
						ResourceIds.StringIds.ADD_FAVOURITE_TITLE),
				addFavouriteIntent);

	}

	/**
	 * Looks up the group first, then the child within its favourites; ArrayList.get throws if
	 * either position is out of range.
	 */
	private Favourite getFavourite(int groupPosition, int childPosititon) {
		return this.getFavouritesGroup(groupPosition).getFavourites()
				.get(childPosititon);
	}

	private FavouritesGroup getFavouritesGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	/**
	 * Builds the header, then the routes joined by ROUTE_SEPARATOR, then STOP_SEPARATOR, then the
	 * stop's city direction. A favourite with no route list uses all of the stop's routes under
	 * the default header. For example, routes {"1","19"} give the header, "1", the route
	 * separator, "19", the stop separator and the direction.
	 */
	private String describeRoutes(Favourite favourite) {

		String[] routes;
		String routesInfo;
		// Reset on every call because resolveRoutes only sets the flag true when it keeps a
		// specific route. Without this, a previous row's value would carry into this one.
		routesFiltered = false;
		if (favourite.getAlRoutes() == null) {
			// display routes based on what the stop supports
			routes = favourite.getStop().getRoutes();
		} else {
			// display routes based on what the user has chosen to filter by
			routes = resolveRoutes(favourite);
		}
		
		// Place the routes section header
		if (routesFiltered) {
			routesInfo = activity.getResources().getString(ResourceIds.StringIds.ROUTES_LABEL_SELECTED);
		}
		else {
			routesInfo = activity.getResources().getString(ResourceIds.StringIds.ROUTES_LABEL_DEFAULT);
		}
		
		// Place all the routes data
		for (int i = 0; i < routes.length; i++) {

			// A separator goes only between routes, never after the last. An empty array gives the
			// header followed directly by the stop separator.
			routesInfo = routesInfo.concat(routes[i]);
			if (i < routes.length - 1) {
				routesInfo = routesInfo
						.concat(activity.getResources().getString(ResourceIds.StringIds.ROUTE_SEPARATOR));
			}

		}
		
		routesInfo = routesInfo.concat(activity.getResources().getString(ResourceIds.StringIds.STOP_SEPARATOR));
		
		// Place all the destination info at the end
		routesInfo = routesInfo.concat(favourite.getStop().getCityDirection());
		
		return routesInfo;

	}

	/**
	 * Scans the stored routes in order, comparing without regard to case. The stop-routes marker
	 * wins at once: it clears the flag and returns the stop's full route list, ignoring later
	 * entries. The all-routes marker is skipped, and any other entry is kept and marks the result
	 * as filtered. For example, [all-routes marker, "19", "86"] returns {"19","86"} with the flag
	 * true, while a list holding only the all-routes marker returns an empty array with the flag
	 * false.
	 */
	private String[] resolveRoutes(Favourite favourite) {

		ArrayList<String> routes = new ArrayList<String>();
		for (String route : favourite.getAlRoutes()) {

			// If the stop routes marker is present, then display all the stop's routes
			if (route.equalsIgnoreCase(activity.getResources().getString(
					ResourceIds.StringIds.STOP_ROUTES_MARKER))) {
				routesFiltered = false;
				return favourite.getStop().getRoutes();
			}
			else if (!route.equalsIgnoreCase(activity.getResources().getString(
					ResourceIds.StringIds.ALL_ROUTES_MARKER))) {
				routesFiltered = true;
				routes.add(route);
			}

		}

		// Create our array for display use based on the data from the
		// favourites
		String[] display = new String[routes.size()];
		// Resolve the routes into an array
		display = routes.toArray(display);
		return display;

	}

	/**
	 * Renders the stop number, a colon and a space, then the stop name, such as 12 followed by ":
	 * " and the name.
	 */
	private String formatStopTitle(Stop stop) {

		return "".concat(String.valueOf(stop.getStopNumber())).concat(": ")
				.concat(stop.getStopName());

	}

	/**
	 * True only when the favourite has a route list that contains the all-routes marker, compared
	 * without regard to case; this decides whether the row icon shows.
	 */
	private boolean isAllRoutes(Favourite favourite) {

		// A favourite without a route filter has no all routes marker
		if (favourite.getAlRoutes() == null) {
			return false;
		}

		// If the all routes marker is present, then return true
		for (String route : favourite.getAlRoutes()) {

			if (route.equalsIgnoreCase(activity.getResources().getString(
					ResourceIds.StringIds.ALL_ROUTES_MARKER))) {
				return true;
			}

		}

		return false;

	}

	/**
	 * Gives every favourite in the group an order equal to its index, with one store update per
	 * favourite.
	 */
	private void renumberFavourites(FavouritesGroup group) {

		ArrayList<Favourite> favourites = group.getFavourites();

		for (int i = 0; i < favourites.size(); i++) {

			Favourite fav = favourites.get(i);
			// Renumber the favourite locally
			fav.setOrder(i);
			// Update the favourite in the database (i.e. renumber it)
			dataStore.updateFavourite(group, fav);

		}

	}

	/**
	 * Renumbers only from orderStartPosition to the end, since entries before it kept their
	 * indices. An empty group writes nothing.
	 */
	private void renumberFavouritesFrom(FavouritesGroup group,
			int orderStartPosition) {

		int totalFavourites = group.getFavourites().size();
		if (totalFavourites > 0) {
			
			for (int i = orderStartPosition; i < totalFavourites; i++) {

				Favourite fav = group.getFavourites().get(i);
				// renumber the favourite locally
				fav.setOrder(i);
				// Update the favourite in the database (i.e. renumber it)
				dataStore.updateFavourite(group, fav);

			}
		}

	}
	
	/**
	 * Each array holds a group index followed by a child index. A target group outside the list,
	 * or a negative target child, is ignored.
	 */
	@Override
	public void onDrop(int[] gropuPositionAndChildPosition,
			int[] groupPositionAndChildPosition2) {
		int from_group = gropuPositionAndChildPosition[0];
		int to_group = groupPositionAndChildPosition2[0];
		
		if (to_group < getGroupCount() && to_group >= 0) {
			int from_child = gropuPositionAndChildPosition[1];
			int to_child = groupPositionAndChildPosition2[1];
			
			if(to_child < 0)
				return;
			// The favourite is removed before it is inserted, so within one group the target index
			// refers to the list after the removal.
			FavouritesGroup dragGroup = groups.get(from_group);
			Favourite dragData = dragGroup.getFavourites().remove(from_child);
			FavouritesGroup dropGroup = groups.get(to_group);
			dropGroup.getFavourites().add(to_child, dragData);
			this.notifyDataSetChanged();
			this.listView.invalidateViews();
			
			// Within one group, only indices from the smaller of the two positions onward changed,
			// so moving child 5 to 2 renumbers from 2. Across groups, the source group shifted
			// from the removed index and the target group from the inserted index, so each is
			// renumbered from there.
			if(from_group == to_group) { // reorder within a group
				FavouritesGroup group = groups.get(from_group);
				int from_pos = 
						from_child < to_child ? from_child : to_child;
				renumberFavouritesFrom(group, from_pos);
			} else {
				// move from 1 group to another
				FavouritesGroup from_pos_group = groups.get(from_group);
				renumberFavouritesFrom(from_pos_group, gropuPositionAndChildPosition[1]);
				FavouritesGroup to_pos_group = groups.get(to_group);
				renumberFavouritesFrom(to_pos_group, groupPositionAndChildPosition2[1]);				
			}
			
			
		}		
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return getFavourite(groupPosition, childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs group and child into one number; group 3, child 7 gives 307.
		return groupPosition*100 + childPosition;
	}
	

	/**
	 * A row is inflated only when no recycled view is passed in. Text, icon and listeners are set
	 * again on every bind, so a recycled row reflects its current favourite.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		// reuse views
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(ResourceIds.LayoutIds.FAVOURITE_CHILD_ROW, parent, false);
			// configure view holder
			ChildViewHolder viewHolder = new ChildViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(ResourceIds.ViewIds.FAVOURITE_NAME);
			viewHolder.stopView = (TextView) convertView.findViewById(ResourceIds.ViewIds.FAVOURITE_STOP);
			viewHolder.routesView = (TextView) convertView.findViewById(ResourceIds.ViewIds.FAVOURITE_ROUTES);
			viewHolder.iconView = (ImageView) convertView.findViewById(ResourceIds.ViewIds.FAVOURITE_ICON);
			viewHolder.deleteButton = (Button) convertView.findViewById(ResourceIds.ViewIds.DELETE_BUTTON);
			viewHolder.addButton = (Button) convertView.findViewById(ResourceIds.ViewIds.ADD_BUTTON);
			convertView.setTag(viewHolder);
		}

		// fill data
		final ChildViewHolder holder = (ChildViewHolder) convertView.getTag();	
		// Kept final for the click listeners, which are set again below for this row's favourite
		// and group.
		final Favourite favourite = (Favourite) getChild(groupPosition, childPosition);
		final FavouritesGroup group = (FavouritesGroup) getGroup(groupPosition);

		holder.nameView.setText(favourite.getName());
		holder.stopView.setText(formatStopTitle(favourite.getStop()));
		holder.routesView.setText(describeRoutes(favourite));

		// INVISIBLE rather than GONE keeps the icon's space, so rows without the icon stay aligned
		// with rows that have it.
		if (isAllRoutes(favourite)) {
			holder.iconView.setVisibility(View.VISIBLE);
		}
		else {
			holder.iconView.setVisibility(View.INVISIBLE);
		}

		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDelete(favourite, group);

			}

		});

		holder.addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TramTrackerMainActivity.getInstance()
				.announceForAccessibility(
						prefixWithLabel(
								formatStopTitle(favourite.getStop())
						)
				);
				editFavourite(favourite, group);
			}

		});
		
		
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getFavouritesGroup(groupPosition).getFavourites().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getFavouritesGroup(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Inflates the group row only when no recycled view is passed in, then sets the group name
	 * through the cached holder.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// reuse views
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(ResourceIds.LayoutIds.FAVOURITE_GROUP_ROW, parent, false);
			// configure view holder
			FavouriteGroupViewHolder viewHolder = new FavouriteGroupViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(ResourceIds.ViewIds.GROUP_NAME);
			convertView.setTag(viewHolder);
		}

		// fill data
		FavouriteGroupViewHolder holder = (FavouriteGroupViewHolder) convertView.getTag();
		FavouritesGroup favouritesGroup = (FavouritesGroup) getGroup(groupPosition);
		holder.nameView.setText(favouritesGroup.getName());

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Shows a yes/no dialog titled with the favourite's name. Only the positive button calls
	 * deleteFavourite; the negative button does nothing.
	 */
	public void confirmDelete(final Favourite favourite,
			final FavouritesGroup group) {

		// Confirmation listener for delete favourite dialog box
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					deleteFavourite(favourite, group);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// No button clicked.
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity.getContextOrParent());
		builder.setMessage(
				activity.getResources().getString(
						ResourceIds.StringIds.DELETE_FAVOURITE_MESSAGE))
				.setPositiveButton(
						activity.getResources().getString(
								ResourceIds.StringIds.POSITIVE_BUTTON),
						dialogClickListener)
				.setNegativeButton(
						activity.getResources().getString(
								ResourceIds.StringIds.NEGATIVE_BUTTON),
						dialogClickListener);

		// Set the title based on this being shown
		builder.setTitle(
				favourite.getName()
						);

		// Display the alert
		builder.show();

	}

	
}
