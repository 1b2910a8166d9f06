/*
 * Backs an expandable list of reminders grouped under string titles. groups holds the titles in
 * display order, and childrenByGroup maps each title to the ArrayList of Reminders shown beneath
 * it. Child rows show the routes, the stop name, a time formatted to the device's 12- or 24-hour
 * setting and a free-tram-zone icon. Each row's delete button asks for confirmation, then removes
 * the reminder through ReminderPreferences and has the RemindersActivity refresh and hide its
 * tutorial. If the alarms tutorial is not yet enabled, that deletion also shows a thank-you toast
 * and enables the alarms, disruptions and settings tutorials. The activity passed in must be a
 * RemindersActivity for deletion to work, since it is cast to that type.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlenix.tramtracker.objects.Reminders;
import com.garlenix.tramtracker.ui.RemindersActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ReminderListAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate rows, to read the 24-hour setting, to build both preference helpers and,
     * after a cast, to refresh the list.
     */
    Activity activity;
    /**
     * Every entry of groups needs a key here, since getChild and getChildrenCount cast and
     * dereference the lookup result without a null check.
     */
    HashMap childrenByGroup;
    /**
     * Overwritten on every delete tap, so only the most recent confirmation dialog and its builder
     * are held.
     */
    AlertDialog dialog;
    AlertDialog.Builder dialogBuilder;

    ArrayList groups;
    /**
     * Created again on each confirmed deletion.
     */
    ReminderPreferences reminderPreferences;

    public ReminderListAdapter(Activity activity, HashMap childrenByGroup,
                               ArrayList groups) {
        this.activity = activity;
        this.childrenByGroup = childrenByGroup;
        this.groups = groups;
    }

    /**
     * Resolves the row's five views once, when the row is first inflated.
     */
    private void findChildViews(View parentView,
                                ReminderChildHolder reminderChildHolder) {
        reminderChildHolder.deleteButton = (ImageButton) parentView
                .findViewById(ResourceIds.ViewIds.reminderDeleteButton);
        reminderChildHolder.freeTramIcon = (ImageView) parentView
                .findViewById(ResourceIds.ViewIds.reminderFreeTramIcon);
        reminderChildHolder.routeText = (TextView) parentView
                .findViewById(ResourceIds.ViewIds.reminderRoutes);
        reminderChildHolder.stopNameText = (TextView) parentView
                .findViewById(ResourceIds.ViewIds.reminderStopName);
        reminderChildHolder.timeText = (TextView) parentView
                .findViewById(ResourceIds.ViewIds.reminderTime);
    }

    private void populateChild(int groupPosition, int childPosition,
                               ReminderChildHolder reminderChildHolder) {
        // Takes the reminder by position from the list stored under this group's key.
        Reminders reminder = (Reminders) getChild(groupPosition, childPosition);
        // The route value is shown after a fixed Routes prefix, for example Routes 86.
        reminderChildHolder.routeText.setText("Routes " + reminder.getRoute());
        reminderChildHolder.stopNameText.setText(reminder.getStopName());
        reminderChildHolder.timeText.setText(formatAlarmTime(reminder
                .getReminderTime()));
        if (reminder.isFreeTramZone()) {
            reminderChildHolder.freeTramIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the text stays in the same
            // place whether or not the stop is in the free tram zone.
            reminderChildHolder.freeTramIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes epoch milliseconds and formats them in the default time zone; 14:05 stays 14:05 on a
     * 24-hour device and otherwise becomes 2:05 PM, with the AM/PM marker taken from the default
     * locale.
     */
    public String formatAlarmTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date date = new Date(time);
        if (DateFormat.is24HourFormat(activity)) {
            formatter = new SimpleDateFormat("HH:mm");
        } else {
            formatter = new SimpleDateFormat("h:mm a");
        }
        return formatter.format(date);
    }

    public Object getChild(int groupPosition, int childPosition) {
        Object key = groups.get(groupPosition);
        // The group entry is the key into childrenByGroup, so a title without a mapped list fails
        // here.
        ArrayList chList = (ArrayList) childrenByGroup.get(key);
        return chList.get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups because only the child position is used, which is why
        // hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View parentView = convertView;
        ReminderChildHolder reminderChildHolder;
        if (parentView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            parentView = inflater.inflate(ResourceIds.LayoutIds.reminderChild,
                    null);
            reminderChildHolder = new ReminderChildHolder();
            findChildViews(parentView, reminderChildHolder);
            parentView.setTag(reminderChildHolder);
        } else {
            reminderChildHolder = (ReminderChildHolder) parentView.getTag();
        }
        populateChild(groupPosition, childPosition, reminderChildHolder);
        // The listener is set again on every bind, so a recycled row deletes the reminder at its
        // current positions.
        reminderChildHolder.deleteButton
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The reminder is looked up again at tap time, using the positions
                        // captured when the row was bound.
                        final Reminders child = (Reminders) ReminderListAdapter.this
                                .getChild(groupPosition, childPosition);
                        String titleText = "Alarms";
                        // The dialog is built on TramTrackerMainActivity.instance rather than on
                        // the adapter's activity.
                        dialogBuilder = new AlertDialog.Builder(TramTrackerMainActivity.instance);
                        dialogBuilder.setTitle(titleText);
                        dialogBuilder
                                .setMessage("Are you sure you want to delete alarm: "
                                        + child.getStopName());
                        dialogBuilder.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        reminderPreferences = new ReminderPreferences(activity);
                                        // After the preferences change, the activity is cast to
                                        // RemindersActivity so it can reload the list and hide its
                                        // tutorial overlay.
                                        reminderPreferences.removeReminder(child);
                                        ((RemindersActivity)activity).refreshReminders();

                                        ((RemindersActivity)activity).hideTutorial();
                                        TutorialPreferences tutorialPreferences = new TutorialPreferences(activity);
                                        // Runs only while the alarms tutorial is not yet enabled;
                                        // enabling it means later deletions skip the toast.
                                        if (!tutorialPreferences.isAlarmsEnabled()){
                                            ((RemindersActivity)activity).hideTutorial();
                                            Toast.makeText(activity,"Thank you for completing this tutorial. Get more tutorials in the tram arrival screen, myTRAM and Timetables.", Toast.LENGTH_LONG).show();
                                            tutorialPreferences.setAlarmsEnabled(true);
                                            tutorialPreferences.setDisruptionsEnabled(true);
                                            tutorialPreferences.setSettingsEnabled(true);
                                    }
                                    }
                                });
                        // Cancel only closes the dialog and leaves the reminder in place.
                        dialogBuilder.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                });
                        dialog = dialogBuilder.create();
                        // Touches outside the dialog do not dismiss it, so the user has to choose
                        // Yes or Cancel.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                });
        return parentView;
    }

    public int getChildrenCount(int groupPosition) {
        Object key = groups.get(groupPosition);
        // Same lookup as getChild, so every group title must map to a list.
        return ((ArrayList) childrenByGroup.get(key)).size();
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View parentView = convertView;
        ReminderGroupHolder holder;
        if (parentView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            parentView = inflater.inflate(ResourceIds.LayoutIds.reminderGroup,
                    null);
            holder = new ReminderGroupHolder();
            holder.groupTitle = (TextView) parentView
                    .findViewById(ResourceIds.ViewIds.reminderGroupTitle);
            parentView.setTag(holder);
        } else {
            holder = (ReminderGroupHolder) parentView.getTag();
        }
        // Group entries must be Strings, since they are cast directly for the title.
        String titleText = (String) getGroup(groupPosition);
        holder.groupTitle.setText(titleText);
        return parentView;
    }

    /**
     * Ids come from positions and child ids repeat across groups, so the list is told they are not
     * stable.
     */
    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the child row's views so that rebinding a recycled row skips findViewById.
     */
    static class ReminderChildHolder {
        ImageButton deleteButton;
        ImageView freeTramIcon;
        TextView routeText;
        TextView stopNameText;
        TextView timeText;
    }

    static class ReminderGroupHolder {
        TextView groupTitle;
    }

}
