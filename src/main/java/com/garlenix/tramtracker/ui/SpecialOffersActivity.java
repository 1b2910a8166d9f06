/*
 * Shows a special-offers screen inside the main activity's tabs: it inflates its layout and has
 * BannerHelper add a fragment into the offers container.
 */
package com.garlenix.tramtracker.ui;

import AppResources.ViewIds;
import AppResources.LayoutIds;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.garlenix.tramtracker.ui.util.BannerHelper;

public class SpecialOffersActivity extends Activity{

	Activity activity;
	@Override
	public void onBackPressed(){
		TramTrackerMainActivity.getInstance().popScreen();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.special_offers);
		activity = this;
		BannerHelper.addFragment(this,ViewIds.offers_container );
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return true;
	}
}
