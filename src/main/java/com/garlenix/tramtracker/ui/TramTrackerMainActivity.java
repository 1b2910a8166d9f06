/*
 * Hosts the app's five tabs, each an ActivityGroup whose screens are started by name through that
 * group's LocalActivityManager and recorded on one screen stack shared by all tabs. showInTab
 * switches the tab and hands off to showActivityInGroup, which replaces the named screen, pushes
 * it and installs its window; popScreen walks the stack back when the back key is pressed. A tab
 * switch made in code sets ignoreTabChange, so that onTabChanged skips one event instead of
 * clearing the stack and opening the tab's root screen. onCreate builds the tabs, opens the saved
 * entry screen and then routes launch extras from reminders, widgets or notifications to a target
 * screen. The activity publishes itself in a static instance that other screens call back through,
 * and it relays update checks to a waiting UpdateActivity.
 */
package com.garlenix.tramtracker.ui;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import app.favourites.TramTrackerDatabase2;
import app.tasks.CacheRefreshTask;
import app.tasks.InfoPagesTask;

import callbacks.Callback;

import com.google.android.gms.maps.model.LatLng;
import com.garlenix.tramtracker.backgroundservice.TaskService;
import com.garlenix.tramtracker.objects.Constants;
import com.garlenix.tramtracker.objects.Reminders;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.objects.Tram;
import com.garlenix.tramtracker.ui.util.TutorialPreferences;
import com.garlenix.tramtracker.ui.util.DeviceRegistrationStore;
import com.garlenix.tramtracker.ui.util.MultiPagePreferences;
import com.garlenix.tramtracker.ui.util.DebugLog;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.ActivityInfo;
import com.garlenix.tramtracker.ui.util.UpdatePreferences;
import com.garlenix.tramtracker.webserviceinteraction.UpdateController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import androidx.core.app.NotificationManagerCompat;

import analytics.AnalyticsInitializer;

import permissions.BusProvider;
import permissions.LocationPermissionListener;
import permissions.PermissionChecker;

public class TramTrackerMainActivity extends TabActivity
	implements TabHost.OnTabChangeListener, Callback {
	
	/**
	 * Preference key for the entry-screen index that onCreate passes to selectTab;
	 * saveDefaultEntryScreen writes it.
	 */
	private static final String kDefaultEntryScreenPreferenceKey = "com.garlenix.tramtracker.DefaultEntryScreen";
	private static final String kSharedPrefIdentifier = "com.garlenix.tramtracker";
    public TabHost tabHost;
	/**
	 * True from setPendingUpdateActivity until finishPendingUpdate; UpdateActivity reads it on
	 * resume to choose between the progress panel and the info panel.
	 */
	private boolean updateRequired;
	private int defaultEntryScreen;
	/**
	 * ActivityInfo entries in the order the screens were shown, across all tabs; the last entry is
	 * the visible screen.
	 */
	private ArrayList screenStack;
	/**
	 * One-shot flag: set just before a tab switch made in code, and cleared by the onTabChanged
	 * call that switch fires (or by navigateToFavouritesOrBack).
	 */
	private boolean ignoreTabChange;
	private SharedPreferences preferences;
	private UpdateController updateController;
	private UpdateActivity pendingUpdateActivity;
	private Stop currentStop;
    
    /**
     * Set in onCreate to the newest instance; getInstance returns null before the first onCreate.
     */
    public static TramTrackerMainActivity instance;

    /**
     * Runs on each resume; it relies on preferences, which onCreate assigns before the first
     * onResume.
     */
    private void showNotificationPermissionIfNeeded() {
		if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
			if(!preferences.getBoolean("NOTIFICATIONS_PERMISSIONS_SKIP", false)) {
				Intent intent = new Intent(this, NotificationPermissionActivity.class);
				startActivity(intent);
			}
		}
	}
    
    /**
     * Any live screen with the same id is destroyed first, so the intent starts a new instance
     * rather than bringing back the old one. On a failed start nothing is pushed and the group
     * keeps its current view. The push comes after startActivity because pushScreen records
     * group.getCurrentActivity(), which is then the new screen.
     */
    private void showActivityInGroup(
			int tabIndex,
			String screenId,
			Intent intent,
			ActivityGroup group,
			LocalActivityManager manager) {

		try {
			manager.destroyActivity(screenId, true);
		} catch (Throwable e) {
			DebugLog.log(
					"AppManager.show: destroyActivity failed for " + screenId + " -> " + e);
		}

		Window window = null;
		try {
			window = manager.startActivity(screenId, intent);
		} catch (NullPointerException e) {
			DebugLog.log(
					"AppManager.show: startActivity NPE for " + screenId + " -> " + e);
			return;
		}

		if (window == null) {
			DebugLog.log(
					"AppManager.show: startActivity returned null Window for " + screenId);
			return;
		}

		// The started activity's decor view becomes the whole content of the tab's group.
		View decorView = window.getDecorView();
		pushScreen(tabIndex, screenId, group);
		group.setContentView(decorView);
		decorView.requestFocus();
	}
    
    /**
     * The tag becomes the id that onTabChanged receives and that selectTabById matches; the
     * content intent starts the tab's group activity, and the indicator is the inflated layout
     * with the title and icon filled in.
     */
    private TabHost.TabSpec createTabSpec(Class<?> activityClass,
			String tag,
			String title,
			int iconResId) {
		Intent intent = new Intent().setClass(this, activityClass);

		View tabIndicator = LayoutInflater.from(getTabHost().getContext())
				.inflate(LayoutIds.tab_indicator, null);

		TextView textView =
				tabIndicator.findViewById(ViewIds.tab_title);
		textView.setText(title);

		ImageView imageView =
				tabIndicator.findViewById(ViewIds.tab_icon);
		imageView.setImageResource(iconResId);
		return getTabHost().newTabSpec(tag)
				.setIndicator(tabIndicator)
				.setContent(intent);
	}

	public final String dialogTag = "ftzdialog";

	/**
	 * Turns all tutorial hints on until the user has set them by hand.
	 */
	private void initTutorialPrefs() {
        final TutorialPreferences prefs = new TutorialPreferences(this);
        if (!prefs.isManualSet()) {
            prefs.enableAll();
        }
	}

    public static TramTrackerMainActivity getInstance() {
        return instance;
    }

	/**
	 * Builds "headboard" + separator + destination + separator + suffix; the strings come through
	 * the static instance, so onCreate must already have run.
	 */
	private String buildTramMessage(Tram tram) {
		System.out.println("-- instance: " + TramTrackerMainActivity.getInstance());
		StringBuilder message =
				new StringBuilder(
						tram.getHeadboardNo()
				);

		message.append(instance.getString(StringIds.announcement_separator));
		message.append(tram.getDestination());
		message.append(instance.getString(StringIds.announcement_separator));
		message.append(instance.getString(StringIds.tram_announcement_suffix));
		return message.toString();
	}
	
	/**
	 * Gives "number: name", for example stop 12 named "Swanston St" gives "12: Swanston St"; stop
	 * must be non-null, because its getters are called directly.
	 */
	private String buildStopMessage(Stop stop) {
		System.out.println("stop is here: " + (stop == null ? "null" : stop.getStopDescription()));
		StringBuilder message =
				new StringBuilder(
						""
				);

		message.append(stop.getStopNumber());
		message.append(": ");
		message.append(stop.getStopName());
		return message.toString();
	}
	
	/**
	 * Shows the PID screen in tab 0, with the stop passed as the "stop_info" parcelable extra.
	 */
	private void openPidForStop(Stop stop) {
		Intent intent = new Intent(TramTrackerMainActivity.instance, PIDActivity.class);
		intent.putExtra("stop_info", stop);
		TramTrackerMainActivity.getInstance().showInTab(0,
				TramTrackerMainActivity.instance.getResources().getString(StringIds.screen_pid),
				intent);
	}
	
	/**
	 * NEW_TASK together with CLEAR_TASK replaces the existing task, so onCreate runs again and
	 * reads the extras; details "2" adds the from_notification key, which onCreate routes to the
	 * service feed.
	 */
	public static Intent createIntent(Context context, String details) {
		
		Intent intent = new Intent(context, TramTrackerMainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		if ("2".equals(details)) {
			intent.putExtra("from_notification", "from_notification");
		}
		return intent;
	}
	
	/**
	 * Maps the saved entry index to a tab and a screen: 0 is Nearby, 1 is Favourites, 2 is PID in
	 * the Favourites tab, and 3 is tracker-ID search in the More tab; any other value opens
	 * nothing.
	 */
	private void selectTab(int index)
	{
		if (index == 0)
		{
			// The first addTab makes tab 0 current, so at launch this call changes nothing and
			// fires no tab event.
			tabHost.setCurrentTab(0);
			Intent intent = new Intent(getTabGroup(0), NearbyActivity.class);
			showInTab(0,
					getResources().getString(StringIds.screen_nearby),
					intent);
		}
		else if (index == 1)
		{
			// The switch from tab 0 is marked as programmatic: onTabChanged would show Favourites
			// too, and the stack would hold it twice.
			ignoreTabChange = true;
			tabHost.setCurrentTab(1);
			Intent intent = new Intent(getTabGroup(1), FavouritesActivity.class);
			showInTab(1,
					getResources().getString(StringIds.screen_favourites),
					intent);
		}
		else if (index == 2)
		{
			tabHost.setCurrentTab(1);
			Intent intent = new Intent(getTabGroup(1), PIDActivity.class);
			showInTab(1,
					getResources().getString(StringIds.screen_pid),
					intent);
		}
		else if (index == 3)
		{
			tabHost.setCurrentTab(4);
			Intent intent = new Intent(getTabGroup(4), SearchTrackerIDActivity.class);
			showInTab(4,
					getResources().getString(StringIds.screen_search_tracker_id),
					intent);
		}
	}
	
	/**
	 * Handles user taps forwarded by onTabChanged: the tag is matched case-insensitively against
	 * the tab string resources, and that tab's root screen is opened; an unknown tag opens
	 * nothing.
	 */
	private void selectTabById(String tabId)
	{
		if(tabId.equalsIgnoreCase(getResources().getString(StringIds.tab_nearby)))
		{
			Intent intent = new Intent(getTabGroup(0), NearbyActivity.class);
			// Only the Nearby and Routes roots get CLEAR_WHEN_TASK_RESET.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			showInTab(0,
					getResources().getString(StringIds.screen_nearby),
					intent);
		}
		else if(tabId.equalsIgnoreCase(getResources().getString(StringIds.tab_favourites))) 
		{
			Intent intent = new Intent(getTabGroup(1), FavouritesActivity.class);
			showInTab(1,
					getResources().getString(StringIds.screen_favourites),
					intent);
		}
		else if(tabId.equalsIgnoreCase(getResources().getString(StringIds.tab_routes))) 
		{
			Intent intent = new Intent(getTabGroup(2), RoutesEntryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			showInTab(2,
					getResources().getString(StringIds.screen_routes),
					intent);
		}
		else if(tabId.equalsIgnoreCase(getResources().getString(StringIds.tab_my_tram))) 
		{
			Intent intent = new Intent(getTabGroup(3), MyTramActivity.class);
			showInTab(3,
					getResources().getString(StringIds.screen_my_tram),
					intent);
		}
		else if(tabId.equalsIgnoreCase(getResources().getString(StringIds.tab_more))) 
		{
			Intent intent = new Intent(getTabGroup(4), MoreActivity.class);
			showInTab(4,
					getResources().getString(StringIds.screen_more),
					intent);
		}
		
	}
	
	/**
	 * Shows a screen in tab tabIndex and pushes it on the screen stack.
	 */
	public void showInTab(int tabIndex, String screenId, Intent intent) {

		// The flag is set only when the tab will really change, because setCurrentTab on the
		// current tab fires no event; a flag that nothing consumes would swallow the user's next
		// tab tap.
		if (tabHost.getCurrentTab() != tabIndex) {
			ignoreTabChange = true;
			tabHost.setCurrentTab(tabIndex);
		}

		ActivityGroup group = getTabGroup(tabIndex);
		LocalActivityManager manager =
				group.getLocalActivityManager();

		// A missing manager means that tab's group is not set up yet; TabHost starts a tab's
		// content activity when the tab is first shown, so this loop visits every tab before
		// looking the group up again.
		if (manager == null) {

			/*
			 * Cycle through every tab, then look the manager up again.
			 */
			int tabCount = tabHost.getTabWidget().getTabCount();

			for (int i = 0; i < tabCount; i++) {
				tabHost.setCurrentTab(i);
			}

			tabHost.setCurrentTab(tabIndex);

			group = getTabGroup(tabIndex);
			manager = group.getLocalActivityManager();
		}

		// If the manager is still missing, the screen is not shown and the stack is left as it
		// was.
		if (manager == null) {
			DebugLog.log(
					"AppManager.show: LocalActivityManager is null for tab " + tabIndex);
			return;
		}

		showActivityInGroup(tabIndex, screenId, intent, group, manager);
	}
	
	/**
	 * A plain switch: callers must set ignoreTabChange first if onTabChanged should not reset the
	 * stack.
	 */
	public void setCurrentTab(int index)
	{
		tabHost.setCurrentTab(index);
	}

	/**
	 * The UpdateController reports back through onCheckComplete, because this activity is passed
	 * as the Callback.
	 */
	public void setPendingUpdateActivity(UpdateActivity activity)
	{
		pendingUpdateActivity = activity;
		updateRequired = true;
		updateController.checkForUpdate(this, this);
	}

	/**
	 * The Update screen's check has ended. Changes found are applied as the splash applies them,
	 * off the main thread; then the Update screen is told.
	 */
	@Override
	public void onCheckComplete(Boolean updateAvailable) {
		// No update: the screen is released at once, on the calling thread.
		if (!updateAvailable) {
			finishPendingUpdate();
			return;
		}
		// The server changes are applied on a pool thread; onPostExecute runs on the main thread,
		// so both update flags are cleared and the screen is told only after all writes have
		// finished.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				new ServerUpdateApplier(instance, new TramTrackerDatabase2(instance)).applyServerUpdates();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				new UpdatePreferences(instance).setUpdateAvailable(false);
				new UpdatePreferences(instance).setUpdateCompleted(false);
				finishPendingUpdate();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Clears updateRequired so the Update screen's next onResume shows the info panel; the screen
	 * is told once and then dropped.
	 */
	private void finishPendingUpdate() {
		updateRequired = false;
		if (pendingUpdateActivity != null) {
			pendingUpdateActivity.onUpdateFinished();
			pendingUpdateActivity = null;
		}
	}
	
	/**
	 * The screen id is stored as the entry's title; popScreen later restarts the screen by that id
	 * in the stored group.
	 */
	public void pushScreen(int tabID, String screenID, ActivityGroup group)
	{
		ActivityInfo screen = new ActivityInfo();
		screen.setTabIndex(tabID);
		screen.setTitle(screenID);
		screen.setGroup(group);
		screen.setActivity(group.getCurrentActivity());
		screenStack.add(screen);
	}
	
	/**
	 * Removes the top entry and shows the new top again, using the intent its activity was first
	 * started with. With one entry or none, the activity finishes, so back on a root screen leaves
	 * the app. Example: [Nearby in tab 0, PID in tab 0] becomes [Nearby], and Nearby is started
	 * again in tab 0.
	 */
	public void popScreen()
	{
		if(screenStack.size() > 1)
		{
			screenStack.remove(screenStack.size() - 1);
			ActivityInfo screen = (ActivityInfo) screenStack.get(screenStack.size() - 1);
			// The flag is set only when the tab really changes, as in showInTab.
			if(tabHost.getCurrentTab() != screen.getTabIndex()) {
				ignoreTabChange = true;
				tabHost.setCurrentTab(screen.getTabIndex());
			}
			
			System.out.println("screen.getTabID:" + screen.getTabIndex() + " screen.getScreenID:" + screen.getTitle());
			
			Intent intent = screen.getActivity().getIntent();
			// setFlags replaces every flag the stored intent carried with LAUNCHED_FROM_HISTORY.
			intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			Window window = screen.getGroup().getLocalActivityManager().startActivity(screen.getTitle(), intent);
			screen.getGroup().setContentView(window.getDecorView());
		}
		else
		{
			finish();
		}
	}
	
	/**
	 * Sends the message as a view-focused event for screen readers to speak; nothing is sent while
	 * accessibility is off.
	 */
	public void announceForAccessibility(String message) {
		// Get the Accessibility Manager of this activity
		AccessibilityManager accessibilityManager =
				(AccessibilityManager)
						getSystemService(
								Context.ACCESSIBILITY_SERVICE
						);

		// Only when accessibility is enabled
		if (accessibilityManager.isEnabled()) {

			// Obtain a new instance of AccessibilityEvent
			AccessibilityEvent accessibilityEvent =
					AccessibilityEvent.obtain(
							AccessibilityEvent.TYPE_VIEW_FOCUSED
					);

			// Description of the Event
			accessibilityEvent.setContentDescription(message);

			// Sends the event
			accessibilityManager.sendAccessibilityEvent(accessibilityEvent);
		}
	}
	
	/**
	 * After a clear, the next showInTab pushes a lone root screen, so a back press from it
	 * finishes the activity.
	 */
	public void clearScreenStack()
	{
		screenStack.clear();
	}
	
	/**
	 * Must run on the main thread; background code reaches it through messageHandler.
	 */
	public void showToast(String msg) {
			Toast.makeText(
					this,
					msg,
					Toast.LENGTH_LONG
			).show();
	}
	
	/**
	 * Hands a screen's event to the analytics service started in MainApplication.
	 */
	public void sendAnalyticsEvent(String event) {
		AnalyticsInitializer.logEvent(event);
	}
	
	public int getCurrentTab() {
		return tabHost.getCurrentTab();
	}
	
	/**
	 * Returns the later of the stored last-update time and the fixed baseline date from Constants.
	 */
	public Calendar getLastUpdateDate()
	{
		SharedPreferences updatePreferences = getSharedPreferences(Constants.kSharedPrefIdentifier, MODE_PRIVATE);
		Calendar startCal = new GregorianCalendar(Constants.kLastUpdateYear, Constants.kLastUpdateMonth, Constants.kLastUpdateDayOfMonth);
		Calendar updateCal = new GregorianCalendar();
		// A missing preference defaults to the baseline itself, so the baseline is returned.
		updateCal.setTime(new Date(updatePreferences.getLong(Constants.kLastUpdateDate, startCal.getTimeInMillis())));
		Calendar currentCal = new GregorianCalendar();
		
		if(startCal.after(updateCal))
		{
			return startCal;
		}
		return updateCal;
	}
	
	/**
	 * Indexes 0 to 4 follow the order in which tabs are added in onCreate; any other index returns
	 * null.
	 */
	public ActivityGroup getTabGroup(int tabIndex)
	{
		ActivityGroup group = null;
		switch (tabIndex) {
		
			case 0:
				group = NearbyTabActivityManager.getInstance();
				break;
				
			case 1:
				group = FavouritesTabActivityManager.getInstance();
				break;
				
			case 2:
				group = RoutesTabActivityManager.getInstance();
				break;
				
			case 3:
				group = MyTramTabActivityManager.getInstance();
				break;
				
			case 4:
				group = MoreTabActivityManager.getInstance();
				break;

		}
		return group;
	}
	
	/**
	 * prepareTabGroup switches to the My Tram tab first, so showInTab finds tab 3 current and
	 * makes no second switch; the tram goes in as the "tram_info" extra.
	 */
	public void goToOnBoardScreen(Tram service) {
		ActivityGroup group = TramTrackerMainActivity.getInstance().prepareTabGroup(3);
		Intent intent = new Intent(group, OnBoardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("tram_info", service);
		Log.e("goToOnBoardScreen", "service = " + service);
		
		TramTrackerMainActivity.getInstance().showInTab(3, instance.getResources().getString(StringIds.screen_on_board), intent);
	}
	
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there; it toasts
	 * the "error" string from the message's bundle.
	 */
	public Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			TramTrackerMainActivity.getInstance()
			.showToast(msg.getData().getString("error"));
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_main);
        
        // Assigned before anything else, because ensureUniqueId, FeaturePrefs and the message
        // builders below read the static instance.
        instance = this;
	        
	 	System.out.println("-- Files saved: " + Arrays.deepToString(this.instance.fileList()));

		ensureUniqueId();

		// A cache refresh runs in the background on each creation.
		new CacheRefreshTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR
		);

		updateRequired = false;
		updateController = new UpdateController();
		screenStack = new ArrayList();
		ignoreTabChange = false;
		tabHost = getTabHost();
		// The order of addTab fixes the indexes 0 to 4 that getTabGroup, selectTab and
		// selectTabById use.
		tabHost.addTab(createTabSpec(NearbyTabActivityManager.class,
				getResources().getString(StringIds.tab_nearby),
				getResources().getString(StringIds.tab_title_nearby),
				DrawableIds.ic_tab_nearby)
		);

		tabHost.addTab(createTabSpec(FavouritesTabActivityManager.class,
				getResources().getString(StringIds.tab_favourites),
				getResources().getString(StringIds.tab_title_favourites),
				DrawableIds.ic_tab_favourites)
		);

		tabHost.addTab(createTabSpec(RoutesTabActivityManager.class,
				getResources().getString(StringIds.tab_routes),
				getResources().getString(StringIds.tab_title_routes),
				DrawableIds.ic_tab_routes)
		);

		tabHost.addTab(createTabSpec(MyTramTabActivityManager.class,
				getResources().getString(StringIds.tab_my_tram),
				getResources().getString(StringIds.tab_title_my_tram),
				DrawableIds.ic_tab_my_tram)
		);

		tabHost.addTab(createTabSpec(MoreTabActivityManager.class,
				getResources().getString(StringIds.tab_more),
				getResources().getString(StringIds.tab_title_more),
				DrawableIds.ic_tab_more)
		);
		
		// The listener is attached only after all five tabs exist, so adding them never runs
		// onTabChanged.
		tabHost.setOnTabChangedListener(this);
		
		preferences = getSharedPreferences(kSharedPrefIdentifier, MODE_PRIVATE);
		// With no saved value, the entry screen is 0 (Nearby).
		defaultEntryScreen = preferences.getInt(kDefaultEntryScreenPreferenceKey, 0);
		selectTab(defaultEntryScreen);
		
		initTutorialPrefs();
		
		featurePrefs = new FeaturePrefs(instance);
		Bundle bundle = getIntent().getExtras();
		System.out.println("has bundle: " + (bundle != null));
		
		// These branches run after selectTab, so a target screen is pushed above the entry screen
		// and back returns to it. Only the first key that matches is used: source, widget,
		// widget-to-nearby, then notification.
		if(bundle != null)
		{
			if(bundle.containsKey(TaskService.sourceExtraKey))
			{
				System.out.println("-- reached here from notifications");
				// TRAM_ALARM and SCHEDULE_DEP_ALARM both open the PID for the stop; STOP_ALARM opens
				// the on-board screen for the tram.
				if(bundle.getInt(TaskService.sourceExtraKey) == Reminders.TRAM_ALARM)
				{
					Stop stop = bundle.getParcelable("stop_info");
					TramTrackerMainActivity.getInstance().announceForAccessibility(buildStopMessage(stop));
					openPidForStop(stop);
				}
				else if(bundle.getInt(TaskService.sourceExtraKey) == Reminders.SCHEDULE_DEP_ALARM)
				{
					Stop stop = bundle.getParcelable("stop_info");
					TramTrackerMainActivity.getInstance().announceForAccessibility(buildStopMessage(stop));
					openPidForStop(stop);
				}
				else if(bundle.getInt(TaskService.sourceExtraKey) == Reminders.STOP_ALARM)
				{
					// STOP_ALARM launches must carry a "tram_info" tram; it is dereferenced
					// without a check.
					Tram tram = bundle.getParcelable("tram_info");
					System.out.println("-- tram object: " + tram.getHeadboardNo());
					TramTrackerMainActivity.getInstance().announceForAccessibility(buildTramMessage(tram));
					goToOnBoardScreen(tram);
				}
			}
			else if(bundle.containsKey(fromWidgetKey))
			{
				System.out.println("-- i am here from widget");
				Stop stop = bundle.getParcelable("stop_info");
				TramTrackerMainActivity.getInstance().announceForAccessibility(buildStopMessage(stop));
				openPidForStop(stop);
			}
			else if(bundle.containsKey(fromWidgetToNearByKey))
			{
				// The stack is cleared first, so Nearby ends up as its only entry.
				clearScreenStack();
				if (tabHost.getCurrentTab() != 0) {
					ignoreTabChange = true;
				}
				setCurrentTab(0);
				Intent intent = new Intent(getTabGroup(0), NearbyActivity.class);
				showInTab(0,
						getResources().getString(StringIds.screen_nearby),
						intent);
				
			}
			else if(bundle.containsKey(fromNotification))
			{
				// No flag is set here, so a real switch makes onTabChanged clear the stack and
				// open the More root, and the service feed is pushed above it. If tab 4 is already
				// current, the feed is pushed onto the existing stack.
				setCurrentTab(4);
				TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.announcement_service_feed));
				Intent intent = new Intent(instance, ServiceFeedActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				TramTrackerMainActivity.getInstance().showInTab(4,
						getResources().getString(StringIds.screen_service_feed),
						intent);
			}
		}
		else {
			DebugLog.log("I am here to start multi page");
			
			MultiPagePreferences multiPagePreferences = new MultiPagePreferences(instance);
			// Info pages are fetched at most once a day, and only on a plain launch with no extras.
			if ((System.currentTimeMillis() - multiPagePreferences.getLastOpen() > DateUtils.DAY_IN_MILLIS)) {
				multiPageTask = new InfoPagesTask(instance, instance);
				multiPageTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new String[0]);
			}
			
			
		}
    }
    
	InfoPagesTask multiPageTask;
	FeaturePrefs featurePrefs;
    
   
	//Handles the menu and back buttons.
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_MENU) {
			
			//When the menu button is pressed, open the options menu
			//of the activity shown in the current tab.
			getLocalActivityManager().getCurrentActivity().openOptionsMenu();
			return true;
		}
		
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back walks the shared screen stack across tabs instead of finishing right away.
			popScreen();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        
        // Is this the result for the fine location permission request?
        if (requestCode == 1) {
            
            // We expect two permissions: FINE before COARSE.
            if (permissions.length != 2
                    || !permissions[0].equals(
                            android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                
                // This is not what we were expecting, so just leave
                // if this arises.
                return;
                
            }
            
            // Only COARSE granted: tell the user on Android 12 and later.
            // Neither granted: tell the user.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                
                // Android 12 (S) is where users can pick approximate location only. On older
                // versions this case gets no toast.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    Toast.makeText(
                            this,
                            StringIds.permission_coarse_only,
                            Toast.LENGTH_SHORT).show();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED
                    && grantResults[1] == PackageManager.PERMISSION_DENIED) {
                
                Toast.makeText(
                        this,
                        StringIds.permission_location_denied,
                        Toast.LENGTH_SHORT).show();
            }
            
            // Pass on the fine location result.
            BusProvider.Companion.getInstance().postPermissionResult(grantResults[0]);
            
        }

        // The screen that asked (PID, OnBoard, ...) runs inside the current tab's group, so the
        // request went through this activity: hand the result on to it.
        if (getCurrentActivity() instanceof ActivityGroup) {
            // The group's current activity is the screen shown inside the tab.
            android.app.Activity screen = ((ActivityGroup) getCurrentActivity()).getCurrentActivity();
            // Screens that implement LocationPermissionListener are skipped here, so for request 1
            // the bus post above is the only path by which they get the result.
            if (screen != null && !(screen instanceof LocationPermissionListener)) {
                screen.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The check runs on every resume, so the prompt comes back until notifications are on or
        // the skip preference is set.
        showNotificationPermissionIfNeeded();
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            System.out.println("-- from widget: " + bundle.getBoolean(fromWidgetKey));
        }
    }
    
    /**
     * Launch extra keys; fromNotification matches the extra that createIntent adds.
     */
    final static String fromWidgetKey = "from_widget";
    final static String fromWidgetToNearByKey = "from_widget_to_nearby";
    final static String fromNotification = "from_notification";

    @Override
    public void onTabChanged(String tabId) {
    	System.out.println("-- tabId: " + tabId);
    	// A tap by the user, with the flag clear, resets the stack and opens the tapped tab's root
    	// screen; a switch made in code only uses up the flag.
    	if(ignoreTabChange) 
    	{
    		ignoreTabChange = false;
    	} else {
    		clearScreenStack();
    		selectTabById(tabId);
    	}
		
		
	}
	
    /**
     * true resets to a lone Favourites root; false acts like a back press.
     */
    public void navigateToFavouritesOrBack(boolean isFavourites)
    {
    	if(isFavourites)
    	{
    		clearScreenStack();
    		if (tabHost.getCurrentTab() != 1) {
    			ignoreTabChange = true;
    		}
    		setCurrentTab(1);
			Intent intent = new Intent(getTabGroup(1), FavouritesActivity.class);
			showInTab(1,
					getResources().getString(StringIds.screen_favourites),
					intent);
			// Clears a flag that no change event has used up, for example when tab 1 was already
			// current.
			ignoreTabChange = false;	
    	}
    	else
    	{
    		popScreen();
    	}
    }
    
    /**
     * Returns false whenever currentStop is null; otherwise the tracker IDs are compared, and stop
     * must be non-null.
     */
    public boolean isCurrentStop(Stop stop) {
		if(currentStop != null && stop.getTrackerID() == currentStop.getTrackerID())
		{
			return true;
		}
		else
		{
			return false;
		}		
	}

    public boolean isUpdateRequired()
	{
		return updateRequired;
	}
	
	public ActivityGroup prepareTabGroup(int tabIndex)
	{
		//Switch to the given tab. As in showInTab, the flag is set only when a change event will
		//consume it.
		if (tabHost.getCurrentTab() != tabIndex) {
			ignoreTabChange = true;
			setCurrentTab(tabIndex);
		}
		ActivityGroup group = getTabGroup(tabIndex);
		if(group == null) {
			group = getTabGroup(tabIndex);
		}
		return group;
	}

	public void openMapDirections(LatLng location) {
		
		// Appends "lat,lng" (for example "-37.81,144.96") to the URI resource; startActivity
		// throws ActivityNotFoundException if no app handles the view intent.
		String latLong = location.latitude + "," + location.longitude;
		
		String uri = getResources().getString(StringIds.map_directions_uri);
		uri += latLong;
		startActivity(new Intent(android.content.Intent.ACTION_VIEW, 
    	Uri.parse(uri)));
	}
	
	public void requestLocationPermission() {
		
		// FINE before COARSE, with request code 1, is exactly what onRequestPermissionsResult
		// checks for.
		String[] permissions = {
		        android.Manifest.permission.ACCESS_FINE_LOCATION,
		        android.Manifest.permission.ACCESS_COARSE_LOCATION};
		
		PermissionChecker.requestPermissions(
                getInstance(),
                permissions,
                1
                );
		
	}
	
	public void saveDefaultEntryScreen(int screenTab) {

		defaultEntryScreen = screenTab;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(kDefaultEntryScreenPreferenceKey, screenTab);
		// commit writes synchronously; the new entry screen is used from the next onCreate onward.
		editor.commit();
		
	}
	
	/**
	 * Creates a unique ID for this device if none is stored.
	 */
	public void ensureUniqueId() {
		
		DeviceRegistrationStore store = new DeviceRegistrationStore(instance);
		if (store.getUniqueId().equals("")) {
			store.setUniqueId(store.generateUniqueId());
		}
		
		System.out.println("-- unique id set: " + store.getUniqueId());
		
	}
	
	
	
}
