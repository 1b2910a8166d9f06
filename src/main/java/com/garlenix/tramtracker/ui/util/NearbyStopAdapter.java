/*
 * Shows each NearbyStop as a list row with its number and name, routes and city direction,
 * distance and a free-zone icon, and opens PIDActivity for that stop in tab 0 when the row is
 * tapped. getView reuses recycled rows through a cached view holder and fills them through the
 * private format helpers. It also rebinds the listeners on every call, so a recycled row acts on
 * the stop it now shows. setStops refills the same list the base adapter was built with.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.NearbyStop;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.NearbyActivity;
import com.garlenix.tramtracker.ui.PIDActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class NearbyStopAdapter extends ArrayAdapter {

    private final NearbyActivity activity;
    private final ArrayList stops;

    public NearbyStopAdapter(NearbyActivity p, ArrayList stopsList) {
        super(p, ResourceIds.LayoutIds.nearbyStopRow, stopsList);
        activity = p;
        stops = stopsList;
    }

    /**
     * Clears and refills in place because the base adapter holds this same list object;
     * notifyDataSetChanged then makes the list redraw its rows.
     */
    public void setStops(ArrayList s) {
        stops.clear();
        stops.addAll(s);
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        NearbyStopViewHolder holder;
        // Only a fresh row inflates the layout and looks up its children; the holder is stored as
        // the row's tag so later binds skip those lookups.
        if (rowView == null) {
            rowView = activity.getLayoutInflater().inflate(ResourceIds.LayoutIds.nearbyStopRow, parent, false);
            holder = new NearbyStopViewHolder();
            holder.stopLabel = (TextView) rowView.findViewById(ResourceIds.ViewIds.stopLabel);
            holder.routesView = (TextView) rowView.findViewById(ResourceIds.ViewIds.routesView);
            holder.distanceView = (TextView) rowView.findViewById(ResourceIds.ViewIds.distanceView);
            holder.freeZoneIcon = (ImageView) rowView.findViewById(ResourceIds.ViewIds.freeZoneIcon);
            rowView.setTag(holder);
        }
        else{
            holder = (NearbyStopViewHolder) rowView.getTag();
        }

        final NearbyStop stop = (NearbyStop) stops.get(position);
        final Stop stopInfo = stop.getStop();

        holder.stopLabel.setText(formatStopLabel(stopInfo));
        holder.routesView.setText(formatRoutes(stopInfo));
        holder.distanceView.setText(formatDistance(stop));

        // INVISIBLE keeps the icon's space, so the row text lines up whether or not the stop is in
        // the free zone.
        if (stopInfo.IsInFreeZone()) {
            holder.freeZoneIcon.setVisibility(View.VISIBLE);
        }
        else{
            holder.freeZoneIcon.setVisibility(View.INVISIBLE);
        }

        // Replaced on each bind, so the captured stopInfo matches the row's current position even
        // after the row is recycled.
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TramTrackerMainActivity.getInstance().announceForAccessibility(formatStopLabel(stopInfo));
                openStopPage(stopInfo);
            }
        });
        rowView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch event unconsumed, so the click listener still
                // fires after the pressed state is shown.
                v.setPressed(true);
                return false;
            }
        });
        return rowView;
    }

    private String formatStopLabel(Stop stopInfo) {
        String str = "";
        str = str.concat(String.valueOf(stopInfo.getStopNumber()));
        str = str.concat(": ");
        str = str.concat(stopInfo.getStopName());
        return str;
    }

    private String formatDistance(NearbyStop stop) {
        StringBuilder str = new StringBuilder("");
        // Below 1000 the value prints as an integer with the metres suffix, so 850 gives "850".
        // Otherwise it is divided by 1000 and shown with one decimal, so 1234 becomes 1.234 and
        // then "1.2" with the kilometres suffix.
        if (stop.getIntDistance() < 1000) {
            str.append(String.valueOf(stop.getIntDistance()) + activity.getResources().getString(ResourceIds.StringIds.metres));
        } else {
            double doubleDistance = stop.getIntDistance() / 1000d;
            DecimalFormat df = new DecimalFormat("##.0");
            String sDistance = df.format(doubleDistance) + activity.getResources().getString(ResourceIds.StringIds.kilometres);
            str.append(sDistance);
        }
        return str.toString();
    }

    /**
     * Routes {"1","6"} give the prefix, "1", the separator, "6", then the city-direction prefix
     * and the direction. Null routes return the prefix alone, without any direction.
     */
    private String formatRoutes(Stop stopInfo) {
        String str = activity.getResources().getString(ResourceIds.StringIds.routesPrefix);
        String[] routes = stopInfo.getRoutes();
        if (routes != null) {
            for (int i = 0; i < routes.length; i++) {
                str = str.concat(routes[i]);
                if (i < routes.length - 1) {
                    str = str.concat(activity.getResources().getString(ResourceIds.StringIds.routeSeparator));
                }
            }
            str = str.concat(activity.getResources().getString(ResourceIds.StringIds.cityDirectionPrefix));
            str = str.concat(stopInfo.getCityDirection());
        }
        return str;
    }

    /**
     * The Stop travels as the "stop_info" extra, so it must be Serializable or Parcelable for
     * putExtra to accept it; CLEAR_TOP stops PIDActivity instances stacking up in the task.
     */
    private void openStopPage(Stop stopInfo) {
        Intent intent = new Intent(activity, PIDActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("stop_info", stopInfo);
        TramTrackerMainActivity.getInstance().showInTab(0,
                activity.getResources().getString(ResourceIds.StringIds.pidTitle), intent);
    }

    static class NearbyStopViewHolder{
        TextView stopLabel;
        TextView routesView;
        TextView distanceView;
        ImageView freeZoneIcon;
    }

}
