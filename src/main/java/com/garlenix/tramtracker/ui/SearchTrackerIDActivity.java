/*
 * Looks up a stop by the numeric tracker ID the user types and opens that stop's PID screen in a
 * tab. searchTrackerId checks the input, hides the keyboard and shows a progress dialog. It then
 * cancels any earlier StopSearchTask and starts a new one. onStopFound receives the found stop or
 * null, closes the dialog, and either shows a toast or opens PIDActivity. inputMethodManager is
 * assigned only in onResume, so the search and onPause depend on onResume having run first. A
 * layout listener hides the ad banner while the soft keyboard takes up part of the screen.
 */
package com.garlenix.tramtracker.ui;

import AppResources.LayoutIds;
import AppResources.StringIds;
import AppResources.ViewIds;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.tasks.StopSearchTask;

import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.BannerHelper;

public class SearchTrackerIDActivity extends AppCompatActivity
        implements View.OnClickListener {

    LinearLayout rootLayout;
    FrameLayout bannerFrame;

    private ProgressDialog progressDialog;
    private StopSearchTask searchTask;
    private InputMethodManager inputMethodManager;
    private Stop stop;

    /**
     * When the activity runs inside a parent activity, dialogs are attached to the parent;
     * otherwise to this activity.
     */
    private Context getDialogContext() {
        return getParent() != null ? getParent() : this;
    }

    /**
     * The stop travels as the "stop_info" extra. CLEAR_TOP reuses an existing PIDActivity in the
     * task instead of stacking another.
     */
    private void openPidScreen(Stop stop) {
        Intent intent = new Intent(this, PIDActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("stop_info", stop);
        TramTrackerMainActivity tabMain = TramTrackerMainActivity.getInstance();
        tabMain.showInTab(4, getResources().getString(StringIds.pidScreenTitle), intent);
    }

    private void searchTrackerId(EditText editText) {
        TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.searchingTrackerId));
        // An empty field only shows a toast, and no task starts.
        if (editText.length() < 1) {
            TramTrackerMainActivity.getInstance().showToast(getResources().getString(StringIds.enterTrackerId));
        } else {
            this.inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            // The dialog from onCreate is never shown, so the first search replaces it with one
            // from ProgressDialog.show, which is indeterminate and cancelable.
            if (!this.progressDialog.isShowing()) {
                this.progressDialog = ProgressDialog.show(
                        getDialogContext(), "", getResources().getString(StringIds.loading), true, true);
            }
            // Integer.parseInt accepts only an optional sign and digits within int range; any
            // other text throws NumberFormatException here.
            this.stop.setTrackerID(Integer.parseInt(editText.getText().toString()));
            // The earlier search is cancelled before a new one starts.
            if (this.searchTask != null) {
                this.searchTask.cancel(true);
            }
            // The ID goes back to text through the int, so "0123" is searched as "123".
            this.searchTask = new StopSearchTask(this, String.valueOf(this.stop.getTrackerID()));
            // THREAD_POOL_EXECUTOR lets the task run in parallel rather than waiting on
            // AsyncTask's default serial queue.
            this.searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * A null stop means no match and shows a toast. A found stop replaces the placeholder and
     * opens its PID screen.
     */
    public void onStopFound(Stop stop) {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        if (stop == null) {
            TramTrackerMainActivity.getInstance().showToast(getResources().getString(StringIds.trackerIdNotFound));
        } else {
            this.stop = stop;
            openPidScreen(stop);
        }
    }

    public void onBackPressed() {
        TramTrackerMainActivity.getInstance().popScreen();
    }

    public void onClick(View view) {
        final EditText searchInput = (EditText) findViewById(ViewIds.trackerIdInput);
        Button searchButton = (Button) findViewById(ViewIds.searchButton);

        if (view == searchButton) {
            searchTrackerId(searchInput);
        } else if (view == searchInput) {
            searchInput.clearFocus();
            this.inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.searchTrackerId);

        this.rootLayout = (LinearLayout) findViewById(ViewIds.rootLayout);
        this.bannerFrame = (FrameLayout) findViewById(ViewIds.trackerIdBanner);

        Button searchButton = (Button) findViewById(ViewIds.searchButton);
        searchButton.setOnClickListener(this);

        final EditText searchInput = (EditText) findViewById(ViewIds.trackerIdInput);
        searchInput.setOnClickListener(this);

        // Gaining focus makes the window keep the soft keyboard visible.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    SearchTrackerIDActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning false lets the editor's default action handling run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    SearchTrackerIDActivity.this.searchTrackerId(searchInput);
                }
                return false;
            }
        });

        // Placeholder stop whose tracker ID is set on each search.
        this.stop = new Stop();
        this.progressDialog = new ProgressDialog(this);
        BannerHelper.showBanner(this, ViewIds.trackerIdBanner, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));

        // Hide the banner while the soft keyboard takes up part of the screen
        this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                SearchTrackerIDActivity.this.rootLayout.getWindowVisibleDisplayFrame(r);
                // Root height minus the visible frame height approximates the keyboard height: for
                // example, 1920 - 1100 = 820, which is over 100, so the banner is hidden.
                int heightDiff = SearchTrackerIDActivity.this.rootLayout.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 100) {
                    // INVISIBLE keeps the banner's space.
                    SearchTrackerIDActivity.this.bannerFrame.setVisibility(View.INVISIBLE);
                } else {
                    SearchTrackerIDActivity.this.bannerFrame.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    protected void onPause() {
        EditText searchInput = (EditText) findViewById(ViewIds.trackerIdInput);
        // Hides the keyboard before the activity leaves the screen.
        this.inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        super.onPause();
    }

    protected void onResume() {
        EditText searchInput = (EditText) findViewById(ViewIds.trackerIdInput);
        searchInput.clearFocus();
        // The only place inputMethodManager is set, so searchTrackerId and onPause need it to have
        // run.
        this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        super.onResume();
    }
}
