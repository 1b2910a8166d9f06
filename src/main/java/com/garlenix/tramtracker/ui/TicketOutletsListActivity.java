/*
 * Lists ticket outlets grouped by suburb in an expandable list, with the group indicator placed at
 * the right edge of the screen. onCreate installs an empty adapter and then calls refreshOutlets,
 * which reads the outlets from the route database and replaces the adapter. Back pops the tab's
 * screen stack through the main activity instead of finishing.
 */
package com.garlenix.tramtracker.ui;

import app.favourites.RouteLookup;
import res.DrawableIds;
import res.StringIds;
import res.ViewIds;
import res.LayoutIds;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.TicketOutletsAdapter;

import java.util.ArrayList;

public class TicketOutletsListActivity extends AppCompatActivity
    {
        private ArrayList outlets;
        private TicketOutletsAdapter outletAdapter;
        private ExpandableListView outletList;
        /**
         * Starts as an unshown dialog from onCreate so that the first isShowing check has an
         * object; refreshOutlets swaps in the dialog that ProgressDialog.show returns.
         */
        private ProgressDialog loadingDialog;

        /**
         * Rounds to the nearest pixel: 30 dp at density 1.5 gives 45 + 0.5 = 45.5, which truncates
         * to 45.
         */
        public int dpToPx(float dp)
        {
            float density = getResources().getDisplayMetrics().density;
            return (int) (dp * density + 0.5f);
        }

        /**
         * Dialogs are built on the embedding parent activity when there is one, otherwise on this
         * activity.
         */
        public Context dialogContext()
        {
            if (getParent() != null) {
                return getParent();
            } else {
                return this;
            }
        }

        /**
         * Shows an indeterminate, cancelable loading dialog unless one is already up, then queries
         * the outlets, installs a fresh adapter and dismisses the dialog. The query runs inside
         * this call, so the dialog is gone before the method returns.
         */
        public void refreshOutlets()
        {
            if (!loadingDialog.isShowing()) {
                loadingDialog = ProgressDialog.show(
                        dialogContext(),
                        "",
                        getResources().getString(StringIds.loading),
                        true, true);
            }
            outlets = RouteLookup.getDatabase(this).getTicketOutletsBySuburb();
            outletAdapter = new TicketOutletsAdapter(this, outlets);
            outletList.setAdapter(outletAdapter);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(LayoutIds.activity_ticket_outlets_list);
            outlets = new ArrayList<>();
            outletList = (ExpandableListView) findViewById(ViewIds.outlets_list);
            Display display = getWindowManager().getDefaultDisplay();
            Drawable indicator = getResources().getDrawable(DrawableIds.ic_group_indicator);
            outletList.setGroupIndicator(indicator);
            outletList.setChildIndicator(null);
            // Puts the expand indicator in the rightmost 30 dp of the display width.
            outletList.setIndicatorBoundsRelative(display.getWidth() - dpToPx(30), display.getWidth());
            outletAdapter = new TicketOutletsAdapter(this, outlets);
            outletList.setAdapter(outletAdapter);
            loadingDialog = new ProgressDialog(this);
            refreshOutlets();
            BannerHelper.showBanner(this, ViewIds.banner_container, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
        }

        @Override
        public void onBackPressed()
        {
            TramTrackerMainActivity.getInstance().popScreen();
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu)
        {
            return true;
        }

        @Override
        public void onPause()
        {
            super.onPause();
        }

        @Override
        public void onResume()
        {
            super.onResume();
        }
    }
