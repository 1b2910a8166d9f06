/*
 * Shows each ServiceChange as a row holding its description text, reusing recycled rows through a
 * cached view holder. The badge view is hidden on every bind. Tapping any row calls
 * toggleServiceChangesPanel on the owning OnBoardActivity, so the list works as one toggle rather
 * than selecting items.
 */
package com.garlenix.tramtracker.ui.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.ServiceChange;
import com.garlenix.tramtracker.ui.OnBoardActivity;

import java.util.ArrayList;

public class ServiceChangeAdapter extends ArrayAdapter {

    private final OnBoardActivity activity;
    private final ArrayList changes;

    public ServiceChangeAdapter(OnBoardActivity p, ArrayList changesList) {
        super(p, ResourceIds.LayoutIds.serviceChangeRow, changesList);
        activity = p;
        changes = changesList;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        ServiceChangeViewHolder holder;
        if (rowView == null) {
            rowView = activity.getLayoutInflater().inflate(ResourceIds.LayoutIds.serviceChangeRow, parent, false);
            holder = new ServiceChangeViewHolder();
            holder.badgeView = (TextView) rowView.findViewById(ResourceIds.ViewIds.badgeView);
            holder.descriptionView = (TextView) rowView.findViewById(ResourceIds.ViewIds.changeDescriptionView);
            rowView.setTag(holder);
        }
        else{
            holder = (ServiceChangeViewHolder) rowView.getTag();
        }

        ServiceChange change = (ServiceChange) changes.get(position);

        // Hidden on each bind, so a recycled row never shows a badge left over from an earlier
        // item.
        holder.badgeView.setVisibility(View.GONE);
        holder.descriptionView.setText(change.getChangeDescription());
        // The description and the row are made non-focusable, keeping them out of focus
        // navigation; the row still reacts to taps through its click listener.
        holder.descriptionView.setFocusable(false);

        rowView.setFocusable(false);
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.toggleServiceChangesPanel();
            }
        });
        return rowView;
    }

    static class ServiceChangeViewHolder{
        TextView badgeView;
        TextView descriptionView;
    }

}
