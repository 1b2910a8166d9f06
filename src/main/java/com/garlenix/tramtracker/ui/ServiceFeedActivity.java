/*
 * Fetches the service feed in the background and shows it in a list, keeping the user's scroll
 * place. onStart calls loadFeed, which shows a progress dialog and starts a ServiceFeedTask.
 * showFeedItems receives the fetched list, swaps it into the adapter and restores the scroll
 * place. onPause saves the first visible row and its offset, and onResume restores them when items
 * exist.
 */
package com.garlenix.tramtracker.ui;

import AppResources.LayoutIds;
import AppResources.StringIds;
import AppResources.ViewIds;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.tasks.ServiceFeedTask;

import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.ServiceFeedAdapter;

import java.util.ArrayList;

public class ServiceFeedActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private ListView feedList;
    private ServiceFeedAdapter feedAdapter;
    private ArrayList feedItems;
    /**
     * First visible row and its pixel offset, saved in onPause and restored in onResume.
     */
    private int scrollPosition;
    private int scrollOffset;

    public Context getDialogContext() {
        return getParent() != null ? getParent() : this;
    }

    /**
     * Runs on every onStart, so each return to the screen fetches the feed again with a new task.
     */
    public void loadFeed() {
        if (!this.progressDialog.isShowing()) {
            this.progressDialog = ProgressDialog.show(
                    getDialogContext(), "", getResources().getString(StringIds.loading), true, true);
        }
        new ServiceFeedTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * A null feed leaves the list unchanged but still closes the dialog.
     */
    public void showFeedItems(ArrayList feed) {
        if (feed != null) {
            this.feedItems = feed;
            // Position and offset are captured before setAdapter, which would reset the scroll to
            // the top. For example, a row scrolled 40 px up gives offset -40.
            int position = this.feedList.getFirstVisiblePosition();
            View first = this.feedList.getChildAt(0);
            int offset = first != null ? first.getTop() : 0;
            this.feedAdapter.updateItems(feed);
            this.feedList.setAdapter(this.feedAdapter);
            this.feedList.setSelectionFromTop(position, offset);
        }
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    public void onBackPressed() {
        TramTrackerMainActivity.getInstance().popScreen();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.serviceFeed);
        this.feedItems = new ArrayList();
        this.feedList = (ListView) findViewById(ViewIds.listView);
        this.feedAdapter = new ServiceFeedAdapter(this, this.feedItems);
        this.feedList.setAdapter(this.feedAdapter);
        this.scrollPosition = 0;
        this.scrollOffset = 0;
        this.progressDialog = new ProgressDialog(this);
        BannerHelper.showBanner(this, ViewIds.serviceFeedBanner, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    protected void onPause() {
        super.onPause();
        this.scrollPosition = this.feedList.getFirstVisiblePosition();
        View v = this.feedList.getChildAt(0);
        this.scrollOffset = v != null ? v.getTop() : 0;
    }

    protected void onResume() {
        super.onResume();
        // Only restores when items exist, since an empty list has no row to scroll to.
        if (this.feedItems != null && !this.feedItems.isEmpty()) {
            this.feedList.setSelectionFromTop(this.scrollPosition, this.scrollOffset);
        }
    }

    protected void onStart() {
        super.onStart();
        loadFeed();
    }
}
