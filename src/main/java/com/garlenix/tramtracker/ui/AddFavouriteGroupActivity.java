/*
 * Screen for naming a new favourites group or renaming an existing one, saved through a
 * FavouriteStore. onCreate sets up the save button and the name box's click, focus and
 * editor-action handlers. onResume gets the input method manager and, when the launching intent
 * has extras, switches to edit mode using the group passed as group_info. saveGroup checks the
 * name, picks an order value, then adds or updates the group and closes the screen on success.
 */
package com.garlenix.tramtracker.ui;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.favourites.FavouriteStore;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garlenix.tramtracker.objects.FavouritesGroup;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;

import java.util.ArrayList;

public class AddFavouriteGroupActivity extends AppCompatActivity
	implements View.OnClickListener
{
    /**
     * group holds the values to save. originalGroup is the stored group being edited, and it is
     * passed to updateGroup alongside the new values.
     */
    private FavouritesGroup group;
    private FavouritesGroup originalGroup;
    
    private InputMethodManager inputMethodManager;

    private boolean editing;
 
    private void saveGroup()
    {        
        TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.savingAnnouncement));

        EditText nameView = (EditText)findViewById(ViewIds.groupNameInput);

        CharSequence groupName = nameView.getText();
        
        // An empty name stops the save with a toast.
        if (groupName.length() < 1)
        {
            TramTrackerMainActivity.getInstance().showToast(getResources().getString(StringIds.groupNameRequired));
            
            return;
        }
        
        // The keyboard is hidden only once the name has passed the check.
        inputMethodManager.hideSoftInputFromWindow(nameView.getWindowToken(), 0);
        
        group.setName(groupName.toString());
        FavouriteStore favouritesDatabase = new FavouriteStore(getApplicationContext());
        ArrayList existingGroups = favouritesDatabase.getGroups();
        // Order sets the position in the group list. An edit keeps the original order, a new group
        // goes after the existing ones (4 groups give order 4), and a null group list gives 0 in
        // both modes.
        if (existingGroups != null)
        {
        	if (editing)
        	{
        		group.setOrder(originalGroup.getOrder());
        	}
        	else
        	{
        		group.setOrder(existingGroups.size());
        	}
        }
        else
        {
        	group.setOrder(0);
        }
        
        if (editing)
        {
        	// If the store throws a constraint failure, only an error toast is shown and the
        	// screen stays open for another try.
        	try
        	{
        		favouritesDatabase.updateGroup(originalGroup, group);
		        
		        TramTrackerMainActivity.getInstance().showToast(getResources().getString(StringIds.groupSaved));      
		        TramTrackerMainActivity.getInstance().popScreen();
        	}
	        catch(SQLiteConstraintException e)
	        {
	            TramTrackerMainActivity.getInstance().showToast(getResources().getString(StringIds.updateGroupFailed));
	        }
        }
        else
        {
	        try
	        {
	            favouritesDatabase.addGroup(group);
	            
	            TramTrackerMainActivity.getInstance().showToast(getResources().getString(StringIds.groupSaved));      
	            TramTrackerMainActivity.getInstance().popScreen();
	        }
	        catch(SQLiteConstraintException e)
	        {
	            TramTrackerMainActivity.getInstance().showToast(getResources().getString(StringIds.addGroupFailed));
	        }
        }
    }
    
    @Override
    public void onBackPressed()
    {
    	TramTrackerMainActivity.getInstance().popScreen();
    }
    
    @Override
    public void onClick(View v)
    {
        Button savebtn = (Button)findViewById(ViewIds.saveButton);
        EditText input = (EditText)findViewById(ViewIds.groupNameInput);
        
        if(v == savebtn)
        {
            saveGroup();
        }
        else if (v == input)
        {
        	// A tap on the name box forces the soft keyboard open with SHOW_FORCED.
        	input.clearFocus();
        	inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_FORCED);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.addFavouriteGroup);

        // Both start as empty groups until onResume loads the group to edit, if any.
        group = new FavouritesGroup();
        originalGroup = new FavouritesGroup();
        editing = false;
	
        Button saveBtn = (Button)findViewById(ViewIds.saveButton);
        saveBtn.setOnClickListener(this);
        
        EditText groupName = (EditText)findViewById(ViewIds.groupNameInput);
        groupName.setOnClickListener(this);
        groupName.setOnFocusChangeListener(
        		new View.OnFocusChangeListener()
        		{
		            public void onFocusChange(View v, boolean hasFocus)
		            {
		                if (hasFocus)
		                {
		                    // Once the box gains focus, the window keeps the soft keyboard
		                    // visible.
		                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		                }
		            }
        		}
        );
        
        groupName.setOnEditorActionListener(new TextView.OnEditorActionListener() 
    	{
    	    @Override
    	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
    	    {
    	        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
    	        {
    	            saveGroup();
    	        }
    	        // Returning false lets the editor's default handling go on after the save.
    	        return false;
    	    }
    	});
        
        BannerHelper.showBanner(this, ViewIds.groupBannerContainer, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return true;
    }
    
    @Override
    protected void onPause()
    {
    	EditText inputBox = (EditText)findViewById(ViewIds.groupNameInput);
   		inputMethodManager.hideSoftInputFromWindow(inputBox.getWindowToken(), 0);
    	
    	super.onPause();
    }

    @Override
    protected void onResume()
    {
        // This must be set here, before onPause or saveGroup use it.
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        
        EditText inputBox = (EditText)findViewById(ViewIds.groupNameInput);
        inputBox.clearFocus();
        
        Bundle bundle = getIntent().getExtras(); 
        
        // Any extras at all mean edit mode, so group_info must then be present; if it is missing,
        // the call to getName fails.
        if (bundle != null)
        {
        	originalGroup = bundle.getParcelable("group_info");
        	// The stored name is copied in only on the first resume, so later resumes keep what
        	// the user typed.
        	if (!editing) inputBox.setText(originalGroup.getName());
        	editing = true;
        }

        super.onResume();
    }
}
