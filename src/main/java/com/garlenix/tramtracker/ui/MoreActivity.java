/*
 * Shows a menu of further features as tappable row layouts and routes each tap to its screen.
 * onCreate looks up every row and registers this activity as both click and touch listener. It
 * then shows the ad banner and hides the Play services row and the special offers row, depending
 * on availability and the ads flag. onClick looks the same rows up again and compares the tapped
 * view by reference. Most branches announce the choice for accessibility and show an internal
 * activity in tab 4 of TramTrackerMainActivity with FLAG_ACTIVITY_CLEAR_TOP. The store, Twitter
 * and onboard photos rows instead start external ACTION_VIEW intents. isPlayServicesAvailable
 * stores the status code that showPlayServicesError later turns into a dialog.
 */
package com.garlenix.tramtracker.ui;

import AppResources.LayoutIds;
import AppResources.StringIds;
import AppResources.ViewIds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;

public class MoreActivity extends androidx.appcompat.app.AppCompatActivity implements
		View.OnClickListener, View.OnTouchListener {
	
	Activity activity;
	/**
	 * Written by isPlayServicesAvailable and read by showPlayServicesError, so the check has to
	 * run before the error dialog is requested; onCreate runs it during setup.
	 */
	public int playServicesErrorCode;
	
	/**
	 * Builds the Play services resolution dialog for the stored code and hosts it in
	 * TramTrackerMainActivity.instance rather than in this embedded activity; if no dialog comes
	 * back, nothing is shown.
	 */
	public void showPlayServicesError() {
	
	    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(playServicesErrorCode, TramTrackerMainActivity.instance, 99150);
        if (null != dialog) {
		    dialog.show();
        }
	}

    /**
     * Asks Google Play services for its status with this activity as context and keeps the code
     * for a later error dialog; returns true only for ConnectionResult.SUCCESS.
     */
    public boolean isPlayServicesAvailable() {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        playServicesErrorCode = result;
        return result == ConnectionResult.SUCCESS;
    }
	
	/**
	 * Back goes to TramTrackerMainActivity.popScreen instead of finishing this activity, so the
	 * tab host decides which screen appears next.
	 */
	public void onBackPressed() {
		 TramTrackerMainActivity.getInstance().popScreen();
	}

	/**
	 * Every row is looked up again on each click and compared by reference, so a view that matches
	 * none of the branches does nothing.
	 */
	public void onClick(View v) {

		// The branch below follows the variable, not the ID, so the screen a row opens is set by
		// these ID-to-variable pairings; they must stay in step with the pairings in onCreate.
		RelativeLayout helpLayout = (RelativeLayout) findViewById(ViewIds.searchStopRadiusLayout);
		RelativeLayout feedbackLayout = (RelativeLayout) findViewById(ViewIds.feedbackLayout);
		RelativeLayout ticketOutletsLayout = (RelativeLayout) findViewById(ViewIds.defaultPageLayout);
		RelativeLayout searchByTrackerIDLayout = (RelativeLayout) findViewById(ViewIds.searchByTrackerIDLayout);
		RelativeLayout timeTableListLayout = (RelativeLayout) findViewById(ViewIds.timeTableListLayout);
		RelativeLayout serviceAlertsLayout = (RelativeLayout) findViewById(ViewIds.plusOurNewsLayout);
		RelativeLayout onboardPhotosLayout = (RelativeLayout) findViewById(ViewIds.onboardPhotosLayout);
		RelativeLayout stopLocatorLayout = (RelativeLayout) findViewById(ViewIds.miniMapLayout);
		RelativeLayout defaultPageLayout = (RelativeLayout) findViewById(ViewIds.sightFeatureLayout);
		RelativeLayout ftzLayout = (RelativeLayout) findViewById(ViewIds.settingsLayout);
		RelativeLayout playServicesLayout = (RelativeLayout) findViewById(ViewIds.playServicesLayout);
		RelativeLayout playStoreLayout = (RelativeLayout) findViewById(ViewIds.ftzWebLayout);
		RelativeLayout settingsLayout = (RelativeLayout) findViewById(ViewIds.playStoreLayout);
		RelativeLayout updateLayout = (RelativeLayout) findViewById(ViewIds.placeholderLayout);
        RelativeLayout specialOffersLayout = (RelativeLayout) findViewById(ViewIds.plusTwitterSpecialOffersLayout);
        RelativeLayout twitterLayout = (RelativeLayout) findViewById(ViewIds.placeholderLayout2);
		
		// The internal branches share one pattern: announce the choice, build an explicit intent
		// with FLAG_ACTIVITY_CLEAR_TOP, and pass it with a title string to showInTab(4, ...), so
		// every one of these screens opens inside tab 4.
		if (v == searchByTrackerIDLayout) {
			TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.home_screen_search_by_tracker_id));
			Intent searchByTrackerID = new Intent(this, SearchTrackerIDActivity.class);
			searchByTrackerID.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TramTrackerMainActivity.getInstance().showInTab(4, getResources().getString(StringIds.search_by_tracker_id_title), searchByTrackerID);		
		} else if (v == feedbackLayout) {
			TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.home_screen_feedback));
			Intent feedback = new Intent(this, FeedbackActivity.class);
			feedback.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TramTrackerMainActivity.getInstance().showInTab(4, getResources().getString(StringIds.feedback_title), feedback);		
		} else if (v == timeTableListLayout) {
			TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.home_screen_timetables));
			Intent timetables = new Intent(this, TimetableRoutesActivity.class);
			timetables.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TramTrackerMainActivity.getInstance().showInTab(4, getResources().getString(StringIds.timetables_title), timetables);
		} else if (v == serviceAlertsLayout) {
			TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.home_screen_service_feed));
			Intent plusOurNews = new Intent(this, ServiceFeedActivity.class);
			plusOurNews.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TramTrackerMainActivity.getInstance().showInTab(4, getResources().getString(StringIds.service_alerts_title), plusOurNews);
        } else if (v == onboardPhotosLayout) {
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.home_screen_onboard_photos));
            // Unlike the tab branches, this one leaves the tab host and starts a viewer activity
            // for the onboard photos URL from the string resources.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("application/twitter");
            intent.setData(Uri.parse(getString(StringIds.home_screen_onboard_photos_url)));
            startActivity(intent);
		} else if (v == stopLocatorLayout) {
			TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.home_screen_stop_search));
			Intent miniMap = new Intent(this, SearchMainActivity.class);
			miniMap.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TramTrackerMainActivity.getInstance().showInTab(4, getResources().getString(StringIds.stop_locator_title), miniMap);
					
		} else if (v == defaultPageLayout) {
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.home_screen_default_page));
            Intent sightPage = new Intent(this, DefaultEntryActivity.class);
            sightPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            TramTrackerMainActivity.getInstance().showInTab(4, getResources().getString(StringIds.default_screen_title), sightPage);
        } else if (v == helpLayout) {
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.home_screen_help));
            Intent helpPage = new Intent(this, HelpActivity.class);
            helpPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            TramTrackerMainActivity.getInstance().showInTab(4, getResources().getString(StringIds.help_title), helpPage);
			
		} else if (v == ticketOutletsLayout) {
			TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.home_screen_ticket_outlets));
			Intent ticketOutlets = new Intent(this, TicketOutletsListActivity.class);
			ticketOutlets.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TramTrackerMainActivity.getInstance().showInTab(4, getResources().getString(StringIds.ticket_outlets_title), ticketOutlets);
		} else if (v == updateLayout) {
            		TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.home_screen_update));
            		Intent updateFt = new Intent(this, UpdateActivity.class);
            		updateFt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		TramTrackerMainActivity.getInstance().showInTab(4, getResources().getString(StringIds.update_title), updateFt);
		} else if (v == ftzLayout) {
			TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.home_screen_ftz));
			Intent ftz = new Intent(this, FTZActicity.class);
			ftz.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TramTrackerMainActivity.getInstance().showInTab(4, getResources().getString(StringIds.ftz_title), ftz);
		} else if (v == playStoreLayout) {
			// The store row makes no accessibility announcement and opens googlePlayURL outside
			// the tab host through startActivity.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(StringIds.googlePlayURL)));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (v == specialOffersLayout) {
			TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.home_screen_special_offers));
			Intent offers = new Intent(this, SpecialOffersActivity.class);
			offers.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TramTrackerMainActivity.getInstance().showInTab(4, getResources().getString(StringIds.special_offers_title), offers);
		} else if (v == twitterLayout) {
            // Like the store row, the Twitter row opens twitter_url outside the tab host without
            // an announcement.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(StringIds.twitter_url)));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (v == settingsLayout) {
			TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.home_screen_app_settings));
			Intent settings = new Intent(this, SettingsActivity.class);
			settings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TramTrackerMainActivity.getInstance().showInTab(4, getResources().getString(StringIds.app_settings_title), settings);
		} else if (v == playServicesLayout) {
            // This row stays visible only when the availability check in onCreate failed, so the
            // stored code here is the failure that check reported.
            showPlayServicesError();
        }
	}
		
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(LayoutIds.home);
		activity = this;
		
		// Uses the same ID-to-variable pairings as onClick. Any row missing from the layout makes
		// findViewById return null, and the listener calls below then fail.
		RelativeLayout helpLayout = (RelativeLayout) findViewById(ViewIds.searchStopRadiusLayout);
		RelativeLayout feedbackLayout = (RelativeLayout) findViewById(ViewIds.feedbackLayout);
		RelativeLayout myTramLayout = (RelativeLayout) findViewById(ViewIds.searchByTrackerIDLayout);
		RelativeLayout timetablesLayout = (RelativeLayout) findViewById(ViewIds.timeTableListLayout);
		RelativeLayout serviceAlertsLayout = (RelativeLayout) findViewById(ViewIds.plusOurNewsLayout);
		RelativeLayout onboardPhotosLayout = (RelativeLayout) findViewById(ViewIds.onboardPhotosLayout);
		RelativeLayout stopLocatorLayout = (RelativeLayout) findViewById(ViewIds.miniMapLayout);
		RelativeLayout defaultPageLayout = (RelativeLayout) findViewById(ViewIds.sightFeatureLayout);
		RelativeLayout ftzLayout = (RelativeLayout) findViewById(ViewIds.settingsLayout);
		RelativeLayout ticketOutletsLayout = (RelativeLayout) findViewById(ViewIds.defaultPageLayout);
		RelativeLayout updateLayout = (RelativeLayout) findViewById(ViewIds.placeholderLayout);
		RelativeLayout playStoreLayout = (RelativeLayout) findViewById(ViewIds.ftzWebLayout);
		RelativeLayout playServicesLayout = (RelativeLayout) findViewById(ViewIds.playServicesLayout);
		RelativeLayout settingsLayout = (RelativeLayout) findViewById(ViewIds.playStoreLayout);
        RelativeLayout specialOffersLayout = (RelativeLayout) findViewById(ViewIds.plusTwitterSpecialOffersLayout);
        RelativeLayout twitterLayout = (RelativeLayout) findViewById(ViewIds.placeholderLayout2);
        ImageView plusTwitterImage = (ImageView) findViewById(ViewIds.plusTwitterImage);
        ImageView twitterImage = (ImageView) findViewById(ViewIds.twitterImage);
		
		helpLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		myTramLayout.setOnClickListener(this);
		timetablesLayout.setOnClickListener(this);
		serviceAlertsLayout.setOnClickListener(this);
		onboardPhotosLayout.setOnClickListener(this);
		stopLocatorLayout.setOnClickListener(this);
		defaultPageLayout.setOnClickListener(this);
		ftzLayout.setOnClickListener(this);
		ticketOutletsLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		playStoreLayout.setOnClickListener(this);
		playServicesLayout.setOnClickListener(this);
		settingsLayout.setOnClickListener(this);
        specialOffersLayout.setOnClickListener(this);
        twitterLayout.setOnClickListener(this);
		
		// Every row also gets this activity as touch listener so it shows as pressed as soon as it
		// is touched.
		helpLayout.setOnTouchListener(this);
		feedbackLayout.setOnTouchListener(this);
		myTramLayout.setOnTouchListener(this);
		timetablesLayout.setOnTouchListener(this);
		serviceAlertsLayout.setOnTouchListener(this);
		onboardPhotosLayout.setOnTouchListener(this);
		stopLocatorLayout.setOnTouchListener(this);
		defaultPageLayout.setOnTouchListener(this);
		ftzLayout.setOnTouchListener(this);
		ticketOutletsLayout.setOnTouchListener(this);
		updateLayout.setOnTouchListener(this);
		playStoreLayout.setOnTouchListener(this);
		playServicesLayout.setOnTouchListener(this);
		settingsLayout.setOnTouchListener(this);
        specialOffersLayout.setOnTouchListener(this);
		twitterLayout.setOnTouchListener(this);
		
		// Puts the banner in adViewSpecialOffers, with the ads flag read through the main
		// activity's static instance.
		BannerHelper.showBanner(this, ViewIds.adViewSpecialOffers, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));

        // This check also fills playServicesErrorCode. When services are available, the error row
        // and twitterImage are removed from the layout.
        if (isPlayServicesAvailable()) {
            playServicesLayout.setVisibility(View.GONE);
            twitterImage.setVisibility(ImageView.GONE);
        }

        // With ads disabled, the special offers row and its plusTwitterImage are removed, so that
        // branch of onClick can't be reached.
        if (!FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance)) {
            specialOffersLayout.setVisibility(View.GONE);
            plusTwitterImage.setVisibility(ImageView.GONE);
        }
	}
	
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returning true without adding items lets the options menu be shown with no entries.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		    return true;
	}
	
	/**
	 * Sets the pressed state on every touch event, then returns false so the view's own touch
	 * handling still runs and fires onClick.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		
		v.setPressed(true);
		return false;
	}
}
