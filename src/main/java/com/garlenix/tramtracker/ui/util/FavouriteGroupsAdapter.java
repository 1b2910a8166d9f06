/*
 * Backs a drag-and-drop list of favourite groups on the manage-groups screen, keeping three things
 * in step: the in-memory list, each group's stored order and the list view. The constructor
 * registers the adapter itself and an inner drag listener with the DragNDropListView. Drops arrive
 * in onDrop, which moves the group within the list and writes new order values for the affected
 * span to the FavouriteStore. Each row's delete button leads through a confirmation dialog to
 * deleteGroup, which removes the group, renumbers the remaining groups and asks the activity to
 * refresh. The edit button opens the group editor in a tab. The adapter holds the caller's
 * ArrayList by reference and changes it in place.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.favourites.FavouriteStore;
import com.garlenix.tramtracker.objects.FavouritesGroup;
import com.garlenix.tramtracker.ui.AddFavouriteGroupActivity;
import com.garlenix.tramtracker.ui.ManageFavouriteGroupsActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;

public class FavouriteGroupsAdapter extends BaseAdapter 
	implements DragNDropListView.DropListener, DragNDropListView.RemoveListener {
	
//################# Drop Listener
	@Override
	public void onDrop(int fromPosition, int toPosition) {
		// A negative target, or one beyond getCount(), returns at once, leaving both the list and
		// the store unchanged.
		if(toPosition > getCount() || toPosition < 0)
			return;
		
		// The move is a remove followed by an insert, so every group between the two positions
		// shifts by one place. For example, moving 4 to 1 puts the old items 1..3 at 2..4.
		FavouritesGroup movedGroup = groups.remove(fromPosition);
		groups.add(toPosition, movedGroup);
		notifyDataSetChanged();
		// The adapter is notified and the rows redrawn before any store writes, so the visible
		// order follows the list straight away.
		listView.invalidateViews();
		
		// Only indices in the closed range between the two positions changed, so only those are
		// renumbered. A move from 4 to 1 writes orders 1, 2, 3, 4 to the groups now at those
		// indices and leaves 0 and 5 onward untouched.
		int from;
		int to;
		if(fromPosition <= toPosition){
			from = fromPosition;
			to = toPosition;			
		}else{
			from = toPosition;
			to = fromPosition;			
		}

		FavouritesGroup favouriteGroup = new FavouritesGroup();
		for(int i=from; i<=to; i++){
			favouriteGroup = groups.get(i);
			favouriteGroup.setOrder(i);
			dataStore.updateGroup(favouriteGroup, favouriteGroup);
		}

	}
	
	/**
	 * Java runs field initialisers before the constructor body, so dragListener is already set
	 * when it is handed to the list view. Each group's index in newGroups becomes its stored order
	 * whenever it is renumbered.
	 */
	public FavouriteGroupsAdapter(DragNDropListView listView, 
			ManageFavouriteGroupsActivity activity, 
			ArrayList<FavouritesGroup> newGroups) {

		this.activity = activity;
		this.groups = newGroups;
		this.listView = listView;
		this.listView.setDragListener(dragListener);
		this.listView.setDropListener(this);
		this.listView.setRemoveListener(this);
		this.dataStore = new FavouriteStore(activity);
	}
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	static class FavouriteGroupsListViewHolder {
		TextView nameView;
		Button deleteButton;
		Button addButton;
	}

	/**
	 * A row is inflated only when no recycled view is passed in; otherwise the holder kept in its
	 * tag is reused. Both click listeners are set again on every bind, so a recycled row acts on
	 * the group now at position rather than the one it showed before.
	 */
	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(ResourceIds.LayoutIds.FAVOURITE_GROUPS_ROW, parent, false);
			// configure view holder
			FavouriteGroupsListViewHolder viewHolder = new FavouriteGroupsListViewHolder();
			viewHolder.nameView = (TextView) rowView.findViewById(ResourceIds.ViewIds.FAVOURITE_NAME);
			viewHolder.deleteButton = (Button) rowView.findViewById(ResourceIds.ViewIds.DELETE_BUTTON);
			viewHolder.addButton = (Button) rowView.findViewById(ResourceIds.ViewIds.ADD_BUTTON);
			rowView.setTag(viewHolder);
		}

		// fill data
		FavouriteGroupsListViewHolder holder = (FavouriteGroupsListViewHolder) rowView.getTag();	
		final FavouritesGroup favouritesGroup = getItem(position);
		holder.nameView.setText(favouritesGroup.getName());

		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The last remaining group cannot be deleted here; a toast explains why instead of
				// the confirmation dialog.
				if (groups.size() == 1) {
					TramTrackerMainActivity.getInstance()
					.showToast(activity.getResources().getString(
							ResourceIds.StringIds.EMPTY_GROUP_DELETE_MESSAGE));
				}
				else {
					confirmDelete(favouritesGroup);
				}

			}

		});

		holder.addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Announces the group name, with the label prefix, for accessibility before
				// switching to the editor.
				TramTrackerMainActivity.getInstance()
				.announceForAccessibility(prefixWithLabel(favouritesGroup.getName()));
				editGroup(favouritesGroup);
			}

		});

		return rowView;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public FavouritesGroup getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

//########### Private Members
	
	private ManageFavouriteGroupsActivity activity;
	/**
	 * Groups in display order; after onDrop or deleteGroup, each touched group's order equals its
	 * index here.
	 */
	private ArrayList<FavouritesGroup> groups;
	private DragNDropListView listView;
	private FavouriteStore dataStore;
	
	// Drag-and-drop listener
	private DragNDropListView.DragListener dragListener = new DragNDropListView.DragListener() {

		// Hides the dragged row and, when the layout has one, its drag icon. onDragEnd makes both
		// visible again and sets the highlight colour.
		@Override
		public void onDragStart(View itemView) {
			itemView.setVisibility(View.INVISIBLE);
			itemView.setBackgroundColor(
					activity.getResources().getColor(ResourceIds.ColorResources.GROUP_DRAG_NORMAL));
			ImageView img = (ImageView)itemView.findViewById(ResourceIds.ViewIds.DRAG_ICON);
			if (img != null) { img.setVisibility(View.INVISIBLE); }
		}

		@Override
		public void onDragMove(int x, int y, DragNDropListView listView) {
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
	 * The group is removed locally first, so renumberGroups assigns orders 0..n-1 over the
	 * remaining groups only. The store delete comes before the renumbering writes, and the
	 * activity refresh comes after all store writes.
	 */
	private void deleteGroup(FavouritesGroup group) {
		
		groups.remove(group);
		dataStore.deleteGroup(group);
		this.renumberGroups();
		activity.refreshGroups();
			
	}
	
	/**
	 * Returns the PREFIX_LABEL string with text appended directly; no separator is added between
	 * them.
	 */
	private String prefixWithLabel(String text) {
		return activity
				.getString(ResourceIds.StringIds.PREFIX_LABEL)
				.concat(text);
		
	}
	
	/**
	 * Puts the group in the group_info extra for AddFavouriteGroupActivity and hands the intent to
	 * the main activity for tab 1, with the add-group title.
	 */
	private void editGroup(FavouritesGroup group) {

		Intent createFavouriteGroupIntent = new Intent(this.activity, AddFavouriteGroupActivity.class);
		createFavouriteGroupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		createFavouriteGroupIntent.putExtra("group_info", group);
		TramTrackerMainActivity.getInstance().showInTab(
				1, 
				this.activity.getResources().getString(ResourceIds.StringIds.ADD_GROUP_TITLE), 
				createFavouriteGroupIntent);

	}
	
	/**
	 * Writes order = index for every group. For example, after the group at index 1 of four is
	 * deleted, the three left get orders 0, 1 and 2.
	 */
	private void renumberGroups() {

		FavouritesGroup favouritesGroup;
		for (int i = 0; i < groups.size(); i++) {

			favouritesGroup = groups.get(i);
			favouritesGroup.setOrder(i);
			dataStore.updateGroup(favouritesGroup, favouritesGroup);

		}

	}
	
	/**
	 * Shows a yes/no dialog titled with the group name. Only the positive button calls
	 * deleteGroup; the negative button does nothing.
	 */
	public void confirmDelete(final FavouritesGroup group) {

		// Confirmation listener for delete group dialog box
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					deleteGroup(group);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// No button clicked.
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity.getActivityContext());
		builder.setMessage(
				activity.getResources().getString(
						ResourceIds.StringIds.DELETE_GROUP_MESSAGE))
				.setPositiveButton(
						activity.getResources().getString(
								ResourceIds.StringIds.POSITIVE_BUTTON),
						dialogClickListener)
				.setNegativeButton(
						activity.getResources().getString(
								ResourceIds.StringIds.NEGATIVE_BUTTON),
						dialogClickListener);

		// Set the title based on this being shown
		builder.setTitle(group.getName());

		// Display the alert
		builder.show();

	}

	
	
	
}
