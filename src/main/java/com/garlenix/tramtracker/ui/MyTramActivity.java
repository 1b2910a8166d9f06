/*
 * Lets the user enter a tram tracker ID, fetch its prediction and open the on-board screen for
 * that tram. searchTram checks the input, hides the keyboard and shows a progress dialog. It then
 * writes the number into the shared Tram object and runs a TramPredictionTask on the thread pool.
 * onPredictionResult dismisses the dialog and, for a non-null result, sends the Tram to tab 3. A
 * search starts from the button or from the keyboard's done or enter action. A layout listener
 * hides the ad footer while the soft keyboard takes up the screen, and onResume fetches the
 * InputMethodManager that searchTram, onClick and onPause use.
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

import app.tasks.TramPredictionTask;

import com.garlenix.tramtracker.objects.PredictedTimeResult;
import com.garlenix.tramtracker.objects.Tram;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;

public class MyTramActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    private ProgressDialog progressDialog;
    private Tram tram;
    private InputMethodManager inputMethodManager;
    LinearLayout rootLayout;
    FrameLayout footerLayout;

	/**
	 * Returns the hosting parent when this activity is embedded, so the progress dialog attaches
	 * to that window; otherwise returns this activity.
	 */
	private Context getContextOrParent() {
		Context context;

		if (getParent() != null) {
			context = getParent();
		} else {
			context = this;
		}

		return context;
	}
	
	/**
	 * Packs the Tram under the key "tram_info" and shows OnBoardActivity in tab 3 with
	 * FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private void showOnBoard(Tram tram) {
		Intent intent = new Intent(this, OnBoardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("tram_info", tram);
		System.out.println("-- tram sent from mytram act: " + tram.getHeadboardNo());
		TramTrackerMainActivity.getInstance().showInTab(3, getResources().getString(StringIds.on_board_title), intent);
	}

	private void searchTram(EditText trackerIdEditText) {
		TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.action_search));
        // Only an empty field is rejected here; any other text goes on to the parse below.
        if (trackerIdEditText.length() < 1) {
            TramTrackerMainActivity.getInstance().showToast(getResources().getString(StringIds.insert_valid_tram_tracker_id));
        } else {
            inputMethodManager.hideSoftInputFromWindow(trackerIdEditText.getWindowToken(), 0);

            // A dialog is created only when none is showing, so pressing search twice doesn't
            // stack dialogs.
            if (!progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(getContextOrParent(), "", getResources().getString(
                        StringIds.progress_dialog_searching_txt), true, true);
            }

            // The same Tram instance created in onCreate is reused for every search; only its
            // vehicle number changes before it is handed to the task.
            tram.setVehicleNumber(Integer.parseInt(trackerIdEditText.getText().toString()));
            System.out.println("-- after first setting tram no: " + tram.getVehicleNumber());
            TramPredictionTask tramPredictionTask = new TramPredictionTask(this, tram);
            System.out.println("-- tram in my tram: " + tram.getHeadboardNo() + tram.getDestination());
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            tramPredictionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
	}

    /**
     * The dialog is dismissed whether or not a result arrived; a null result leaves the user on
     * this screen with no message from this method.
     */
    public void onPredictionResult(PredictedTimeResult result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (result != null) {
		    System.out.println("-- tram from results: " + result.getTram().getHeadboardNo());
			showOnBoard(tram);
		}
	}
	
	public void onBackPressed(){
		 TramTrackerMainActivity.getInstance().popScreen();
	}	
	
	public void onClick(View v) {
		
	    EditText trackerIdEditText = (EditText) findViewById(ViewIds.trackerIdEditText);
	    Button btnSearch = (Button) findViewById(ViewIds.btnSearch);
	    
	    if (v == btnSearch) {
	    	searchTram(trackerIdEditText);
	    } else if (v == trackerIdEditText) {
	    	// Tapping the field clears its focus and then forces the soft keyboard open with
	    	// SHOW_FORCED.
	    	trackerIdEditText.clearFocus();
	    	inputMethodManager.showSoftInput(trackerIdEditText, InputMethodManager.SHOW_FORCED);
	    }
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.my_tram);
		rootLayout = (LinearLayout) findViewById(ViewIds.my_tram_root_layout);
		footerLayout = (FrameLayout) findViewById(ViewIds.adViewMyTram);

		Button btnSearch = (Button) findViewById(ViewIds.btnSearch);
		btnSearch.setOnClickListener(this);

		final EditText searchInput = (EditText) findViewById(ViewIds.trackerIdEditText);
		searchInput.setOnClickListener(this);
		searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (hasFocus) {
		            // Once the field gains focus, the window's soft input mode is set to keep the
		            // keyboard always visible.
		            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		        }
		    }
		});
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the IME done action or an Enter key event starts a search; event is null
                // for plain IME actions, hence the check. Returning false leaves the editor's
                // default handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchTram(searchInput);
                }
                return false;
            }
        });


        tram = new Tram();
        progressDialog = new ProgressDialog(this);
        
        BannerHelper.showBanner(this, ViewIds.adViewMyTram, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));

        ViewTreeObserver observer = rootLayout.getViewTreeObserver();

        // Hides the footer when the root view is more than 100 pixels taller than the visible
        // frame. For example, 1920 minus an 1100-pixel frame gives 820, so the footer turns
        // invisible; when the frame grows back, the difference drops and the footer is shown
        // again.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {
                // r will be populated with the coordinates of the area of the view that is still visible.
                Rect r = new Rect();
                
                rootLayout.getWindowVisibleDisplayFrame(r);
                int heightDiff = rootLayout.getRootView().getHeight() - (r.bottom - r.top);
                // Keyboard shown?
                if (heightDiff > 100) {
                    footerLayout.setVisibility(View.INVISIBLE);
                } else {
                    footerLayout.setVisibility(View.VISIBLE);
                }
            }
        });


    }
	
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void onPause() {
		
		EditText trackerIdEditText = (EditText) findViewById(ViewIds.trackerIdEditText);
		// Hides the keyboard before pausing; inputMethodManager has already been set by onResume,
		// which always runs before a pause.
		inputMethodManager.hideSoftInputFromWindow(trackerIdEditText.getWindowToken(), 0);
		        
        super.onPause();
	}

	@Override
	protected void onResume() {

		EditText trackerIdEditText = (EditText) findViewById(ViewIds.trackerIdEditText);
		// Focus is cleared on every resume so the field starts unfocused.
		trackerIdEditText.clearFocus();
		// Fetched before super.onResume and reused by searchTram, onClick and onPause.
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		super.onResume();
	}
}
