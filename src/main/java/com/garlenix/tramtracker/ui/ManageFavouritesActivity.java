/*
 * Shows the user's favourite groups in a drag-and-drop expandable list and lets them open the
 * add-group screen. onCreate builds the list with an empty adapter, a right-aligned group
 * indicator and a ProgressDialog, and onResume then calls refreshFavourites. refreshFavourites
 * reloads the groups from the FavouriteStore, rebuilds the adapter and expands every group. When
 * no group holds a favourite, it shows the empty layout and pops the screen through
 * TramTrackerMainActivity. The groups list is shared state: it feeds the adapter, the expand loop,
 * the emptiness check and the extra passed to the add-group screen.
 */
package com.garlenix.tramtracker.ui;

import AppResources.DrawableIds;
import AppResources.LayoutIds;
import AppResources.StringIds;
import AppResources.ViewIds;

import app.favourites.FavouriteStore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garlenix.tramtracker.objects.FavouritesGroup;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.DragNDropExpandableListView;
import com.garlenix.tramtracker.ui.util.FavouritesAdapter;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;

import java.util.ArrayList;
import java.util.Iterator;

public class ManageFavouritesActivity extends androidx.appcompat.app.AppCompatActivity implements
        View.OnClickListener {
    
	private FavouriteStore favouritesStore;
    private DragNDropExpandableListView favouritesList;
    private ArrayList groups;
    private ProgressDialog progressDialog;
    private RelativeLayout emptyLayout;
    private FavouritesAdapter adapter;
    
    /**
     * Expands every group so all favourites are visible after a refresh; the indices come from
     * groups, so this must run after the adapter built on that same list has been set on
     * favouritesList.
     */
    private void expandAllGroups() {
		int count = groups.size();

		for (int i = 0; i < count; i++) {
			favouritesList.expandGroup(i);
		}
	}

    /**
     * Returns false as soon as any group has a non-null, non-empty favourites list. A null groups
     * list, an empty list, or groups whose favourites are all null or empty all count as empty.
     */
    private boolean isFavouritesEmpty(){
           
        if(groups != null){
            Iterator iFavGroups = groups.iterator();

            while (iFavGroups.hasNext()) {
                FavouritesGroup favgGroup = (FavouritesGroup) iFavGroups.next();

                if((favgGroup.getFavourites() != null) && (!favgGroup.getFavourites().isEmpty())){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast truncates; at density 2.0, 30
     * dp gives 60.5, which becomes 60.
     */
    public int dpToPx(float dp) {
    	Resources r = getResources();
    	return (int) (r.getDisplayMetrics().density * dp + 0.5f);
	}
	
	/**
	 * When this activity is embedded in a parent, returns the parent so dialogs and intents use
	 * the hosting activity's window; otherwise returns this activity.
	 */
	public Context getContextOrParent() {
		Context context;
		
		if (getParent() != null) {
			context = getParent();
		} else {
			context = this;
		}
		
		return context;
	}
	
	public void refreshFavourites() {
		
		// A new dialog is created only when none is showing, so repeated refreshes don't stack
		// dialogs. The field must already hold the dialog made in onCreate, or the isShowing call
		// fails.
		if (!progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(getContextOrParent(), "", getResources().getString(StringIds.progress_dialog_searching_txt), true, true);
		}
		
		// The list is replaced on every refresh, so the adapter built below always wraps the
		// store's latest groups.
		groups = favouritesStore.getGroups();
		
		if (!isFavouritesEmpty()) {
			emptyLayout.setVisibility(View.GONE);
			favouritesList.setVisibility(View.VISIBLE);
			adapter = new FavouritesAdapter(favouritesList, this, groups);
			favouritesList.setAdapter(adapter);
			expandAllGroups();
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			favouritesList.setVisibility(View.INVISIBLE);
			// Besides showing the empty layout, the screen is popped as soon as no favourite
			// remains.
			TramTrackerMainActivity.getInstance().popScreen();
		}
		
		// The dialog is dismissed in the same call that showed it, because the load above is a
		// direct call on this thread.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
    
	public void onBackPressed(){
		 TramTrackerMainActivity.getInstance().popScreen();
	}
	
	public void onClick(View v) {
		
		// The button is looked up on every click and matched to the clicked view by reference; any
		// other view is ignored.
		Button btnAddGroup = (Button) findViewById(ViewIds.btnAddGroup);
		
		if (v == btnAddGroup){
			TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.favourites_add_group));
	        Intent intent =  new Intent(getContextOrParent(), ManageFavouriteGroupsActivity.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        // Hands the current groups to the add-group screen under the key "favourites_list";
	        // that screen opens in tab 1.
	        intent.putExtra("favourites_list", groups);
	        TramTrackerMainActivity.getInstance().showInTab(1, getResources().getString(StringIds.add_group_title), intent);
		}
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
		super.onCreate(savedInstanceState);
        
		setContentView(LayoutIds.manage_favourite_stops);
        favouritesStore = new FavouriteStore(getApplicationContext());
    	groups = new ArrayList<FavouritesGroup>();
    	
    	favouritesList = (DragNDropExpandableListView) findViewById(ViewIds.exp_favourite_list);
        
        double indicatorLeft;
        Display display = getWindowManager().getDefaultDisplay();
        
        @SuppressWarnings("deprecation")
		int screenWidth = display.getWidth();
        Drawable d = getResources().getDrawable(DrawableIds.expander_ic_maximized);
        
        favouritesList.setGroupIndicator(d);
        favouritesList.setChildIndicator(null);
       
        // Places the indicator in the rightmost 30 dp. On a 1080-pixel-wide screen at density 2.0,
        // the bounds run from 1020 to 1080.
        indicatorLeft = screenWidth - dpToPx(30); 
        favouritesList.setIndicatorBoundsRelative((int) indicatorLeft, screenWidth);
    	
    	// An adapter over the still-empty groups list is set up front; refreshFavourites replaces
    	// it on resume.
    	adapter = new FavouritesAdapter(favouritesList, this, groups);
        favouritesList.setAdapter(adapter);
        favouritesList.setContext(this.getContextOrParent());
        
        emptyLayout = (RelativeLayout) findViewById(ViewIds.emptyFavouritesLayout);
        Button btnAddGroup = (Button) findViewById(ViewIds.btnAddGroup);
        btnAddGroup.setOnClickListener(this);
        
        // Created here but never shown, so refreshFavourites can call isShowing on the first
        // resume.
        progressDialog = new ProgressDialog(this);
        
        BannerHelper.showBanner(this, ViewIds.adViewFavouritesManager, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
                
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
    public void onPause() {

    	super.onPause();
    }

    @Override
    public void onResume(){
         super.onResume();
         // Reloads from the store on every resume, so changes made on other screens appear when
         // the user comes back.
         refreshFavourites();
    }
}
