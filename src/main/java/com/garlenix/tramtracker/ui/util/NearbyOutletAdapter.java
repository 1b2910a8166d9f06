/*
 * Lists nearby ticket outlets, each row showing the outlet's name, its address and a distance in
 * metres or kilometres. Rows are recycled through a view holder stored in the view's tag. Tapping
 * a row announces the outlet name for accessibility and opens OutletActivity in a tab of the main
 * activity, with the outlet in the intent. replaceOutlets swaps the contents of the list the
 * ArrayAdapter was built on.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.NearbyTicketOutlet;
import com.garlenix.tramtracker.objects.TicketOutlet;
import com.garlenix.tramtracker.ui.NearbyActivity;
import com.garlenix.tramtracker.ui.OutletActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class NearbyOutletAdapter extends ArrayAdapter {

    private final NearbyActivity activity;
    /**
     * The same list given to ArrayAdapter, so changes made to it here are what the adapter
     * displays.
     */
    private final ArrayList outlets;

    public NearbyOutletAdapter(NearbyActivity activity, ArrayList outlets) {
        super(activity, ResourceIds.LayoutIds.OUTLET_ITEM, outlets);
        this.activity = activity;
        this.outlets = outlets;
    }

    static class OutletViewHolder {
        TextView nameView;
        TextView addressView;
        TextView distanceView;
    }

    private String formatDistance(NearbyTicketOutlet outlet) {
        String f_distance;
        // Below 1000 the integer is shown as is with the metres string; for example, 850 gives
        // "850" plus that unit.
        if (outlet.getIntDistance() < 1000) {
            f_distance = String.valueOf(outlet.getIntDistance())
                    .concat(activity.getResources().getString(ResourceIds.StringIds.UNIT_METRES));
        } else {
            // Dividing by 1000.0 keeps the fraction, and the pattern prints one decimal. For
            // example, 1500 gives "1.5" and 12345 gives "12.3" under DecimalFormat's default
            // half-even rounding. The separator follows the default locale.
            double d_distance = outlet.getIntDistance() / 1000.0;
            DecimalFormat decimalFormat = new DecimalFormat("##.0");
            f_distance = decimalFormat.format(d_distance).concat(
                    activity.getResources().getString(ResourceIds.StringIds.UNIT_KILOMETRES));
        }

        return f_distance;
    }

    public String formatAddress(TicketOutlet ticketOutlet) {
        return ticketOutlet.getAddress();
    }

    public void replaceOutlets(ArrayList newOutlets) {
        // Clear old outlets and refresh views
        outlets.clear();
        // Changes the list in place rather than replacing the reference, so the ArrayAdapter keeps
        // showing this list.
        outlets.addAll(newOutlets);
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OutletViewHolder viewHolder;

        // A null convertView means a new row: inflate it and cache its child views in a holder.
        // Otherwise the holder comes back from the tag, so the recycled row must be one this
        // adapter inflated.
        if (convertView == null) {

            convertView = activity.getLayoutInflater().inflate(
                    ResourceIds.LayoutIds.OUTLET_ITEM, parent, false);

            viewHolder = new OutletViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(ResourceIds.ViewIds.NAME);
            viewHolder.addressView = (TextView) convertView.findViewById(ResourceIds.ViewIds.ADDRESS);
            viewHolder.distanceView = (TextView) convertView.findViewById(ResourceIds.ViewIds.DISTANCE);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OutletViewHolder) convertView.getTag();
        }

        NearbyTicketOutlet outlet = (NearbyTicketOutlet) outlets.get(position);

        final TicketOutlet ticketOutlet = outlet.getTicketOutlet();
        
        viewHolder.nameView.setText(ticketOutlet.getName());
        viewHolder.addressView.setText(formatAddress(ticketOutlet));
        viewHolder.distanceView.setText(formatDistance(outlet));

        // Listeners are reattached on every call because a recycled row may still hold listeners
        // bound to another position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TramTrackerMainActivity.getInstance().announceForAccessibility(
                        ticketOutlet.getName());
                // openOutlet looks the outlet up again by the captured position at click time.
                openOutlet(position);
            }
        });
        
        
        convertView.setOnTouchListener(new View.OnTouchListener() {
          
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            
            // Marks the row pressed on any touch event.
            v.setPressed(true);
            return false; // Let the views background handle clicks
          }
        });

        return convertView;
    }

    private void openOutlet(int position) {
        Intent i = new Intent(activity, OutletActivity.class);
        TicketOutlet ticketOutlet = ((NearbyTicketOutlet) outlets.get(position))
                .getTicketOutlet();
        // CLEAR_TOP plus the "outlet_info" extra carry the selected TicketOutlet into
        // OutletActivity; this putExtra overload requires TicketOutlet to be Parcelable or
        // Serializable.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("outlet_info", ticketOutlet);
        // Hands the intent to the main activity's tab 0 with the outlet tab title, instead of
        // starting the activity directly.
        TramTrackerMainActivity.getInstance().showInTab(0, activity.getResources().getString(ResourceIds.StringIds.OUTLET_TAB_TITLE),
                    i);

    }
}
