/*
 * Shows either the last-update date or an update-in-progress panel; the update button opens a
 * progress dialog and hands this screen to TramTrackerMainActivity, which starts the check and
 * later calls onUpdateFinished.
 */
package com.garlenix.tramtracker.ui;

import res.ViewIds;
import res.LayoutIds;
import res.StringIds;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UpdateActivity extends Activity
	implements View.OnClickListener {
	
	private ProgressDialog progressDialog;
	
	/**
	 * Shows one day before the stored update date; for example, a stored date of the 5th displays
	 * the 4th, in the pattern from update_date_format.
	 */
	private String getUpdateDateText()
	{
		Calendar updateCalendar = TramTrackerMainActivity.getInstance().getLastUpdateDate();
		updateCalendar.add(Calendar.DATE, -1);
		SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(StringIds.update_date_format));
		return sdf.format(new Date(updateCalendar.getTimeInMillis()));
	}
	
	private String getUpdateMessage()
	{
		return getString(StringIds.last_update_prefix)
				.concat(getUpdateDateText());
	}
	
	/**
	 * The info text is rebuilt each time the info panel is shown, so it picks up a new date.
	 */
	public void showUpdateState(boolean updating)
	{
		RelativeLayout infoPanel = findViewById(ViewIds.update_info_panel);
        RelativeLayout updatePanel = findViewById(ViewIds.update_progress_panel);
        TextView infoView =  findViewById(ViewIds.update_info_text);
        if(updating)
        {
            infoPanel.setVisibility(View.GONE);
            updatePanel.setVisibility(View.VISIBLE);
        }
        else
        {
        	
            infoPanel.setVisibility(View.VISIBLE);
            infoView.setText(getUpdateMessage());
            updatePanel.setVisibility(View.GONE);
        }
	}
	
	

	/**
	 * Called by the main activity when the update has ended: closes the progress dialog and shows
	 * the new last-update date.
	 */
	public void onUpdateFinished()
	{
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		showUpdateState(false);
	}

	/**
	 * Hosted inside a tab, the screen's parent is the tab's ActivityGroup, and the dialog is
	 * attached to that parent.
	 */
	public Context getDialogContext() {
		return getParent()!=null?
				getParent()
				:this;
		      
	}
	
	@Override
    public void onBackPressed() {
    	// Back uses the main activity's shared screen stack.
    	TramTrackerMainActivity.getInstance().popScreen();
    }
    
    @Override
    public void onClick(View v) {
		if (v == findViewById(ViewIds.update_button)) {
			
			// The dialog built in onCreate is never shown, so the first press replaces it with a
			// shown one; while a dialog is showing, no second one is created.
			if (!progressDialog.isShowing()) {
				progressDialog = ProgressDialog.show(
						getDialogContext(), "",
						getResources().getString(
								StringIds.update_progress_message),
						true,
						true
				);
			}
			
			TramTrackerMainActivity.getInstance()
					.announceForAccessibility(
							getString(StringIds.announcement_updating));

			TramTrackerMainActivity.getInstance()
					.setPendingUpdateActivity(this);
		}
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_update);
        
        Button btnUpdate = (Button) findViewById(ViewIds.update_button);
		btnUpdate.setOnClickListener(this);
		
		progressDialog = new ProgressDialog(
				this
		);

		progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// If an update is still running when the screen returns, the progress panel is kept.
		if(TramTrackerMainActivity.getInstance().isUpdateRequired())
		{
			showUpdateState(true);
		}
		else
		{
			showUpdateState(false);
		}
	}
}
