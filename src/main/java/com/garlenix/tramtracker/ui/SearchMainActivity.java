/*
 * Searches using a text input, five toggles choosing what to match and a search button. A search
 * starts from the button or from the keyboard's done or Enter key. startSearch checks the query,
 * shows a progress dialog and runs a SearchTask on the thread pool, cancelling any earlier one.
 * onSearchResult later closes the dialog and either toasts or opens the results screen in the
 * current tab. The stop, shelter and accessible toggles are kept consistent by syncModeToggles,
 * and a layout listener hides the banner overlay while the soft keyboard is up.
 */
package com.garlenix.tramtracker.ui;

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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.garlenix.tramtracker.objects.SearchResult;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;

import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;
import app.tasks.SearchTask;

public class SearchMainActivity extends AppCompatActivity implements View.OnClickListener {
	
	/**
	 * Held so a running search can be cancelled when a new one starts or the screen pauses.
	 */
	private SearchTask searchTask;
	private ProgressDialog progressDialog;
	/**
	 * Set in onResume, which runs before the onPause that uses it.
	 */
	private InputMethodManager inputMethodManager;
	
	LinearLayout contentLayout;
	FrameLayout overlayLayout;
	
	@Override
	public void onBackPressed() {
		TramTrackerMainActivity.getInstance().popScreen();
	}
	
	@Override
	public void onClick(View v) {
		ToggleButton searchByStop = (ToggleButton)findViewById(ViewIds.searchByStopToggle);
		ToggleButton searchByShelter = (ToggleButton)findViewById(ViewIds.searchByShelterToggle);
		ToggleButton searchByAccessible = (ToggleButton)findViewById(ViewIds.searchByAccessibleToggle);
		ToggleButton searchByPoint = (ToggleButton)findViewById(ViewIds.searchByPointToggle);
		ToggleButton searchByPoi = (ToggleButton)findViewById(ViewIds.searchByPoiToggle);
		Button btn = (Button)findViewById(ViewIds.searchButton);
		
		// ToggleButton flips its checked state before calling the click listener, so isChecked
		// here is already the new state.
		if(v == searchByStop) {
			TramTrackerMainActivity.getInstance()
				.announceForAccessibility(getString(StringIds.searchByStopAnnouncement));
			
			// true marks the stop toggle as the one changed; the shelter and accessible branches
			// pass false.
			syncModeToggles(true, searchByStop.isChecked());
		} else if(v == searchByShelter) {
			TramTrackerMainActivity.getInstance()
				.announceForAccessibility(getString(StringIds.searchByShelterAnnouncement));
			
			syncModeToggles(false, searchByShelter.isChecked());
		} else if(v == searchByAccessible) {
			TramTrackerMainActivity.getInstance()
				.announceForAccessibility(getString(StringIds.searchByAccessibleAnnouncement));
			
			syncModeToggles(false, searchByAccessible.isChecked());
		} else if(v == searchByPoint) {
			// The point and POI toggles only announce; they are not tied to the other toggles.
			TramTrackerMainActivity.getInstance()
				.announceForAccessibility(getString(StringIds.searchByPointAnnouncement));			
		} else if(v == searchByPoi) {
			TramTrackerMainActivity.getInstance()
				.announceForAccessibility(getString(StringIds.searchByPoiAnnouncement));
		} else if(v == btn) {
			TramTrackerMainActivity.getInstance()
				.announceForAccessibility(getString(StringIds.searchAnnouncement));
			
			startSearch();
		}
	}
	
	@Override
	protected void onPause() {
		EditText input = (EditText) findViewById(ViewIds.searchInput);
		// Hides the keyboard before leaving; the cancel below stops a search whose result would
		// otherwise arrive after the screen is gone.
		inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
		
		if(this.searchTask != null) {
			this.searchTask.cancel(true);
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Fetched here before super.onResume, and onPause relies on it being set.
		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		((EditText)findViewById(ViewIds.searchInput)).clearFocus();
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.searchScreen);
		
		
		contentLayout = (LinearLayout)findViewById(ViewIds.searchContent);
		overlayLayout = (FrameLayout)findViewById(ViewIds.searchBanner);
		
		ToggleButton searchByStop = (ToggleButton)findViewById(ViewIds.searchByStopToggle);
		ToggleButton searchByShelter = (ToggleButton)findViewById(ViewIds.searchByShelterToggle);
		ToggleButton searchByAccessible = (ToggleButton)findViewById(ViewIds.searchByAccessibleToggle);
		ToggleButton searchByPoint = (ToggleButton)findViewById(ViewIds.searchByPointToggle);
		ToggleButton searchByPoi = (ToggleButton)findViewById(ViewIds.searchByPoiToggle);
		Button btn = (Button)findViewById(ViewIds.searchButton);
		
		searchByStop.setOnClickListener(this);
		searchByShelter.setOnClickListener(this);
		searchByAccessible.setOnClickListener(this);
		searchByPoint.setOnClickListener(this);
		searchByPoi.setOnClickListener(this);
		btn.setOnClickListener(this);

        EditText editText = (EditText) findViewById(ViewIds.searchInput);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent key) {
                // IME actions arrive with a null KeyEvent, hence the null check; an Enter key
                // press is caught by its key code instead.
                if (actionId == EditorInfo.IME_ACTION_DONE || (key != null && key.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    startSearch();
                }

                // Returning false leaves the default editor action handling in place after the
                // search starts.
                return false;
            }
        });
        
        BannerHelper.showBanner(this, ViewIds.searchBanner, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
        
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        public void onGlobalLayout() {   
	             Rect r = new Rect();
	             
	             contentLayout.getWindowVisibleDisplayFrame(r);        
	             int screenHeight = contentLayout.getRootView().getHeight();
	             
	             // r.bottom is the position above soft keypad or device button.
	             // if keypad is shown, the r.bottom is smaller than that before.
	             int keypadHeight = screenHeight - (r.bottom - r.top);

	             // Hide the overlay while the keypad is shown
	             if (keypadHeight > 100) {
	            	 // With a root of 1920 px and a visible frame from 63 to 1100, keypadHeight is
	            	 // 883 and the overlay is hidden; with the frame reaching 1920 it is 63 and
	            	 // the overlay stays visible, so a small top offset is not taken for a
	            	 // keyboard.
	            	 overlayLayout.setVisibility(FrameLayout.INVISIBLE);
	             }
	             else {
	            	 overlayLayout.setVisibility(FrameLayout.VISIBLE);
	             }
	        }
        });
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void startSearch() {
		EditText input = (EditText) findViewById(ViewIds.searchInput);
		String query = input.getText().toString();
		// Length counts raw characters, spaces included: "ab" gets the too-short toast, "abc"
		// proceeds.
		if(query.equals("")) {
			TramTrackerMainActivity.getInstance()
					.showToast(getResources().getString(StringIds.searchEmptyQuery));
		} else if(query.length() < 3) {
			TramTrackerMainActivity.getInstance()
					.showToast(getResources().getString(StringIds.searchQueryTooShort));		
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			
			// A dialog already on screen is reused rather than stacked with a second one.
			if(progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = ProgressDialog.show(this.getDialogContext(), 
						"", 
						getResources().getString(StringIds.loading), 
						true,
						true);
			}
			
			ToggleButton searchByStop = (ToggleButton)findViewById(ViewIds.searchByStopToggle);
			ToggleButton searchByShelter = (ToggleButton)findViewById(ViewIds.searchByShelterToggle);
			ToggleButton searchByAccessible = (ToggleButton)findViewById(ViewIds.searchByAccessibleToggle);
			ToggleButton searchByPoint = (ToggleButton)findViewById(ViewIds.searchByPointToggle);
			ToggleButton searchByPoi = (ToggleButton)findViewById(ViewIds.searchByPoiToggle);
			
			if(this.searchTask != null) {
				// cancel(true) may interrupt the earlier task's thread; only the newest task is
				// kept in searchTask.
				this.searchTask.cancel(true);
			}
			
			this.searchTask = new SearchTask(this, 
					query, 
					searchByStop.isChecked(), 
					searchByShelter.isChecked(), 
					searchByAccessible.isChecked(), 
					searchByPoint.isChecked(), 
					searchByPoi.isChecked());
			// The thread pool executor lets the search run alongside other AsyncTasks instead of
			// queueing behind them on the default serial executor.
			this.searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	// Required to create a progress dialog
	public Context getDialogContext() {
		 // Returns the hosting parent when this screen is embedded in one, otherwise this screen.
		 return (getParent() != null) ? getParent() : this;
	}
	
	public void onSearchResult(SearchResult results) {
		if(progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// A null result means nothing was found and gets the no-results toast.
		if(results == null) {
			TramTrackerMainActivity.getInstance()
				.showToast(getResources().getString(StringIds.searchNoResults));
		} else {
			Intent intent = new Intent(this, SearchResultsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The whole result object travels in the intent under "results_info" for the results
			// screen to read.
			intent.putExtra("results_info", results);
			
			// Opens in the tab that is current, so the results stack on top of this search screen.
			TramTrackerMainActivity.getInstance().showInTab(
					TramTrackerMainActivity.getInstance().getCurrentTab(), 
					getResources().getString(StringIds.searchResultsTitle), intent);
		}
	}
	
	/**
	 * Turning stop off clears shelter and accessible, while turning shelter or accessible on
	 * forces stop on. For example, with all off, checking shelter also checks stop, and unchecking
	 * shelter later leaves stop checked.
	 */
	private void syncModeToggles(boolean searchByStop, boolean isChecked) {
		ToggleButton byStop = (ToggleButton)findViewById(ViewIds.searchByStopToggle);
		ToggleButton byShelter = (ToggleButton)findViewById(ViewIds.searchByShelterToggle);
		ToggleButton byAccessible = (ToggleButton)findViewById(ViewIds.searchByAccessibleToggle);
		
		if(searchByStop) {
			if(!isChecked) {
				byShelter.setChecked(false);
				byAccessible.setChecked(false);
			}
		} else {
			if(isChecked) {
				byStop.setChecked(true);
			}
		}
	}
}
