/*
 * Lists service change feed items as rows that show a title and a date, reusing row views through
 * a tag-held holder. Tapping a row announces its title for accessibility and opens ServiceActivity
 * for that item in tab index 4 of the main activity. The list passed in is the same one the
 * ArrayAdapter base uses, so updateItems refreshes the rows by changing that list in place.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.ServiceChangeRSSItem;
import com.garlenix.tramtracker.ui.ServiceActivity;
import com.garlenix.tramtracker.ui.ServiceFeedActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;
import com.garlenix.tramtracker.ui.util.ResourceIds.LayoutIds;
import com.garlenix.tramtracker.ui.util.ResourceIds.StringIds;
import com.garlenix.tramtracker.ui.util.ResourceIds.ViewIds;

import java.util.ArrayList;

public class ServiceFeedAdapter extends ArrayAdapter
{

    /**
     * This is the same list object given to super, so edits here are what the base adapter counts
     * and returns.
     */
    private final ArrayList items;
    private final ServiceFeedActivity activity;

    static class ServiceItemHolder
    {
        TextView titleView;
        TextView dateView;
    }

    public ServiceFeedAdapter(ServiceFeedActivity activity, ArrayList items)
    {
        super(activity, LayoutIds.service_feed_item, items);

        this.activity = activity;
        this.items = items;
    }

    private void openServiceChange(ServiceChangeRSSItem item)
    {
        Intent intent = new Intent(activity, ServiceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("service_change_info", item);
        TramTrackerMainActivity.getInstance().showInTab(4,
                activity.getResources().getString(StringIds.service_change_title), intent);
    }

    public void updateItems(ArrayList items)
    {
        // The list is cleared first, so passing this adapter's own list would leave it empty;
        // callers must pass a separate list.
        this.items.clear();
        this.items.addAll(items);
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ServiceItemHolder holder = null;
        // Inflation and findViewById run only for new rows; recycled rows get their holder back
        // from the tag.
        if (convertView == null)
        {
            convertView = activity.getLayoutInflater().inflate(LayoutIds.service_feed_item, parent,
                    false);

            holder = new ServiceItemHolder();
            holder.titleView = (TextView) convertView.findViewById(ViewIds.service_title);
            holder.dateView = (TextView) convertView.findViewById(ViewIds.service_date);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ServiceItemHolder) convertView.getTag();
        }

        final ServiceChangeRSSItem item = (ServiceChangeRSSItem) this.items.get(position);

        holder.titleView.setText(item.getTitle());
        holder.dateView.setText(item.getDate());

        // Listeners are set again on every bind so a recycled row opens the item it now shows, not
        // the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TramTrackerMainActivity.getInstance().announceForAccessibility(item.getTitle());
                openServiceChange(item);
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

}
