/*
 * Hosts a RouteFilterView in a title-less dialog and decides when the chosen route filter counts
 * as confirmed. The dialog and the view share one selected list, so toggles change it in place,
 * including a list passed in as prevSelected. Callers read isConfirmed and getSelected after
 * dismissal: Done with a real selection sets confirmed, while Back closes without it.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class RouteFilterDialog extends Dialog implements DialogInterface.OnKeyListener {

	private Activity activity;
	private ArrayList routes;
	private ArrayList selected;
	
	private boolean confirmed;
	
	public RouteFilterDialog(Context context, ArrayList routes, ArrayList prevSelected) {
		super(context);
		setOnKeyListener(this);
		
		// The context must be an Activity; any other Context throws ClassCastException here.
		activity = (Activity) context;
		
		this.routes = routes;
		this.confirmed = false;
		
		if (prevSelected != null) {
			this.selected = prevSelected;
		} else {
			this.selected = new ArrayList();
		}
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceIds.LayoutIds.routeFilterDialog);
        
        LinearLayout container = (LinearLayout) findViewById(ResourceIds.ViewIds.filterRowContainer);
        final RouteFilterView filterView = new RouteFilterView(container, activity, this.routes, this.selected);
        
        Button finish = (Button) findViewById(ResourceIds.ViewIds.filterDoneButton);
        finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList selected = filterView.getSelected();
				if (selected != null) {
					// A list holding only filterNone entries, or nothing at all, is refused with a
					// toast and the dialog stays open.
					if (hasSelection(selected)) {
						TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(ResourceIds.StringIds.announceFilterApplied));
						
						RouteFilterDialog.this.selected = filterView.getSelected();
						confirmed = true;
						RouteFilterDialog.this.dismiss();
					} else {
						TramTrackerMainActivity.getInstance().showToast(activity.getResources().getString(ResourceIds.StringIds.noRouteSelected));
					}
				}
			}
		});
	}
	
	/**
	 * Returns true as soon as one entry differs, ignoring case, from the filterNone string; an
	 * empty or null list gives false.
	 */
	private boolean hasSelection(ArrayList list) {
		if (list != null) {
			for (Iterator itt = list.iterator(); itt.hasNext();) {
				String route = (String) itt.next();
				if (!route.equalsIgnoreCase(activity.getResources().getString(ResourceIds.StringIds.filterNone))) {
					return true;
				}
			}
		}
		
		return false;
	}

	public ArrayList getSelected() {
		return selected;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		
		// Only the key release is handled, so Back dismisses once per press and leaves confirmed
		// false.
		if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode== KeyEvent.KEYCODE_BACK) {
            	this.dismiss();
            	return true;
            }
        }
		
		return false;
	}	
}
