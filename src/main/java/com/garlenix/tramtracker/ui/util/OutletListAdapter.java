/*
 * Feeds a two-level expandable list. Each group is a TicketOutletBySuburb, and its children are
 * that suburb's TicketOutlet entries, all read by position from the list passed to the
 * constructor. Group and child rows are inflated only when no recycled view is offered, and each
 * keeps a holder of its TextViews as its tag. Tapping a child announces the outlet name for
 * accessibility and then opens the outlet screen in tab 2 of the main activity, passing the outlet
 * as an intent extra.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.TicketOutlet;
import com.garlenix.tramtracker.objects.TicketOutletBySuburb;
import com.garlenix.tramtracker.ui.OutletActivity;
import com.garlenix.tramtracker.ui.RoutesActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;

/**
 * Adapter for displaying ticket outlets in the list.
 * Outlets are displayed in two levels:
 * 1. Suburb
 * 2. TicketOutlet
 */
public class OutletListAdapter extends BaseExpandableListAdapter {

    /**
     * Supplies the layout inflater for rows and the resources for the outlet screen title.
     */
    private RoutesActivity activity;

    //Suburb -> TicketOutlets mapping
    private ArrayList suburbs;

    /**
     * Constructor
     * @param suburbs hold the mapping of Suburbs -> Ticket Outlets.
     */
    public OutletListAdapter(RoutesActivity activity, ArrayList suburbs){
        this.activity = activity;
        // The list is kept as given rather than copied, so each adapter call reads its current
        // contents.
        this.suburbs = suburbs;
    }

    private void openOutlet(TicketOutlet outlet){
        Intent intent = new Intent(activity, OutletActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The outlet travels under the key outlet_info, which the receiving screen has to read
        // back with that same key.
        intent.putExtra("outlet_info", outlet);
        TramTrackerMainActivity.getInstance().showInTab(2, activity.getResources().getString(ResourceIds.StringIds.outletScreenTitle), intent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((TicketOutletBySuburb) suburbs.get(groupPosition)).getTicketOutlets().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Encodes both positions into one id, for example group 2 and child 5 give 2005; ids stay
        // distinct only while a group has fewer than 1000 children.
        return groupPosition * 1000 + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View layout = convertView;
        OutletChildHolder holder;
        // A recycled row already carries its holder, so inflation and view lookups happen only for
        // new rows.
        if (layout == null) {
            layout = activity.getLayoutInflater().inflate(ResourceIds.LayoutIds.outletChild, parent, false);
            holder = new OutletChildHolder();
            holder.outletName = (TextView) layout.findViewById(ResourceIds.ViewIds.outletName);
            holder.outletAddress = (TextView) layout.findViewById(ResourceIds.ViewIds.outletAddress);
            layout.setTag(holder);
        } else {
            holder = (OutletChildHolder) layout.getTag();
        }
        // Declared final so the click listener can capture it; the listener is replaced on each
        // bind, so a recycled row opens the outlet it currently shows.
        final TicketOutlet outlet = (TicketOutlet) getChild(groupPosition, childPosition);
        holder.outletName.setText(outlet.getName());
        holder.outletAddress.setText(outlet.getAddress());
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outlet name is announced before the outlet screen is opened.
                TramTrackerMainActivity.getInstance().announceForAccessibility(outlet.getName());
                openOutlet(outlet);
            }
        });
        // Marks the row pressed for visual feedback and returns false so the touch is not consumed
        // and the click listener still fires.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setPressed(true);
                return false;
            }
        });
        return layout;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Goes through getGroup, so a group position out of range fails here the same way as in
        // getGroup.
        return ((TicketOutletBySuburb) getGroup(groupPosition)).getTicketOutlets().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return suburbs.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return suburbs.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View layout = convertView;
        OutletGroupHolder holder;
        if (layout == null) {
            layout = activity.getLayoutInflater().inflate(ResourceIds.LayoutIds.outletGroup, parent, false);
            holder = new OutletGroupHolder();
            holder.suburbName = (TextView) layout.findViewById(ResourceIds.ViewIds.outletSuburb);
            layout.setTag(holder);
        } else {
            holder = (OutletGroupHolder) layout.getTag();
        }
        // Group rows only show the suburb name; expansion state is not reflected in the row.
        TicketOutletBySuburb suburb = (TicketOutletBySuburb) getGroup(groupPosition);
        holder.suburbName.setText(suburb.getSuburb());
        return layout;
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
     * Caches the child row's TextViews so that rebinding a recycled row skips findViewById.
     */
    static class OutletChildHolder {
        TextView outletName;
        TextView outletAddress;
    }

    static class OutletGroupHolder {
        TextView suburbName;
    }

}
