/*
 * Plays an animated splash while app data is prepared, then opens the main activity and finishes
 * itself. onCreate initializes route colours and the local database, starts an update check that
 * reports to onCheckComplete, and starts a features load that sets dataLoaded. With no update
 * available, the main activity opens at once. Otherwise MapUpdateTask applies server updates in
 * the background, then polls until the features have loaded or a few checks have passed.
 */
package com.garlenix.tramtracker.ui;

import AppResources.DrawableIds;
import AppResources.LayoutIds;
import AppResources.ViewIds;

import app.favourites.TramTrackerDatabase2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.tasks.FeaturesTask;

import callbacks.Callback;

import com.garlenix.tramtracker.di.KoinObjectHolder;
import com.garlenix.tramtracker.objects.Constants;
import com.garlenix.tramtracker.ui.util.TutorialPreferences;
import com.garlenix.tramtracker.ui.util.UpdatePreferences;
import com.garlenix.tramtracker.ui.util.NetworkMapStore;
import com.garlenix.tramtracker.webserviceinteraction.UpdateController;

public class SplashScreenActivity extends Activity implements Callback {
	ImageView splashImage;
	LinearLayout loadingLayout;
	TramTrackerDatabase2 transitStore;
	MapUpdateTask mapUpdateTask;

	Activity activity;

	/**
	 * Interval between polls, in milliseconds.
	 */
	private static int splashDelay = 500;
	Handler handler;

	KoinObjectHolder objectHolder = new KoinObjectHolder();
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	NetworkMapStore mapStore;

	boolean dataLoaded = false;
	int pollCount = 0;

	private void initTutorialPrefs() {
		TutorialPreferences prefs = new TutorialPreferences(this);

		// by default, enable alarms for everything unless set manually
		if (prefs.isManualSet() == false) {
			prefs.enableAll();
		}

	}

	private void showSplashImage() {
		// animation
		splashImage = findViewById(ViewIds.splash_image);
		splashImage.setBackgroundResource(DrawableIds.splash_animation);
		AnimationDrawable frameAnimation = (AnimationDrawable) splashImage.getBackground();
		frameAnimation.start();

		loadingLayout = findViewById(ViewIds.loading_layout);
		// The loading area stays hidden unless MapUpdateTask finds a stored update flag.
		loadingLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Checks every 500 ms. On the first three misses pollCount goes 1, 2, 3, so the fourth check,
	 * about 2000 ms after polling starts, opens the main activity even if the features have not
	 * loaded.
	 */
	private void startPolling() {
        pollCount = 0;
        handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (dataLoaded || pollCount > 2) {
                    openMainActivity();
                } else {
                    pollCount++;
                    handler.postDelayed(this, splashDelay);
                }
            }
        };
        handler.postDelayed(runnable, splashDelay);
    }

	private void openMainActivity() {
        Intent intent = new Intent(activity, TramTrackerMainActivity.class);
        startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing removes the splash from the back stack.
        activity.finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.splash_screen);
		activity = this;
		objectHolder.getRouteColorManager().initialize();
		transitStore = new TramTrackerDatabase2(activity);

		showSplashImage();

		UpdateController ctrl = new UpdateController();
		// This activity is the callback, so the result arrives in onCheckComplete; showSplashImage
		// must run first because that path reads loadingLayout.
		ctrl.checkForUpdate(this, activity);

		prefs = activity.getSharedPreferences(Constants.kSharedPrefIdentifier, MODE_PRIVATE);
		mapStore = new NetworkMapStore(activity);
		System.out.println("-- network saved maps: " + mapStore.getSavedJson());

		prefsEditor = prefs.edit();

		initTutorialPrefs();

		// Features load on the thread pool alongside the update check. Only the polling after a
		// map update waits on dataLoaded.
		new FeaturesTask(activity) {

			@Override
			protected void onFeaturesLoaded(Void result) {
				super.onFeaturesLoaded(result);
				dataLoaded = true;
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

	}

	@Override
	public void onBackPressed() {
		// Back is ignored, so the splash cannot be left before the main activity opens.
		return;
	}

	@Override
	public void onCheckComplete(Boolean updateAvailable) {
		if (updateAvailable) {
			mapUpdateTask = new MapUpdateTask();
			mapUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			openMainActivity();
		}
	}

	public class MapUpdateTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Shows the loading area from the constructor, before execution starts, when the stored
		 * update flag is set.
		 */
		public MapUpdateTask() {
			UpdatePreferences syncStatus = new UpdatePreferences(activity);
			if (syncStatus.isUpdateAvailable() == true) {
				loadingLayout.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			new ServerUpdateApplier(activity, transitStore).applyServerUpdates();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			loadingLayout.setVisibility(View.INVISIBLE);
			// Both stored update flags are cleared after every run, because doInBackground always
			// reports success.
			new UpdatePreferences(activity).setUpdateAvailable(false);
			new UpdatePreferences(activity).setUpdateCompleted(false);

			startPolling();
        }

    }

}
