/*
 * Lists the user's stored reminders in an expandable list, split into an on-tram group for stop
 * alarms and an at-stop group for every other type, with both groups held open. Each start, and
 * each resume, which re-enters onStart, reloads reminders from ReminderPreferences, deletes those
 * whose time has passed, and rebuilds the adapter. On first visits it then shows a tooltip
 * tutorial on an anchor chosen by noOnTramReminders. It marks this and two other tutorials done
 * once the tooltip completes, or at once when there are no reminders to point at. refreshReminders
 * rebuilds the same list without dropping expired entries.
 */
package com.garlenix.tramtracker.ui;

import tooltip.TooltipManager;
import tooltip.TooltipView;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garlenix.tramtracker.objects.Reminders;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.ReminderListAdapter;
import com.garlenix.tramtracker.ui.util.ReminderPreferences;
import com.garlenix.tramtracker.ui.util.TutorialPreferences;

import resources.LayoutIds;
import resources.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

public class RemindersActivity extends AppCompatActivity implements TooltipManager.StepListener {

    /**
     * Tooltip anchors: remindersAnchor is used when the on-tram group has entries, emptyAnchor
     * when it has none.
     */
    View remindersAnchor;
    View emptyAnchor;
    /**
     * Same object as this, kept as an Activity for the Toast, preferences and adapter calls.
     */
    Activity activity;
    /**
     * Built against the main activity instance rather than this screen, and passed to every attach
     * and dismiss call on the tooltip.
     */
    TooltipManager tooltipBuilder;
    ExpandableListView listView;
    ReminderListAdapter adapter;
    /**
     * Raw list from preferences; loadReminders removes expired entries from it in place.
     */
    ArrayList reminders;
    HashMap groupedReminders;
    ArrayList groupTitles;
    ReminderPreferences preferences;
    TutorialPreferences tutorialPreferences;
    TooltipView tutorialPresenter;
    /**
     * Set by loadReminders and read by showTutorial; it keeps its previous value when no future
     * reminders remain.
     */
    boolean noOnTramReminders = false;

    /**
     * Must run after setContentView, since every lookup here searches the inflated layout.
     */
    private void bindViews() {
        listView = findViewById(ViewIds.remindersList);

        TextView emptyView = findViewById(ViewIds.remindersEmptyText);
        // The list shows this text whenever it has no adapter or the adapter is empty, which is
        // how the no-reminders state appears.
        listView.setEmptyView(emptyView);

        remindersAnchor = findViewById(ViewIds.remindersTutorialAnchor);
        emptyAnchor = findViewById(ViewIds.remindersEmptyTutorialAnchor);
    }

    @Override
    public void onBackPressed() {
        // Back is routed to the main activity's screen stack instead of finishing this activity.
        TramTrackerMainActivity.getInstance().popScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.remindersScreen);

        activity = this;

        tutorialPreferences = new TutorialPreferences(RemindersActivity.this);
        preferences = new ReminderPreferences(activity);

        tooltipBuilder = new TooltipManager(TramTrackerMainActivity.instance);


        bindViews();

        // Whether the banner shows depends on the ads flag read from FeaturePrefs.
        BannerHelper.showBanner((AppCompatActivity) activity, ViewIds.remindersBanner, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any open tooltip when the screen leaves the foreground; hideTutorial tolerates
        // there being none.
        hideTutorial();
    }


    // Called when the tutorial has been completed
    @Override
    public void onStepComplete(int step, boolean first, boolean last) {
        // The step arguments are ignored, so any reported completion counts as finishing the
        // tutorial.
        Toast
                .makeText(
                        activity,
                        "Thank you for completing this tutorial. Get more tutorials in the tram arrival screen, myTRAM and Timetables.",
                        Toast.LENGTH_LONG).show();
        // Setting the alarms flag makes onStart skip the tutorial from now on; the disruptions and
        // settings flags are set at the same moment.
        tutorialPreferences.setAlarmsEnabled(true);
        tutorialPreferences.setDisruptionsEnabled(true);
        tutorialPreferences.setSettingsEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calling onStart here means the reload and tutorial check also run on every resume,
        // including after a pause that did not stop the activity.
        onStart();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Load the reminders and remove the expired ones
        loadReminders();

        // Show the tooltips for new users
        if (!tutorialPreferences.isAlarmsEnabled()) {

            // Ensure that reminders exist
            if (preferences.getReminders() != null && preferences.getReminders().size() > 0) {
                // Dismissing first means a tooltip from an earlier pass is not left on screen when
                // a new one is attached.
                hideTutorial();
                showTutorial();
                // showTutorial only attaches the tooltip; it appears on this call.
                tutorialPresenter.show();
            } else {
                // With no stored reminders there is nothing to anchor to, so the tutorial is
                // treated as finished straight away.
                Toast
                        .makeText(
                                activity,
                                "Thank you for completing this tutorial. Get more tutorials in the tram arrival screen, myTRAM and Timetables.",
                                Toast.LENGTH_LONG).show();
                tutorialPreferences.setAlarmsEnabled(true);
                tutorialPreferences.setDisruptionsEnabled(true);
                tutorialPreferences.setSettingsEnabled(true);
            }
        }
    }

    private void loadReminders() {
        // A null result leaves the current adapter and flag untouched.
        reminders = preferences.getReminders();

        if (reminders != null) {
            // Check which reminders are no longer valid
            long currentTime = System.currentTimeMillis();

            ListIterator li = reminders.listIterator();

            // Iterate in forward direction.
            while (li.hasNext()) {
                Reminders reminder = (Reminders) li.next();

                // Strict comparison in milliseconds: with currentTime 1001, a reminder at 1000 is
                // deleted and one at 1001 is kept.
                if (reminder.getReminderTime() < currentTime) {
                    // The reminder is dropped from storage as well as from this list, and
                    // li.remove keeps the iteration valid where reminders.remove would not.
                    preferences.removeReminder(reminder);
                    li.remove();
                }
            }

            // Only reminders in the future are left, split them into groups
            if (reminders.size() > 0) {
                // Keys are the title strings, so the adapter finds each group by the same strings
                // held in groupTitles, whose order sets the group order.
                groupedReminders = new HashMap();
                groupTitles = new ArrayList();
                groupTitles.add("On tram, approaching stop");
                groupTitles.add("At stop, waiting for tram");

                ArrayList<Reminders> remindersOnTram = new ArrayList<Reminders>();
                ArrayList<Reminders> remindersOnStop = new ArrayList<Reminders>();

                for (int i = 0; i < reminders.size(); i++) {
                    Reminders reminder = (Reminders) reminders.get(i);
                    // STOP_ALARM goes to the on-tram group; any other type goes to the at-stop group.
                    if (reminder.getREMINDER_TYPE() == Reminders.STOP_ALARM) {
                        remindersOnTram.add(reminder);
                    } else {
                        remindersOnStop.add(reminder);
                    }
                }

                // noOnTramReminders reflects only the on-tram group and picks which anchor the
                // tooltip points at.
                if (remindersOnTram.size() == 0) {
                    noOnTramReminders = true;
                } else {
                    noOnTramReminders = false;
                }

                groupedReminders.put(groupTitles.get(0), remindersOnTram);
                groupedReminders.put(groupTitles.get(1), remindersOnStop);

                adapter = new ReminderListAdapter(activity, groupedReminders, groupTitles);
                listView.setAdapter(adapter);

                // Expand all groups
                int groupCount = adapter.getGroupCount();
                // Runs i from 1 to groupCount and expands i - 1, so groups 0 to groupCount - 1
                // open; with the two groups here that is groups 0 and 1.
                for (int i = 1; i <= groupCount; i++) {
                    listView.expandGroup(i - 1);
                }

                // Consuming every group click stops the user collapsing a group, so all children
                // stay visible.
                listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                int groupPosition, long id) {
                        return true; // This way the expander cannot be
                        // collapsed
                    }

                });
            } else {
                // Every reminder has passed: the adapter is detached so the empty view appears.
                adapter = null;
                listView.setAdapter((ExpandableListAdapter) null);
            }
        }
    }

    /*
     * Show the tutorial tooltip.
     */
    public void showTutorial() {
        // A new TooltipView is created on each call, so the previous one must already be dismissed
        // before its reference is replaced here.
        tutorialPresenter = new TooltipView();
        if (noOnTramReminders) {
            tutorialPresenter.attach(tooltipBuilder, emptyAnchor, this, TooltipManager.Anchor.TOP, "To delete an alarm, tap on the X button and confirm the action.<br/><br/>PRESS HERE to continue or tap on the X button.");
        } else {
            tutorialPresenter.attach(tooltipBuilder, remindersAnchor, this, TooltipManager.Anchor.TOP, "To delete an alarm, tap on the X button and confirm the action.<br/><br/>PRESS HERE to continue or tap on the X button.");
        }

    }

    /*
     * Hide the tutorial.
     */
    public void hideTutorial() {
        // Before showTutorial has run, tutorialPresenter is null and this call throws; the empty
        // catch absorbs that and any dismiss failure, letting onPause and onStart call it at any
        // time.
        try {
            tutorialPresenter.dismiss(tooltipBuilder);
        } catch (Exception e) {
        }
    }

    // Reloads the reminders and rebuilds the list view
    public void refreshReminders() {
        // Unlike loadReminders, this neither drops expired reminders nor updates
        // noOnTramReminders.
        reminders = preferences.getReminders();

        if (reminders != null) {

            // Same grouping, expansion and click lock as loadReminders, built from the unfiltered
            // stored list.
            if (reminders.size() > 0) {
                groupedReminders = new HashMap();
                groupTitles = new ArrayList();
                groupTitles.add("On tram, approaching stop");
                groupTitles.add("At stop, waiting for tram");

                ArrayList<Reminders> remindersOnTram = new ArrayList<Reminders>();
                ArrayList<Reminders> remindersOnStop = new ArrayList<Reminders>();

                for (int i = 0; i < reminders.size(); i++) {
                    Reminders reminder = (Reminders) reminders.get(i);
                    if (reminder.getREMINDER_TYPE() == Reminders.STOP_ALARM) {
                        remindersOnTram.add(reminder);
                    } else {
                        remindersOnStop.add(reminder);
                    }
                }

                groupedReminders.put(groupTitles.get(0), remindersOnTram);
                groupedReminders.put(groupTitles.get(1), remindersOnStop);

                adapter = new ReminderListAdapter(activity, groupedReminders, groupTitles);
                listView.setAdapter(adapter);

                // Expand all groups
                int groupCount = adapter.getGroupCount();
                for (int i = 1; i <= groupCount; i++) {
                    listView.expandGroup(i - 1);
                }

                listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                int groupPosition, long id) {
                        return true; // This way the expander cannot be
                        // collapsed
                    }

                });
            } else {
                // With no reminders stored, the fields are cleared and the adapter detached so the
                // list falls back to its empty view.
                groupTitles = null;
                reminders = null;
                adapter.notifyDataSetChanged();
                adapter = null;

                listView.setAdapter((ExpandableListAdapter) null);
            }
        } else {
            // Same teardown as above, for a null list from preferences.
            groupTitles = null;
            reminders = null;
            adapter.notifyDataSetChanged();
            adapter = null;

            listView.setAdapter((ExpandableListAdapter) null);
        }


    }


}
