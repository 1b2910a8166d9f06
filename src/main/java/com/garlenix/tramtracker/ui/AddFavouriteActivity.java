/*
 * Screen for adding a stop to a favourites group or editing a saved favourite, with a
 * FavouriteStore for groups and persistence. onCreate wires up the buttons, the bottom bar that
 * reacts to the keyboard, and add-mode defaults. onResume reads the launching intent's extras to
 * choose add or edit mode, then calls populate to fill the stop title, the group spinner and a
 * RouteFilterView. saveFavourite checks the group and route choices and writes through the store.
 * The new-group button opens AddFavouriteGroupActivity and leaves state in this screen's own
 * intent for the next onResume.
 */
package com.garlenix.tramtracker.ui;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.favourites.FavouriteStore;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garlenix.tramtracker.objects.Favourite;
import com.garlenix.tramtracker.objects.FavouritesGroup;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.RouteFilterView;

import java.util.ArrayList;
import java.util.Iterator;

public class AddFavouriteActivity extends AppCompatActivity
implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
    private Stop stop;
    private ArrayList routes;
    /**
     * Holds the groups as last read from the store. Spinner positions index straight into this
     * list, so it must keep the same order as the names given to the spinner.
     */
    private ArrayList groups;
    private ArrayList stopRoutes;
    private Favourite favourite;
    private boolean editing;
    private RouteFilterView routePicker;
    
    private FavouritesGroup selectedGroup;
    /**
     * Filled from the intent after the new-group button was used. groupSize is the group count at
     * that moment and groupIndex the spinner position selected then.
     */
    private boolean newGroup;
    private int groupSize;
    private int groupIndex;
    private boolean fromFavourites;
    
    private FavouriteStore favouritesDatabase;
    
    private InputMethodManager inputMethodManager;

    RelativeLayout rootLayout;
    FrameLayout bottomBar;

    /**
     * Returns the parent activity when this screen is embedded in one, and this activity
     * otherwise.
     */
    private Context getHostContext()
    {
        return getParent() != null ? getParent() : this;
    }

    private ArrayList getGroupNames()
    {
    	ArrayList names = new ArrayList();
    	
    	// Sets the groups field as a side effect, so names and groups come out in the same order.
    	// A null result leaves the name list empty.
    	groups = favouritesDatabase.getGroups();
    	
    	if (groups != null)
    	{
	    	for(Iterator i = groups.iterator(); i.hasNext();)
	    	{
	    		FavouritesGroup group = (FavouritesGroup)i.next();
	    		names.add(group.getName());
	    	}
    	}
    	
    	return names;
    }
    
    /**
     * Joins the stop number, the separator string and the stop name. Stop 12 named Collins St
     * gives "12", then the separator, then "Collins St".
     */
    private String buildStopTitle()
    {
        String stopTitle = "";

        stopTitle = stopTitle.concat(String.valueOf(stop.getStopNumber()));
		stopTitle = stopTitle.concat(getResources().getString(StringIds.stopSeparator));
		stopTitle = stopTitle.concat(stop.getStopName());
		
		return stopTitle;
    }
    
    /**
     * Replaces routes with a one-item list holding the all-routes label, which is the picker's
     * default choice.
     */
    private void addDefaultRoute()
    {
    	routes = new ArrayList();
    	routes.add(getResources().getString(StringIds.allRoutesLabel));
    }
    
    private void saveFavourite()
    {
        Spinner groupSpinner = (Spinner)findViewById(ViewIds.groupSpinner);

        TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.savingAnnouncement));

        TextView nameView = (TextView)findViewById(ViewIds.favouriteNameInput);

        // A negative position means nothing is selected. If the spinner has no child views the
        // save stops with an error; otherwise the first group is selected, so groups.get below
        // gets a valid index.
        if (groupSpinner.getSelectedItemPosition() < 0)
        {
            if (groupSpinner.getChildCount() < 1)
            {                
                TramTrackerMainActivity.getInstance().showToast(getResources().getString(StringIds.noGroupsError));

                return;
            }
            else
                groupSpinner.setSelection(0);
        }

        favourite.setName(nameView.getText().toString());
        // A null selection from the picker keeps the favourite's routes as they were. A non-null
        // selection must hold at least one real route.
        ArrayList routes = routePicker.getSelected();
        
        if (routes != null)
        {
        	if (!hasValidRoute(routes))
        	{
        		//show invalid routes error
        		TramTrackerMainActivity.getInstance().showToast(getResources().getString(StringIds.invalidRouteError));

        		return;
        	}
        	else
        	{
        		this.routes = routes;
        		favourite.setAlRoutes(routes);
        	}
        }
        
        InputMethodManager inputMethodManager =
            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(nameView.getWindowToken(), 0);
        
        if(editing)
        {
        	// If the store throws a constraint failure, only an error toast is shown and the
        	// screen stays open.
        	try
        	{
	            selectedGroup = (FavouritesGroup)groups.get(groupSpinner.getSelectedItemPosition());
	            favouritesDatabase.updateFavourite(selectedGroup, favourite);
	            
	            TramTrackerMainActivity.getInstance().showToast(getResources().getString(StringIds.favouriteSaved));      
	            TramTrackerMainActivity.getInstance().popScreen();
        	}
	        catch(SQLiteConstraintException ex)
	        {
	            TramTrackerMainActivity.getInstance().showToast(getResources().getString(StringIds.updateFavouriteFailed));
	        }
        }
        else
        {
	        favourite.setStop(stop);
	        
	        selectedGroup = (FavouritesGroup)groups.get(groupSpinner.getSelectedItemPosition());
	        // A new favourite goes to the end of its group, so a group that already holds 3
	        // favourites gives order 3.
	        favourite.setOrder(selectedGroup.getFavourites().size());
        	
        	try
        	{
	            favouritesDatabase.addFavourite(selectedGroup, favourite);
	            
	            TramTrackerMainActivity.getInstance().showToast(getResources().getString(StringIds.favouriteSaved));   
	            TramTrackerMainActivity.getInstance().navigateToFavouritesOrBack(fromFavourites);
        	}
	        catch(SQLiteConstraintException ex)
	        {
	            TramTrackerMainActivity.getInstance().showToast(getResources().getString(StringIds.addFavouriteFailed));
	        }
        }
        
    }
    
    /**
     * Returns true if any entry differs, ignoring case, from the all-routes option. The option
     * plus "96" gives true, a list holding only the option gives false, and null or empty gives
     * false.
     */
    private boolean hasValidRoute(ArrayList routes)
    {
    	if (routes != null)
    	{
    		for(Iterator i = routes.iterator(); i.hasNext();)
    		{
    			String route = (String)i.next();
    			if (!route.equalsIgnoreCase(getResources().getString(StringIds.allRoutesOption)))
    			{
    				return true;
    			}
    		}
    	}
    	
    	return false;
    }
    
    public void populate()
    {
        TextView stopTitleView = (TextView)findViewById(ViewIds.stopTitle);
        TextView trackerIDView = (TextView)findViewById(ViewIds.trackerIdText);

        stopTitleView.setText(buildStopTitle());
        trackerIDView.setText(String.valueOf(stop.getTrackerID()));
        
        ArrayList groupNames = getGroupNames();
        
        Spinner groupSpinner = (Spinner)findViewById(ViewIds.groupSpinner);
        ArrayAdapter<ArrayList> adapter = new ArrayAdapter<ArrayList>(this, 
        		android.R.layout.simple_spinner_item, groupNames);
        adapter.setDropDownViewResource(LayoutIds.spinnerDropDownItem);
        groupSpinner.setAdapter(adapter);
        
        groupSpinner.setOnItemSelectedListener(this);

        // These stop routes are passed to the route picker, together with the current selection,
        // at the end of populate.
        stopRoutes = favouritesDatabase.getStopRoutes(stop);
        
        //get the favourites routes if any
        if (editing)
        {
        	routes = favourite.getAlRoutes();
        	if (routes == null)
        	{
        		routes = new ArrayList<String>();
        		addDefaultRoute();
        	}
        }
        else
        {
        	addDefaultRoute();
        }
        
        // Runs after a visit to the new-group screen. If the group count grew past the recorded
        // groupSize, the last spinner item is selected: groupSize 2 with 3 groups now selects
        // position 2. Otherwise the earlier selection is restored.
        if (newGroup)
        {
        	if (groupSize < groups.size())
        	{
        		groupSpinner.setSelection(groupSpinner.getCount()-1);
        	}
        	else
        	{
        		groupSpinner.setSelection(groupIndex);
        	}
        	// Clearing the flag stops later resumes from repeating this selection.
        	getIntent().removeExtra("new_group");
        }
        else if (editing)
        {
            // Edit mode uses the group's stored order as its spinner position, which takes order
            // values to match list positions.
            groupSpinner.setSelection(selectedGroup.getOrder());
        }
        
	    LinearLayout routeFilterLayout = (LinearLayout)findViewById(ViewIds.routeFilterContainer);
	    // Each populate call builds a new picker from stopRoutes and the routes chosen above.
	    routePicker = new RouteFilterView(routeFilterLayout, this, stopRoutes, routes);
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
        Button newGroupBtn = (Button)findViewById(ViewIds.newGroupButton);
        Spinner groupSpinner = (Spinner)findViewById(ViewIds.groupSpinner);

        if(v == savebtn)
            saveFavourite();
        else if(v == newGroupBtn)
        {
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.addGroupAnnouncement));

            Intent newGroup = new Intent(getHostContext(), AddFavouriteGroupActivity.class);
            newGroup.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);            
            TramTrackerMainActivity.getInstance().showInTab(1,
                    getResources().getString(StringIds.addGroupTitle),
                    newGroup);

            // The request state is written into this screen's own intent, which onResume reads
            // back when the user returns from the group screen.
            Intent addFavouriteIntent = getIntent();
            addFavouriteIntent.putExtra("new_group", true);
            addFavouriteIntent.putExtra("group_size", groups.size());
            addFavouriteIntent.putExtra("group_index", groupSpinner.getSelectedItemPosition());
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This needs the screen to run inside a parent activity, because getParent() is used here
        // as the inflater's context.
        LayoutInflater layoutInflater = LayoutInflater.from(getParent());

        View addFavouritesScreen = layoutInflater.inflate(LayoutIds.addFavourite, null);

        setContentView(addFavouritesScreen);

        rootLayout = (RelativeLayout)findViewById(ViewIds.rootLayout);
        bottomBar = (FrameLayout)findViewById(ViewIds.bottomBar);

        BannerHelper.showBanner(this, ViewIds.bottomBar, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));

        // Hide the bottom bar while the soft keyboard is showing
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Rect visibleFrame = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(visibleFrame);

                // A gap of more than 100 px between the root view height and the visible frame
                // counts as the keyboard being shown. A 1920 px root with a 1100 px frame gives
                // 820, so the bar is hidden.
                if (rootLayout.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame.top) > 100)
                {
                    bottomBar.setVisibility(View.INVISIBLE);
                }
                else
                {
                    bottomBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // By default assume we are adding a favourite from the <stop info> screen.

        favouritesDatabase = new FavouriteStore(getApplicationContext());
        // These are add-mode defaults; onResume switches to edit mode when the intent carries a
        // favourite.
        editing = false;
        favourite = new Favourite();
        groups = new ArrayList();
        routes = new ArrayList();

        Button saveBtn = (Button)findViewById(ViewIds.saveButton);
        saveBtn.setOnClickListener(this);
        
        Button newGroupBtn = (Button)findViewById(ViewIds.newGroupButton);
        newGroupBtn.setOnClickListener(this);
        
        TextView inputName = (TextView)findViewById(ViewIds.favouriteNameInput);
				
        inputName.setOnEditorActionListener(new TextView.OnEditorActionListener() 
        	{
        	    @Override
        	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
        	    {
        	        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
        	        {
        	            saveFavourite();
        	        }
        	        // Returning false lets the editor's default handling of the action go on after
        	        // the save.
        	        return false;
        	    }
        	});
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int pos, long id)
	{
	}

	@Override
	public void onNothingSelected(AdapterView<?> spinner)
	{
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return true;
    }

    @Override
    protected void onPause()
    {
    	EditText inputBox = (EditText)findViewById(ViewIds.favouriteNameInput);
   		// inputMethodManager is set in onResume, which runs before onPause in the activity
   		// lifecycle.
   		inputMethodManager.hideSoftInputFromWindow(inputBox.getWindowToken(), 0);
       
    	super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        
        EditText inputBox = (EditText)findViewById(ViewIds.favouriteNameInput);
        inputBox.clearFocus();

        fromFavourites = getIntent().getBooleanExtra("from_fav", false);
        
        Bundle bundle = getIntent().getExtras(); 

        if (bundle != null)
        {
        	favourite = bundle.getParcelable("favourite_info");
        	selectedGroup = bundle.getParcelable("group_info");

        	newGroup = bundle.getBoolean("new_group");
        	groupSize = bundle.getInt("group_size");
        	groupIndex = bundle.getInt("group_index");

        	if (favourite != null)
        	{
        		stop = favourite.getStop();
        		// The name is copied into the box only on the first resume in edit mode, so later
        		// resumes keep whatever the user typed.
        		if (!editing) inputBox.setText(favourite.getName());
        		editing = true;
        	}
        	else
        	{
        		// With no favourite extra, the screen adds a new favourite for the stop passed as
        		// stop_info.
        		favourite = new Favourite();
        		selectedGroup = new FavouritesGroup();
        		this.stop = bundle.getParcelable("stop_info");
        		editing = false;
        	}
        }
        
        // populate runs on every resume and reloads the groups, so a group just made on the group
        // screen shows up in the spinner.
        populate();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }
}
