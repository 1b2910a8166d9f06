/*
 * Lets the user choose travel-time slots and routes for disruption notifications, and walks
 * first-time users through a three-step tooltip tutorial. onCreate hides the save button and calls
 * loadRoutes. When the database returns routes, loadRoutes builds the route labels, inflates a
 * header that holds the four time-slot items, wires and restores them from DisruptionsPreference,
 * then attaches that header and a RouteListAdapter to the list. Each slot tap flips its item and
 * adds or removes that slot's string in the preferences at once. Save starts
 * NotificationUpdateTask only when at least one route and one timing are already stored.
 */
package com.garlenix.tramtracker.ui;

import tooltip.TooltipManager;
import tooltip.TooltipView;

import AppResources.LayoutIds;
import AppResources.ViewIds;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.favourites.TramTrackerDatabase;
import app.tasks.NotificationUpdateTask;

import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.DebugLog;
import com.garlenix.tramtracker.ui.util.DisruptionsPreference;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.RouteListAdapter;
import com.garlenix.tramtracker.ui.util.TutorialPreferences;

import java.util.ArrayList;

/**
 * The Disruption notifications activity is a listview that allows the users to
 * select when they would like notifications to be delivered to them
 */

public class DisruptionsActivity extends AppCompatActivity implements TooltipManager.StepListener {

    // Time slot flags
    public static String TIME_SLOT_1 = "1";
    public static String TIME_SLOT_2 = "2";
    public static String TIME_SLOT_3 = "3";
    public static String TIME_SLOT_4 = "4";

    /**
     * These are set only by findCheckBoxes, which loadRoutes calls only when the database returned
     * routes.
     */
    CheckedTextView checkBox1;
    CheckedTextView checkBox2;
    CheckedTextView checkBox3;
    CheckedTextView checkBox4;
    RouteListAdapter routeAdapter;
    ListView listView;
    /**
     * Stays null when the database returns null, which keeps the save button hidden and the list
     * without header or adapter.
     */
    ArrayList routeNames;
    Button saveButton;
    TramTrackerDatabase routeDatabase;
    Activity activity;
    View headerView;
    DisruptionsPreference preferences;

    TutorialPreferences tutorialPreferences;

    RelativeLayout routeLayout;
    ImageView arrowImage;

    TooltipManager tooltipHelper;
    TooltipView tooltip;
    ArrayList tooltips;
    /**
     * Tutorial step: 0 is the time-slot tooltip, 1 the route arrow, 2 the save button, and 3 means
     * all three have been passed.
     */
    public int tooltipIndex = 0;

    public void loadRoutes() {

        routeDatabase = new TramTrackerDatabase(activity);
        ArrayList routes = routeDatabase.getRoutes();

        // An empty, non-null list still creates routeNames, so the save button and the header
        // appear with no route rows.
        if (routes != null) {
            routeNames = new ArrayList();

            for (int i = 0; i < routes.size(); i++) {
                // Builds labels of the form number, up destination, down destination; for example
                // route 96 with destinations A and B gives "96 - A to B".
                String routeTitle = ((Route) routes.get(i)).getRouteNumber() + " - " + ((Route) routes.get(i)).getUpDestination()
                        + " to " + ((Route) routes.get(i)).getDownDestination();
                
                routeNames.add(routeTitle);
            }

        }

        if (routeNames != null) {
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                	// Reads the stored preferences rather than the on-screen items, which works
                	// because each slot tap is written to the preferences immediately.
                	if (preferences.getRoutes() != null && preferences.getRoutes().size() >= 1)
                	{
                		if (preferences.getTimings() != null && preferences.getTimings().size() >= 1)
                			new NotificationUpdateTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                		else
                			Toast.makeText(TramTrackerMainActivity.instance, "Please select travel times for notifications", Toast.LENGTH_SHORT).show();
                	
                	}
                	else
                		Toast.makeText(TramTrackerMainActivity.instance, "Please select a route for notifications", Toast.LENGTH_SHORT).show();
                	
                    // At step 2 a save tap closes every tooltip and marks the tutorial done, so
                    // onCreate will not start it again, whether or not the task was started.
                    if (tooltipIndex == 2) {
                        dismissTooltips();
                        tutorialPreferences.setDisruptionsEnabled(true);
                    }
                    
                }
            });

            // The header is inflated without a parent, so findCheckBoxes must search headerView
            // and not the activity.
            headerView = this.getLayoutInflater().inflate(LayoutIds.disruptionsHeader, null);
            findCheckBoxes();
            setCheckListeners();
            restoreCheckStates();
            // The header goes on before setAdapter, an order older ListView versions require;
            // passing false makes the header unselectable, and it still takes list position 0.
            listView.addHeaderView(headerView, null, false);
            routeAdapter = new RouteListAdapter(activity, routeNames);
            listView.setAdapter(routeAdapter);

        }

    }

    private void restoreCheckStates() {

        // Each slot is tested on its own, so any mix of the four strings restores the matching
        // items.
        ArrayList timings = preferences.getTimings();

        if (timings != null) {
            if (timings.contains(TIME_SLOT_2))
                checkBox2.setChecked(true);
            if (timings.contains(TIME_SLOT_1))
                checkBox1.setChecked(true);
            if (timings.contains(TIME_SLOT_3))
                checkBox3.setChecked(true);
            if (timings.contains(TIME_SLOT_4))
                checkBox4.setChecked(true);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.disruptions);
        activity = this;
        preferences = new DisruptionsPreference(this);

        tutorialPreferences = new TutorialPreferences(this);

        tooltipHelper = new TooltipManager(TramTrackerMainActivity.instance);

        listView = (ListView) findViewById(ViewIds.routeList);

        saveButton = (Button) findViewById(ViewIds.saveButton);
        // Hidden until loadRoutes has routes to show.
        saveButton.setVisibility(View.GONE);

        loadRoutes();

        if (!tutorialPreferences.isDisruptionsEnabled()) {
            createTooltips();
            tooltipIndex = 0;

            if (tooltips != null) {
                TooltipView view = (TooltipView) tooltips.get(0);
                view.show();
            }
        }

        BannerHelper.showBanner((AppCompatActivity) activity, ViewIds.disruptionsBanner, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));

    }

    private void setCheckListeners() {
        // A CheckedTextView does not toggle itself on click, so each listener flips its own state
        // and then updates the stored timings to match.
        checkBox1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (checkBox1.isChecked()) {
                    checkBox1.setChecked(false);
                    preferences.removeTiming(TIME_SLOT_1);
                } else {
                    checkBox1.setChecked(true);
                    preferences.addTiming(TIME_SLOT_1);
                }

                updateTooltipsIfChecked();

            }

        });

        checkBox3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (checkBox3.isChecked()) {
                    checkBox3.setChecked(false);
                    preferences.removeTiming(TIME_SLOT_3);
                } else {
                    checkBox3.setChecked(true);
                    preferences.addTiming(TIME_SLOT_3);
                }

                updateTooltipsIfChecked();

            }

        });

        checkBox2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkBox2.isChecked()) {
                    checkBox2.setChecked(false);
                    preferences.removeTiming(TIME_SLOT_2);
                } else {
                    checkBox2.setChecked(true);
                    preferences.addTiming(TIME_SLOT_2);
                }

                updateTooltipsIfChecked();

            }

        });

        checkBox4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkBox4.isChecked()) {
                    checkBox4.setChecked(false);
                    preferences.removeTiming(TIME_SLOT_4);
                } else {
                    checkBox4.setChecked(true);
                    preferences.addTiming(TIME_SLOT_4);
                }

                updateTooltipsIfChecked();

            }

        });
    }

    /**
     * Only step 0 advances here: the first tap that leaves any slot checked moves the tutorial
     * from the time-slot tooltip to the route tooltip, and later taps do nothing to it.
     */
    private void updateTooltipsIfChecked() {

        if (checkBox1.isChecked() || checkBox3.isChecked() || checkBox2.isChecked() || checkBox4.isChecked()) {
            if (tooltipIndex == 0)
                showNextTooltip();
        }

    }

    /**
     * Builds the three tutorial tooltips in step order, anchored to the first time-slot item, the
     * header's arrow image and the save button, so the header views must already be found.
     */
    private void createTooltips() {

        tooltips = new ArrayList();

        tooltip = new TooltipView();
        tooltip.attach(tooltipHelper, checkBox1, DisruptionsActivity.this, TooltipManager.Anchor.TOP,
                "To receive notifications, SELECT at least one travel time");
        tooltips.add(tooltip);

        tooltip = new TooltipView();
        tooltip.attach(tooltipHelper, arrowImage, DisruptionsActivity.this, TooltipManager.Anchor.TOP,
                " …and SELECT at least one route.");
        tooltips.add(tooltip);

        tooltip = new TooltipView();
        tooltip.attach(tooltipHelper, saveButton, DisruptionsActivity.this, TooltipManager.Anchor.BOTTOM, " Tap SAVE to finish.");
        tooltips.add(tooltip);

    }

    private void dismissTooltips() {
        if (tooltips != null) {
            // Each dismissal is tried on its own, so a failing tooltip does not stop the rest from
            // closing; tooltipIndex is left unchanged.
            for (int i = 0; i < tooltips.size(); i++) {
                try {
                    TooltipView tooltip = (TooltipView) tooltips.get(i);
                    tooltip.dismiss(tooltipHelper);
                } catch (Exception e) {

                }
            }
        }
    }

    private void findCheckBoxes() {
        checkBox3 = (CheckedTextView) headerView.findViewById(ViewIds.timeSlot3Check);
        checkBox1 = (CheckedTextView) headerView.findViewById(ViewIds.timeSlot1Check);
        checkBox2 = (CheckedTextView) headerView.findViewById(ViewIds.timeSlot2Check);
        checkBox4 = (CheckedTextView) headerView.findViewById(ViewIds.timeSlot4Check);
        routeLayout = (RelativeLayout) headerView.findViewById(ViewIds.routeLayout);
        arrowImage = (ImageView) headerView.findViewById(ViewIds.arrowImage);

    }

    @Override
    public void onStepComplete(int index, boolean forward, boolean pushed) {

    }

    public void showNextTooltip() {

        DebugLog.log("tooltipIndex: " + tooltipIndex);

        // Dismissing and showing sit in separate try blocks; tooltipIndex grows only when the
        // dismissal succeeds, and the show is still attempted. For example, at index 2 the save
        // tooltip closes, the index becomes 3, and since 3 is not below the size of 3, nothing
        // more is shown.
        try {
            TooltipView tooltip = (TooltipView) tooltips.get(tooltipIndex);
            tooltip.dismiss(tooltipHelper);
            tooltipIndex++;
        } catch (Exception e) {
            DebugLog.log("1 Exception : " + e.getMessage());
        }

        try {
            if (tooltipIndex < tooltips.size()) {
                TooltipView tooltip = (TooltipView) tooltips.get(tooltipIndex);
                tooltip.show();
            }
        } catch (Exception e) {
            DebugLog.log("2 Exception : " + e.getMessage());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Tooltips are closed on pause but not shown again on resume, since only onCreate shows
        // the first one.
        dismissTooltips();
    }
    @Override
    public void onBackPressed() {
        // Back returns through the main activity's screen stack instead of finishing this
        // activity.
        TramTrackerMainActivity.getInstance().popScreen();
    }

}
