/*
 * Lists the user's favourite groups in a drag-and-drop list and reloads them from FavouriteStore
 * each time the screen resumes. When there are no groups, an empty-state layout replaces the list.
 * The add button opens the add-group screen in tab 1 through the main activity, and back
 * navigation uses the main activity's screen stack.
 */
package com.garlenix.tramtracker.ui;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.favourites.FavouriteStore;

import androidx.appcompat.app.AppCompatActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.DragNDropListView;
import com.garlenix.tramtracker.ui.util.FavouriteGroupsAdapter;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;

import java.util.ArrayList;

public class ManageFavouriteGroupsActivity extends AppCompatActivity implements View.OnClickListener {
    FavouriteStore favouritesRepository;
    /**
     * Raw list filled from the store on each refresh; it starts empty so that the first adapter
     * has data before onResume.
     */
    private ArrayList groups;
    private DragNDropListView groupList;
    private FavouriteGroupsAdapter groupAdapter;
    private RelativeLayout emptyStateView;
    private ProgressDialog progressDialog;

    /**
     * Only the group count matters here: a group with no stops still counts, unlike the check on
     * the favourites screen.
     */
    private boolean hasNoGroups() {
        return groups == null || groups.isEmpty();
    }

    public Context getActivityContext() {
        if (getParent() != null) {
            return getParent();
        } else {
            return this;
        }
    }

    /**
     * Runs on each resume. It shows a cancelable loading dialog unless one is already up, reloads
     * the groups, shows either the list or the empty state, and then dismisses the dialog.
     */
    public void refreshGroups() {
        if (progressDialog.isShowing() == false)
            progressDialog = ProgressDialog.show(ManageFavouriteGroupsActivity.this.getActivityContext(), "", getResources().getString(StringIds.loadingMessage), true, true);

        groups = favouritesRepository.getGroups();

        if (hasNoGroups() == false) {
            emptyStateView.setVisibility(RelativeLayout.GONE);
            groupList.setVisibility(DragNDropListView.VISIBLE);
            // A new adapter over the fresh list is built on each refresh; it also receives the
            // list view itself.
            groupAdapter = new FavouriteGroupsAdapter(groupList, this, groups);
            groupList.setAdapter(groupAdapter);
        } else {
            // With no groups the list is hidden but keeps its previous adapter.
            emptyStateView.setVisibility(RelativeLayout.VISIBLE);
            groupList.setVisibility(DragNDropListView.INVISIBLE);
        }

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        TramTrackerMainActivity.getInstance().popScreen();
    }

    /**
     * Compares the clicked view with the add button by identity and announces the action for
     * accessibility before opening the screen.
     */
    @Override
    public void onClick(View v) {
        Button addButton = (Button) findViewById(ViewIds.addGroupButton);

        if (v == addButton) {
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.addGroupAnnouncement));
            Intent addFgScreenIntent = new Intent(getActivityContext(), AddFavouriteGroupActivity.class);
            addFgScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            TramTrackerMainActivity.getInstance().showInTab(1, getResources().getString(StringIds.addGroupTitle), addFgScreenIntent);
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(LayoutIds.manageFavouriteGroupsScreen);

        favouritesRepository = new FavouriteStore(getApplicationContext());
        // Empty placeholder so that the adapter set below has a list before the first refresh.
        groups = new ArrayList();
        groupList = (DragNDropListView) findViewById(ViewIds.groupList);
        groupAdapter = new FavouriteGroupsAdapter(groupList, this, groups);
        groupList.setAdapter(groupAdapter);
        // Gives the list the hosting parent's context when this screen is embedded, or this
        // activity otherwise.
        groupList.setContext(ManageFavouriteGroupsActivity.this.getActivityContext());
        emptyStateView = (RelativeLayout) findViewById(ViewIds.emptyStateLayout);

        Button addButton = (Button) findViewById(ViewIds.addGroupButton);
        addButton.setOnClickListener(this);

        // Created unshown so that refreshGroups can call isShowing before any dialog exists.
        progressDialog = new ProgressDialog(this);

        BannerHelper.showBanner(this, ViewIds.manageGroupsBanner, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading here rather than in onCreate means that groups added on the add-group screen
        // appear on return.
        refreshGroups();
    }
}
