/*
 * Copies each layout resource ID from R into a static int of the same name when the class is first
 * loaded, so screens name their layouts through this holder. An initialiser naming a layout that R
 * lacks stops the build, and an assignment to one of these fields anywhere would change the layout
 * that every later reader gets.
 */
package AppResources;

import com.garlenix.tramtracker.R;

/**
 * Layout resource IDs, each taken from R under the same name. Non-final like the other ID
 * holders, so they are read at each use and cannot be switch case labels.
 */
public abstract class LayoutIds {

	public static int defaultEntry = R.layout.defaultEntry;
	public static int disruptionHelp = R.layout.disruptionHelp;
	public static int disruptions = R.layout.disruptions;
	public static int disruptionsHeader = R.layout.disruptionsHeader;
	public static int G = R.layout.G;
	public static int home = R.layout.home;
	public static int manage_favourite_stops = R.layout.manage_favourite_stops;
	public static int my_tram = R.layout.my_tram;
	public static int searchResults = R.layout.searchResults;
	public static int searchTrackerId = R.layout.searchTrackerId;
	public static int serviceChange = R.layout.serviceChange;
	public static int serviceFeed = R.layout.serviceFeed;
	public static int settings = R.layout.settings;
	public static int special_offers = R.layout.special_offers;
	public static int splash_screen = R.layout.splash_screen;
	public static int widgetLayout = R.layout.widgetLayout;

}
