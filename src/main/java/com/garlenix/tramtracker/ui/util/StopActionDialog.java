/*
 * Base dialog for the actions on a stop. It builds a translucent, centred window from one of four
 * layouts chosen by an integer type, and offers setters that subclasses use to fill text, icons
 * and button listeners. The favourite icon toggles on the store's state: removing deletes the stop
 * and calls the overridable showRemovedToast. Adding either hands the stop to the listener, inside
 * RoutesActivity or OnBoardActivity, or opens AddFavouriteActivity in tab 1. A touch or the menu
 * key closes the dialog.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.favourites.FavouriteStore;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.AddFavouriteActivity;
import com.garlenix.tramtracker.ui.OnBoardActivity;
import com.garlenix.tramtracker.ui.RoutesActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

public abstract class StopActionDialog extends Dialog implements DialogInterface.OnKeyListener {
	/**
	 * Selects the layout in initView: 0 general stop dialog, 1 favourite dialog, 2 and 3 other
	 * stop layouts.
	 */
	private int dialogType = 0;
	private View contentView;
	private Activity activity;

	protected StopDialogListener listener;
	
	public interface StopDialogListener {
		void onStopChosen(Stop stopInfo);
		void onRemoved();
	}
	
	public StopActionDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		// The context must be an Activity, because the cast throws otherwise; it is needed for the
		// inflater, the options menu and resources.
		activity = (Activity)context;		
		initView();
	}
	
	public StopActionDialog(Context context, int dialogType) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.dialogType = dialogType;
		activity = (Activity)context;
		initView();
		
	}
	
	private ImageView getActionIcon() {
		return (ImageView) contentView.findViewById(ResourceIds.ViewIds.actionIcon);		
	}

	private void initView() {
		setOnKeyListener(this);

		int layoutId = 0;
		// Any type outside 0 to 3 leaves layoutId at 0.
		if (dialogType == 0) { layoutId = ResourceIds.LayoutIds.stopDialog; }
		else if (dialogType == 1) { layoutId = ResourceIds.LayoutIds.favouriteStopDialog; }
		else if (dialogType == 2) { layoutId = ResourceIds.LayoutIds.stopDialogTypeTwo; }
		else if (dialogType == 3) { layoutId = ResourceIds.LayoutIds.stopDialogTypeThree; }

		LayoutInflater inflater = (LayoutInflater)
			activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(layoutId, null);

		// Wrap-content sub-panel that does not block touches outside itself, so those touches
		// reach the window below.
		WindowManager.LayoutParams wl = new WindowManager.LayoutParams(
	                WindowManager.LayoutParams.WRAP_CONTENT,
	                WindowManager.LayoutParams.WRAP_CONTENT,
	                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
	                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
	        wl.gravity = Gravity.CENTER;
	        setContentView(contentView);
	        getWindow().setAttributes(wl);
	        // FLAG_WATCH_OUTSIDE_TOUCH reports outside touches to this window, and with
	        // setCanceledOnTouchOutside they cancel the dialog.
	        getWindow().setFlags(
	                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
	                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	        setCanceledOnTouchOutside(true);

	}

	/**
	 * Order matters: delete first, so updateFavouriteButton sees the stop as gone and switches the
	 * icon to the add action, then run the toast hook that subclasses extend.
	 */
	private void removeFavourite(FavouriteStore store, Stop stopInfo, View view) {
		store.deleteFavourite(null, store.getFavourite(stopInfo.getTrackerID()));
		updateFavouriteButton(stopInfo);
		showRemovedToast();
	}

	/**
	 * In RoutesActivity or OnBoardActivity the stop goes to the listener, which must be set by
	 * then; elsewhere the add-favourite screen opens. The dialog closes in both cases.
	 */
	private void onActionClicked(Stop stopInfo, View view) {        
		if (activity instanceof RoutesActivity || activity instanceof OnBoardActivity) {
			listener.onStopChosen(stopInfo);
		} else {
			startAddFavourite(stopInfo);
		}
		dismiss();
	}
	
	private void startAddFavourite(Stop stopInfo) {
		// The intent's context comes from tab group 1, the same tab that then shows it.
		Intent intent = new Intent(
                TramTrackerMainActivity.getInstance().prepareTabGroup(1),
                AddFavouriteActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("stop_info", stopInfo);
		TramTrackerMainActivity.getInstance().showInTab(1, activity.getResources().
                getString(ResourceIds.StringIds.addFavouriteTitle), intent);
	}
	
	public void showRemovedToast() {			
		Toast.makeText(getContext(), "Stop removed from Favourites", Toast.LENGTH_SHORT).show();		
	}

	public void setFirstLine(String line) {
		((TextView) contentView.findViewById(ResourceIds.ViewIds.firstLine)).setText(line);
	}
	
	public void setSecondLine(String line) {
		((TextView) contentView.findViewById(ResourceIds.ViewIds.secondLine)).setText(line);
	}
	
	public void setFreeZone(Stop stopInfo) {
		ImageView icon = (ImageView) contentView.findViewById(ResourceIds.ViewIds.dialogFreeZoneIcon);
		if (stopInfo.IsInFreeZone()) {
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setPrimaryListener(View.OnClickListener listener) {
		setButtonListener(listener);
	}
	
	/**
	 * Only the type 1 layout has a flag icon; other types ignore the call.
	 */
	public void setIconVisible(boolean visible) {
		if (dialogType == 1) {
			ImageView icon = (ImageView) contentView.findViewById(ResourceIds.ViewIds.flagIcon);
			if (visible) {
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void setFooterText(String text) {
		((TextView) contentView.findViewById(ResourceIds.ViewIds.footerText)).setText(text);
	}
	
	public void setButtonListener(View.OnClickListener listener) {
		((Button) contentView.findViewById(ResourceIds.ViewIds.primaryButton)).setOnClickListener(listener);
	}
	
	/**
	 * Returns true for every key, so the dialog consumes them all; only the menu key acts, closing
	 * the dialog and opening the activity's options menu.
	 */
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			dismiss();
			activity.openOptionsMenu();
		}
		return true;
	}
	
	/**
	 * Any touch that reaches the dialog itself closes it before normal handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dismiss();
		return super.onTouchEvent(event);
	}
	
	public void setSecondaryListener(View.OnClickListener listener) {
		((Button) contentView.findViewById(ResourceIds.ViewIds.secondaryButton)).setOnClickListener(listener);
	}
	
	public void setSecondaryAction(View.OnClickListener listener) {
		setSecondaryListener(listener);
	}
	
	/**
	 * Rereads the store on every call, so calling it again after a change flips the icon's
	 * selected state, its description and its click action.
	 */
	public void updateFavouriteButton(final Stop stopInfo) {
		final FavouriteStore store = new FavouriteStore(activity);
		boolean isFavourite = store.isFavourite(stopInfo.getTrackerID());
		getActionIcon().setVisibility(View.VISIBLE);
		if (isFavourite) {
			getActionIcon().setContentDescription(
                    activity.getString(ResourceIds.StringIds.removeFavouriteDescription));
			getActionIcon().setSelected(true);
			getActionIcon().setOnClickListener(new View.OnClickListener() { 
				public void onClick(View view) { 
					removeFavourite(store, stopInfo, view); 
				} 
			});
		} else {
			getActionIcon().setContentDescription(
                    activity.getString(ResourceIds.StringIds.addFavouriteDescription));
			getActionIcon().setSelected(false);
			getActionIcon().setOnClickListener(new View.OnClickListener() { 
				public void onClick(View view) { onActionClicked(stopInfo, view); } });			
		}
	}
}
