/*
 * Backs an expandable list of ticket outlets grouped by suburb. Each group is a
 * TicketOutletBySuburb from the given list, and its children are that suburb's TicketOutlet
 * entries. Group rows show the suburb and child rows show the outlet name and address, both
 * reusing views through tag-held holders. Tapping a child announces its name for accessibility and
 * opens OutletActivity for it in tab index 4 of the main activity.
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
import com.garlenix.tramtracker.ui.TicketOutletsListActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;
import com.garlenix.tramtracker.ui.util.ResourceIds.LayoutIds;
import com.garlenix.tramtracker.ui.util.ResourceIds.StringIds;
import com.garlenix.tramtracker.ui.util.ResourceIds.ViewIds;

import java.util.ArrayList;

public class TicketOutletsAdapter extends BaseExpandableListAdapter
{
    private TicketOutletsListActivity activity;
    /**
     * Indexed by group position; the reference is held rather than copied, so changes to the list
     * show on the next refresh.
     */
    private ArrayList outlets;

    static class OutletChildHolder
    {
        TextView nameView;
        TextView addressView;
    }

    static class OutletGroupHolder
    {
        TextView suburbView;
    }

    public TicketOutletsAdapter(TicketOutletsListActivity activity, ArrayList outlets)
    {
        this.activity = activity;
        this.outlets = outlets;
    }

    private void openOutlet(TicketOutlet outlet)
    {
        Intent intent = new Intent(this.activity, OutletActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("outlet_info", outlet);
        TramTrackerMainActivity.getInstance().showInTab(4,
                activity.getResources().getString(StringIds.outlet_title), intent);
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        TicketOutletBySuburb suburb = (TicketOutletBySuburb) this.outlets.get(groupPosition);
        // No bounds check is made here; the list view asks only for positions within the counts
        // this adapter reports.
        TicketOutlet outlet = (TicketOutlet) suburb.getTicketOutlets().get(childPosition);

        return outlet;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Packs group and child into one id: group 2, child 7 gives 2007. Ids stay distinct only
        // while every suburb has fewer than 1000 outlets.
        return (groupPosition * 1000) + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent)
    {
        OutletChildHolder holder = null;

        // New child rows are inflated and their holder is stored in the tag; recycled rows reuse
        // that holder.
        if (convertView == null)
        {
            convertView = this.activity.getLayoutInflater().inflate(LayoutIds.ticket_outlet_item, parent, false);

            holder = new OutletChildHolder();
            holder.nameView = (TextView) convertView.findViewById(ViewIds.outlet_name);
            holder.addressView = (TextView) convertView.findViewById(ViewIds.outlet_address);

            convertView.setTag(holder);
        }
        else
        {
            holder = (OutletChildHolder) convertView.getTag();
        }

        final TicketOutlet outlet = (TicketOutlet) getChild(groupPosition, childPosition);
        holder.nameView.setText(outlet.getName());
        holder.addressView.setText(outlet.getAddress());

        // Listeners are set again on every bind so a recycled row acts on the outlet it now shows.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TramTrackerMainActivity.getInstance().announceForAccessibility(outlet.getName());
                openOutlet(outlet);
            }
        });

        convertView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                v.setPressed(true);
                return false;
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        TicketOutletBySuburb suburb = (TicketOutletBySuburb) this.outlets.get(groupPosition);
        return suburb.getTicketOutlets().size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return this.outlets.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        // The group count is the size of the suburb list, so an empty list shows no groups.
        return this.outlets.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent)
    {
        OutletGroupHolder holder = null;
        if (convertView == null)
        {
            // Group rows use their own layout and holder, separate from the child rows.
            convertView = this.activity.getLayoutInflater().inflate(LayoutIds.ticket_outlet_suburb_item, parent, false);

            holder = new OutletGroupHolder();
            holder.suburbView = (TextView) convertView.findViewById(ViewIds.outlet_suburb);

            convertView.setTag(holder);
        }
        else
        {
            holder = (OutletGroupHolder) convertView.getTag();
        }

        TicketOutletBySuburb suburb = (TicketOutletBySuburb) getGroup(groupPosition);
        // Group rows show only the suburb name; isExpanded is not used.
        holder.suburbView.setText(suburb.getSuburb());

        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Every child is selectable, matching areAllItemsEnabled.
        return true;
    }

}
