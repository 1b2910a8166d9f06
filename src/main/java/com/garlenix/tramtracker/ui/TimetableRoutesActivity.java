/*
 * Shows every route in an expandable list and keeps the list's scroll position between visits.
 * onCreate wires the views, places the group indicator and attaches an adapter over an empty list.
 * onResume loads routes from RouteLookup when that list is empty; otherwise it restores the
 * position that onPause saved. The network map button and the back key both route through
 * TramTrackerMainActivity's tab screens.
 */
package com.garlenix.tramtracker.ui;

import resources.StringIds;
import resources.ViewIds;
import resources.LayoutIds;
import resources.DrawableIds;

import app.favourites.RouteLookup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import com.garlenix.tramtracker.ui.util.RouteExpandableAdapter;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;

import java.util.ArrayList;

public class TimetableRoutesActivity
extends AppCompatActivity implements View.OnClickListener {
	private RouteExpandableAdapter adapter;
	private ArrayList routes;
	private ExpandableListView expandableListView;
	private ProgressDialog progressDialog;
	private int scrollPosition;
	private int scrollTop;

	/**
	 * Expands groups 0 to routes.size()-1, which assumes the adapter has one group per entry in
	 * routes. Call it only after the adapter over those routes has been set.
	 */
	private void expandAllGroups() {
		for (int i = 0; i < routes.size(); i++)
			expandableListView.expandGroup(i);
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel: at density 2.0, 30dp gives (int)(60.0
	 * + 0.5) = 60.
	 */
	public int dpToPx(float dp) {
		float scale = this.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Returns the parent activity when this one is nested in another, so the dialog attaches to
	 * the parent's window; otherwise returns this activity.
	 */
	public Context getHostContext() {
		return this.getParent() != null ? this.getParent() : this;
	}

	/**
	 * Runs the database query on the calling thread, so the dialog is shown and dismissed within
	 * this one call. A fresh adapter replaces the one from onCreate before the groups are
	 * expanded.
	 */
	public void loadRoutes() {
		// The dialog built in onCreate is never shown, so the first call replaces it with a shown,
		// indeterminate, cancelable one.
		if (!this.progressDialog.isShowing())
			this.progressDialog = ProgressDialog.show(this.getHostContext(), "", this.getResources().getString(StringIds.loading_routes), true, true);
		this.routes = RouteLookup.getDatabase(this).getRoutes();
		this.adapter = new RouteExpandableAdapter(this, this.routes);
		this.expandableListView.setAdapter(this.adapter);
		this.expandAllGroups();
		if (this.progressDialog.isShowing())
			this.progressDialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		TramTrackerMainActivity.getInstance().popScreen();
	}

	@Override
	public void onClick(View v) {
		if (v == (Button)this.findViewById(ViewIds.network_map_button)) {
			TramTrackerMainActivity.getInstance().announceForAccessibility(this.getString(StringIds.network_map_announcement));
			Intent intent = new Intent(this, NetworkMapActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TramTrackerMainActivity.getInstance().showInTab(4, this.getResources().getString(StringIds.network_map_title), intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(LayoutIds.timetable_routes);
		((Button)this.findViewById(ViewIds.network_map_button)).setOnClickListener(this);
		this.routes = new ArrayList();
		this.expandableListView = (ExpandableListView)this.findViewById(ViewIds.routes_list);
		Display display = this.getWindowManager().getDefaultDisplay();
		Drawable groupIndicator = this.getResources().getDrawable(DrawableIds.group_indicator);
		this.expandableListView.setGroupIndicator(groupIndicator);
		this.expandableListView.setChildIndicator(null);
		// Place the group indicator at the right edge of the list
		this.expandableListView.setIndicatorBoundsRelative(display.getWidth() - this.dpToPx(30.0f), display.getWidth());
		this.scrollPosition = 0;
		this.scrollTop = 0;
		this.adapter = new RouteExpandableAdapter(this, this.routes);
		this.expandableListView.setAdapter(this.adapter);
		// Created unshown so that loadRoutes can call isShowing on a non-null dialog.
		this.progressDialog = new ProgressDialog(this);
		BannerHelper.showBanner(this, ViewIds.routes_banner, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the first visible position and the pixel offset of its top view, so onResume can
		// restore the exact scroll; the offset is 0 when the list has no children.
		this.scrollPosition = this.expandableListView.getFirstVisiblePosition();
		View v = this.expandableListView.getChildAt(0);
		this.scrollTop = v != null ? v.getTop() : 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is empty on the first resume after onCreate; loading is also repeated whenever
		// the database returned no routes.
		if (this.routes.isEmpty()) {
			this.loadRoutes();
		} else {
			this.expandableListView.setSelectionFromTop(this.scrollPosition, this.scrollTop);
		}
	}
}
