/*
 * Shows the scheduled trams for one stop and route as timetable rows with destination, headboard
 * and time, plus the date when the tram is not on the current day. A tap opens
 * ScheduleDepartureActivity for the tram's trip in tab index 4. A long press installs an
 * AlarmLongClickListener given this adapter and the tram, and the alarm dialog classes reach back
 * through it to this adapter's package-visible fields. Those fields carry alarm state between
 * calls: alertDialog, alertMinutes set from the chosen option, pendingReminder built on confirm,
 * and reminderPrefs used to store it.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garlenix.tramtracker.objects.Reminders;
import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.objects.Tram;
import com.garlenix.tramtracker.ui.ScheduleDepartureActivity;
import com.garlenix.tramtracker.ui.TimetableActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;
import com.garlenix.tramtracker.ui.util.ResourceIds.LayoutIds;
import com.garlenix.tramtracker.ui.util.ResourceIds.StringIds;
import com.garlenix.tramtracker.ui.util.ResourceIds.ViewIds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TramArrivalAdapter2 extends ArrayAdapter
{
    /**
     * This is the same list object handed to the ArrayAdapter base, so setTrams changes it in
     * place.
     */
    private final ArrayList trams;

    Stop stop;
    Route route;
    final TimetableActivity activity;
    RadioOptionsDialog alertDialog;
    long alertMinutes;
    Reminders pendingReminder;
    ReminderPreferences reminderPrefs;
    Activity hostActivity;

    static class TramViewHolder
    {
        TextView destinationView;
        TextView headboardView;
        TextView timeView;
        TextView dateView;
    }

    public TramArrivalAdapter2(TimetableActivity activity, Stop stop, Route route,
            ArrayList trams, Activity hostActivity)
    {
        super(activity, LayoutIds.timetable_tram_item, trams);

        this.pendingReminder = null;

        this.activity = activity;
        this.route = route;
        this.stop = stop;
        this.trams = trams;
        this.hostActivity = hostActivity;

        // Created up front; the confirm listener replaces it with a new instance before checking
        // for duplicates.
        reminderPrefs = new ReminderPreferences(activity);
    }

    private String buildHeadboardText(Tram tram)
    {
        // The suffix is added only when the stop's city direction is non-null and contains the
        // match string; otherwise the text is the prefix plus the headboard number.
        String text = activity.getResources().getString(StringIds.headboard_prefix)
                .concat(tram.getHeadboardNo());

        if (this.stop.getCityDirection() != null
                && this.stop.getCityDirection().contains(
                        activity.getResources().getString(StringIds.headboard_direction_match)))
        {
            text = text.concat(activity.getResources().getString(StringIds.headboard_suffix));
        }

        return text;
    }

    boolean canSetAlarm(Tram tram)
    {
        // The comparison is strict: with alertMinutes at 10, a tram exactly 600000 ms away is
        // refused, and one already past gives a negative value and is refused too.
        long millisToTram = tram.getArrivalTime().getTime() - System.currentTimeMillis();

        if (millisToTram > this.alertMinutes * 60000L)
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    void showAlarmSetMessage(Reminders reminder)
    {
        // The Calendar only turns the reminder's millisecond time into a Date; the format pattern
        // is picked by the device's 24-hour setting.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(reminder.getReminderTime());

        Date timeToDisplay = new Date(calendar.getTimeInMillis());

        String time = "";

        if (DateFormat.is24HourFormat(activity))
        {
            SimpleDateFormat timeFormat = new SimpleDateFormat(activity.getResources().getString(
                    StringIds.alarm_time_format_24h));
            time = timeFormat.format(timeToDisplay);
        }
        else
        {
            SimpleDateFormat timeFormat = new SimpleDateFormat(activity.getResources().getString(
                    StringIds.alarm_time_format_12h));
            time = timeFormat.format(timeToDisplay);
        }

        String message = "You will be alerted at " + time
                + ". Please tap on the notification to get updated real-time information.";
        Toast.makeText(TramTrackerMainActivity.instance, message, Toast.LENGTH_LONG).show();

    }

    /**
     * Formats with a pattern taken from string resources, building a new SimpleDateFormat on each
     * call.
     */
    public String formatDate(Date date)
    {
        SimpleDateFormat dayFormat = new SimpleDateFormat(activity.getResources().getString(
                StringIds.timetable_date_format));
        return dayFormat.format(date);
    }

    public String formatTime(Date date)
    {
        // Chooses the 24-hour or 12-hour pattern from the device setting each time it is called.
        String time = "";
        if (DateFormat.is24HourFormat(activity))
        {
            SimpleDateFormat hourFormat = new SimpleDateFormat(activity.getResources().getString(
                    StringIds.timetable_time_format_24h));
            time = hourFormat.format(date);
        }
        else
        {
            SimpleDateFormat hourFormat = new SimpleDateFormat(activity.getResources().getString(
                    StringIds.timetable_time_format_12h));
            time = hourFormat.format(date);
        }

        return time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TramViewHolder holder = null;
        // Views are looked up only for newly inflated rows; recycled rows get their holder back
        // from the tag.
        if (convertView == null)
        {
            convertView = activity.getLayoutInflater().inflate(LayoutIds.timetable_tram_item, parent, false);

            holder = new TramViewHolder();
            holder.destinationView = (TextView) convertView.findViewById(ViewIds.tram_destination);
            holder.headboardView = (TextView) convertView.findViewById(ViewIds.tram_headboard);
            holder.dateView = (TextView) convertView.findViewById(ViewIds.tram_date);
            holder.timeView = (TextView) convertView.findViewById(ViewIds.tram_time);

            convertView.setTag(holder);
        }
        else
        {
            holder = (TramViewHolder) convertView.getTag();
        }

        final Tram tram = (Tram) this.trams.get(position);

        holder.destinationView.setText(tram.getDestination());
        holder.headboardView.setText(this.buildHeadboardText(tram));

        boolean isSameDay = isSameDay(tram.getArrivalTime());
        // The date is hidden and blanked for same-day trams and shown otherwise, so a recycled row
        // never keeps a stale date.
        if (isSameDay)
        {
            holder.dateView.setVisibility(View.GONE);
            holder.dateView.setText("");
        }
        else
        {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(formatDate(tram.getArrivalTime()));
        }

        holder.timeView.setText(formatTime(tram.getArrivalTime()));

        // Listeners are replaced on every bind so a recycled row acts on the tram it now shows.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(activity, ScheduleDepartureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("route_info", route);
                intent.putExtra("trip_id", tram.getTripID());
                // The arrival time is passed as epoch milliseconds.
                intent.putExtra("trip_time", tram.getArrivalTime().getTime());
                TramTrackerMainActivity.getInstance().showInTab(4,
                        activity.getResources().getString(StringIds.schedule_departure_title), intent);
            }

        });

        // A new long-click listener on each bind carries this row's tram into the alarm flow.
        convertView.setOnLongClickListener(new AlarmLongClickListener(this, tram));

        return convertView;
    }

    public boolean isSameDay(Date date)
    {
        Calendar today = Calendar.getInstance();
        Calendar tramDay = Calendar.getInstance();
        tramDay.setTime(date);

        // Compares only the day-of-year of the current time and the given date; for example, two
        // dates both on day 45 count as the same day.
        return today.get(Calendar.DAY_OF_YEAR) == tramDay.get(Calendar.DAY_OF_YEAR);
    }

    public void setTrams(ArrayList trams)
    {
        // The list is cleared first, so passing this adapter's own list would empty it and callers
        // must pass a separate list. notifyDataSetChanged then redraws the rows.
        this.trams.clear();
        this.trams.addAll(trams);
        super.notifyDataSetChanged();
    }

}
