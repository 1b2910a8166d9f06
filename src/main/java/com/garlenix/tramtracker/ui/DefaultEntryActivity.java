/*
 * Lets the user pick which of four screens the app opens on, using four toggle buttons that behave
 * as a single-choice group. onCreate loads the stored choice into defaultEntry and makes this
 * activity the click listener for all five buttons, and onResume then checks the toggle that
 * matches it. A toggle click only changes defaultEntry and the toggle states. Only the save button
 * passes defaultEntry to TramTrackerMainActivity, announces and confirms the save, and pops this
 * screen.
 */
package com.garlenix.tramtracker.ui;

import AppResources.LayoutIds;
import AppResources.StringIds;
import AppResources.ViewIds;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;

public class DefaultEntryActivity extends AppCompatActivity implements View.OnClickListener {

    private SharedPreferences preferences;
    // Selected start screen, as TramTrackerMainActivity.selectTab reads it: 0 nearby, 1 favourites,
    // 2 journeys, 3 search
    private int defaultEntry;

    @Override
    public void onClick(View v) {

        ToggleButton journeys = (ToggleButton) findViewById(ViewIds.journeysToggle);
        ToggleButton favourites = (ToggleButton) findViewById(ViewIds.favouritesToggle);
        ToggleButton search = (ToggleButton) findViewById(ViewIds.searchToggle);
        ToggleButton nearby = (ToggleButton) findViewById(ViewIds.nearbyToggle);
        Button okButton = (Button) findViewById(ViewIds.saveButton);

        // The views are looked up again on every click and matched by reference, so this method
        // relies on no fields except defaultEntry.
        if (v == okButton) {
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.defaultEntrySave));
            // This is the only place the choice leaves this screen; toggling alone changes just
            // the in-memory field, so leaving by back discards it.
            TramTrackerMainActivity.getInstance().saveDefaultEntryScreen(defaultEntry);
            TramTrackerMainActivity.getInstance().showToast(getResources().getString(StringIds.defaultEntrySaved));
            TramTrackerMainActivity.getInstance().popScreen();
        } else if (v == journeys) {
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.journeysSelected));
            favourites.setChecked(false);
            search.setChecked(false);
            nearby.setChecked(false);
            // A ToggleButton has already flipped itself before this listener runs, so tapping an
            // already checked toggle would leave it unchecked; setting it to true afterwards keeps
            // exactly one toggle on.
            journeys.setChecked(true);
            defaultEntry = 2;
        } else if (v == favourites) {
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.favouritesSelected));
            journeys.setChecked(false);
            search.setChecked(false);
            nearby.setChecked(false);
            favourites.setChecked(true);
            defaultEntry = 1;
        } else if (v == search) {
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.searchSelected));
            journeys.setChecked(false);
            favourites.setChecked(false);
            nearby.setChecked(false);
            search.setChecked(true);
            defaultEntry = 3;
        } else if (v == nearby) {
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.nearbySelected));
            favourites.setChecked(false);
            search.setChecked(false);
            journeys.setChecked(false);
            nearby.setChecked(true);
            defaultEntry = 0;
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.defaultEntry);

        preferences = getSharedPreferences("com.garlenix.tramtracker", Context.MODE_PRIVATE);
        // Falls back to 0, the nearby screen, when no value has been stored yet.
        defaultEntry = preferences.getInt("com.garlenix.tramtracker.DefaultEntryScreen", 0);

        ToggleButton journeys = (ToggleButton) findViewById(ViewIds.journeysToggle);
        ToggleButton favourites = (ToggleButton) findViewById(ViewIds.favouritesToggle);
        ToggleButton search = (ToggleButton) findViewById(ViewIds.searchToggle);
        ToggleButton nearby = (ToggleButton) findViewById(ViewIds.nearbyToggle);
        Button okButton = (Button) findViewById(ViewIds.saveButton);

        journeys.setOnClickListener(this);
        favourites.setOnClickListener(this);
        search.setOnClickListener(this);
        nearby.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // The banner shows only when the ads flag, read through the main activity's static
        // instance, is on.
        BannerHelper.showBanner(this, ViewIds.defaultEntryBanner, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this in onResume re-applies the checked state from defaultEntry whenever the
        // screen returns to the foreground; it runs after onCreate, so the field has already been
        // read from preferences.
        updateToggles();
    }

    private void updateToggles() {
        ToggleButton journeys = (ToggleButton) findViewById(ViewIds.journeysToggle);
        ToggleButton favourites = (ToggleButton) findViewById(ViewIds.favouritesToggle);
        ToggleButton search = (ToggleButton) findViewById(ViewIds.searchToggle);
        ToggleButton nearby = (ToggleButton) findViewById(ViewIds.nearbyToggle);

        // A stored value outside 0 to 3 matches no branch and leaves every toggle as the layout
        // set it.
        if (defaultEntry == 0) {
            search.setChecked(false);
            favourites.setChecked(false);
            journeys.setChecked(false);
            nearby.setChecked(true);
        } else if (defaultEntry == 1) {
            search.setChecked(false);
            favourites.setChecked(true);
            journeys.setChecked(false);
            nearby.setChecked(false);
        } else if (defaultEntry == 2) {
            search.setChecked(false);
            favourites.setChecked(false);
            journeys.setChecked(true);
            nearby.setChecked(false);
        } else if (defaultEntry == 3) {
            search.setChecked(true);
            favourites.setChecked(false);
            journeys.setChecked(false);
            nearby.setChecked(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so this returns true with an empty menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item counts as handled and nothing is done with it.
        return true;
    }
    @Override
    public void onBackPressed() {
        // Back goes through the main activity's screen stack instead of finishing this activity,
        // and any unsaved toggle choice is dropped.
        TramTrackerMainActivity.getInstance().popScreen();
    }

}
