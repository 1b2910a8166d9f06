/*
 * Fills a stop action dialog with one stop's number and name, its routes and direction, its suburb
 * and its free-zone flag, and wires the dialog's two buttons. The main button dismisses the dialog
 * and opens map directions to the stop. The secondary button dismisses it and opens StopActivity
 * for the stop in tab index 2. Content is bound from the constructor, so the stop field must be
 * assigned before initButtons runs.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.StopActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;
import com.garlenix.tramtracker.ui.util.ResourceIds.StringIds;

public class StopInfoDialog extends StopActionDialog
{
    private Context context;
    private Stop stop;

    public StopInfoDialog(Context context, Stop stop, int dialogType)
    {
        super(context, dialogType);
        this.context = context;

        this.stop = stop;

        this.initButtons();
    }

    private void initButtons()
    {
        this.bindContent();

        this.setButtonListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                StopInfoDialog.this.dismiss();
                TramTrackerMainActivity.getInstance().announceForAccessibility(
                        context.getString(StringIds.stop_directions_announcement));

                // Coordinates are stored in millionths of a degree; for example, a latitudeE6 of
                // -37813600 becomes -37.8136.
                LatLng latLng = new LatLng(stop.getLatitudeE6() / 1E06,
                        stop.getLongitudeE6() / 1E06);
                TramTrackerMainActivity.getInstance().openMapDirections(latLng);
            }

        });

        this.setSecondaryListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                StopInfoDialog.this.dismiss();

                TramTrackerMainActivity.getInstance().announceForAccessibility(
                        context.getString(StringIds.stop_details_announcement));

                Intent intent = new Intent(context, StopActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("stop_info", stop);
                TramTrackerMainActivity.getInstance().showInTab(2,
                        context.getResources().getString(StringIds.stop_title), intent);
            }

        });

        this.updateFavouriteButton(stop);
    }

    /**
     * Joins the routes with the separator string, then appends the direction separator and the
     * city direction. Routes {19, 57} give prefix, 19, separator, 57, direction separator,
     * direction. An empty array puts the direction separator straight after the prefix.
     */
    private String buildRoutesText()
    {
        String text = context.getResources().getString(StringIds.stop_routes_prefix);
        String[] routes = stop.getRoutes();

        for (int i = 0; i < routes.length; i++)
        {
            text = text.concat(routes[i]);

            if (i < routes.length - 1)
            {
                text = text.concat(context.getResources().getString(StringIds.stop_routes_separator));
            }
        }

        text = text.concat(context.getResources().getString(StringIds.stop_direction_separator));
        text = text.concat(stop.getCityDirection());

        return text;
    }

    private String buildTitle()
    {
        String title = "";

        // Produces the number, a colon, a space and the name, so stop 12 gives "12: " followed by
        // its name.
        title = title.concat(String.valueOf(stop.getStopNumber())).concat(": ")
                .concat(stop.getStopName());

        return title;
    }

    private String buildSubtitle()
    {
        return "".concat(context.getResources().getString(StringIds.stop_suburb_prefix)).concat(stop.getSuburb());
    }

    private void bindContent()
    {
        this.setFooterText(this.buildTitle());
        this.setFirstLine(this.buildRoutesText());
        this.setSecondLine(this.buildSubtitle());
        this.setFreeZone(stop);
    }

    @Override
    public void showRemovedToast()
    {
        // The base toast runs first; the removal callback is sent only when a listener has been
        // set.
        super.showRemovedToast();

        if (listener != null)
        {
            listener.onRemoved();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the removal callbacks.
     */
    public void setListener(StopDialogListener listener)
    {
        this.listener = listener;
    }

}
